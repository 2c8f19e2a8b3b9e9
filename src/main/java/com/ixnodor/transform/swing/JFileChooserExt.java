/*
 * A file chooser that builds and shows its own modal dialog instead of using the base class's. The
 * show methods call the private showDialog, which has createDialog put the chooser in the center
 * of a new dialog with an optional component below it, an Esc binding, a default button and a help
 * id. It then blocks on the modal dialog. approveSelection, cancelSelection and a window-closing
 * listener record the outcome in returnValue and hide the dialog, after which showDialog disposes
 * it and returns that value. The dialog, returnValue and otherComponent fields carry this state
 * between the calls, and the static getFileChooser methods build choosers with extension filters.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

/**
 * JFileChooser with its own dialog handling:
 * - when approve is pressed while the focus is in a JTextField that holds a directory,
 *   the dialog is not closed
 * - an optional bottom component can be shown below the chooser; if it is a DialogPanel
 *   it must save successfully before the selection is approved
 * - Esc cancels the dialog
 */

public class JFileChooserExt extends JFileChooser {
    JDialog dialog;
    /**
     * Only approveSelection, cancelSelection and the window-closing listener write this field, and
     * showDialog never resets it, so a dialog hidden any other way returns the result of an
     * earlier show.
     */
    int returnValue = JFileChooser.ERROR_OPTION;
    /**
     * The component shown below the chooser, or null; when it is a DialogPanel, its save() decides
     * whether an approve goes through.
     */
    Component otherComponent;

    public JFileChooserExt() {
    }

    public JFileChooserExt(final String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    public void approveSelection() {
        if (isDirectorySelectionOnTextField()) {
            //don't call parent, because it would close dialog
            return;
        }

        if (otherComponent instanceof DialogPanel) {
            DialogPanel dialogPanel = (DialogPanel) otherComponent;
            // A false result keeps the dialog open and leaves returnValue unchanged.
            if (!dialogPanel.save()) {
                return;
            }
        }
        // The result is set before the dialog is hidden because hiding it ends the blocking show
        // in showDialog, which then returns this field.
        returnValue = JFileChooser.APPROVE_OPTION;
        if (dialog != null) {
            dialog.setVisible(false);
        }
        // The base method fires the APPROVE_SELECTION action event to listeners.
        super.approveSelection();
    }

    /**
     * mark directory file that is entered in text field and not selected in file chooser
     *
     * @return <code>true</code> if the focus is in a text field and the selected file is a directory
     */
    private boolean isDirectorySelectionOnTextField() {
        final KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        final Component comp = fm.getFocusOwner();
        // Example: in FILES_AND_DIRECTORIES mode, with focus in the name field and a directory
        // selected, this returns true and approve does nothing; in FILES_ONLY mode it always
        // returns false.
        if (comp instanceof JTextField) {
            //if text field contains directory it should be preferred over a file selection
            final int selectionMode = getFileSelectionMode();
            if (selectionMode == DIRECTORIES_ONLY || selectionMode == FILES_AND_DIRECTORIES) {
                final File file = getSelectedFile();
                if (file != null && file.isDirectory()) {
                    return true;
                }
            }
        }
        return false;
    }

    void handleKeys(JComponent basePanel) {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Esc work wherever the focus is inside the
        // content pane, and it goes through the overridden cancelSelection so returnValue becomes
        // CANCEL_OPTION.
        basePanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelSelection();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    }

    public void cancelSelection() {
        returnValue = JFileChooser.CANCEL_OPTION;
        if (dialog != null) {
            dialog.setVisible(false);
        }
        super.cancelSelection();
    }


    public int showSaveDialog(final Component bottomComponent, final Component parent) {
        setDialogType(SAVE_DIALOG);
        return showDialog(bottomComponent, parent, null);
    }

    public int showOpenDialog(final Component bottomComponent, final Component parent) {
        setDialogType(OPEN_DIALOG);
        return showDialog(bottomComponent, parent, null);
    }

    public void setHelpId(String helpId) {
        HelpManager.getHelpManager().setHelpId(this, helpId);
    }

    public int showDialog(Component parent, String approveButtonText) {
        return showDialog(null, parent, approveButtonText);
    }

    private int showDialog(Component otherComponent, Component parent, String approveButtonText) {
        // Passing button text turns the dialog into a CUSTOM_DIALOG, which replaces any open or
        // save type set just before.
        if (approveButtonText != null) {
            setApproveButtonText(approveButtonText);
            setDialogType(CUSTOM_DIALOG);
        }
        setDragEnabled(true);
        this.otherComponent = otherComponent;
        // A new dialog is built on every call; the previous one was disposed when its show
        // returned.
        dialog = createDialog(parent, otherComponent);
        rescanCurrentDirectory();

        // Closing from the window frame does not go through cancelSelection, so this listener
        // records the cancel itself.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                returnValue = JFileChooser.CANCEL_OPTION;
            }


        });
        // The dialog was created modal, so this call blocks until approveSelection,
        // cancelSelection or a window close hides it.
        dialog.show();

        // Listeners to this property get the closing dialog as the old value before it is torn
        // down.
        firePropertyChange("JFileChooserDialogIsClosingProperty", dialog, null);
        dialog.removeAll();
        dialog.dispose();


        // Clearing the field makes a later approve or cancel skip the setVisible call on the
        // disposed dialog.
        dialog = null;
        return returnValue;
    }

    private JDialog createDialog(Component parent, Component otherComponent) {
        FileChooserUI chooserUI = getUI();
        String title = chooserUI.getDialogTitle(this);

        // A null parent, or one outside any window, yields null; the else branch then passes a
        // null Dialog owner, which gives an ownerless modal dialog.
        Window window = getWindowForComponent(parent);

        final JDialog dialog;
        if (window instanceof Frame) {
            dialog = new JDialog((Frame) window, title, true);
        } else {
            dialog = new JDialog((Dialog) window, title, true);

        }
        dialog.setComponentOrientation(this.getComponentOrientation());

        // The dialog is a plain JDialog rather than a JDialogBase, so it gets the same
        // registration here.
        UIUtils.setDocumentModel(dialog);

        Container contentPane = dialog.getContentPane();
        JPanel basePanel = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(basePanel);


        basePanel.setLayout(new BorderLayout());
        basePanel.add(this, BorderLayout.CENTER);
        // The Esc binding goes on the content pane, which is an ancestor of basePanel and so of
        // every focusable part of the chooser.
        handleKeys(((JComponent) dialog.getContentPane()));

        if (otherComponent != null) {
            basePanel.add(otherComponent, BorderLayout.SOUTH);
        }


        if (JDialog.isDefaultLookAndFeelDecorated()) {
            boolean supportsWindowDecorations =
                    UIManager.getLookAndFeel().getSupportsWindowDecorations();
            if (supportsWindowDecorations) {
                dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
            }
        }
        //FileChooserUI.getDefaultButton is looked up reflectively on newer JREs
        if (ExecUtil.isJREGreaterThan(new Version("1.7"))) {
            // A failed lookup or call throws here, is caught and printed, and leaves the dialog
            // without a default button.
            try {
                Method defaultButtonGetter = FileChooserUI.class.getMethod("getDefaultButton", JFileChooser.class);
                final JButton button = (JButton) defaultButtonGetter.invoke(chooserUI, this);
                dialog.getRootPane().setDefaultButton(button);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // pack runs before setLocationRelativeTo so that the positioning uses the dialog's final
        // size.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Any help id set on the chooser through setHelpId is moved onto the dialog's root pane.
        enableHelpId(dialog);
        return dialog;
    }

    private void enableHelpId(final JDialog dialog) {
        HelpManager helpManager = HelpManager.getHelpManager();
        final String helpId = helpManager.getHelpId(this);
        if (helpId != null) {
            helpManager.setMainHelpId(dialog.getRootPane(), helpId);
        }
    }

    private static final String USER_DIR_PROPERTY = "user.dir";

    private static JFileChooserExt getFileChooser() {
        JFileChooserExt fileChooser = new JFileChooserExt();
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setSelectedFile(new File(""));
        // The dialog starts in the process working directory given by the user.dir system
        // property.
        fileChooser.setCurrentDirectory(new File(System.getProperty(USER_DIR_PROPERTY)));

        return fileChooser;
    }

    /**
     * @param type dialog type
     * @param title dialog title
     * @param extensions extensions to build file filters from
     * @param defaultExtension extension whose filter is selected by default
     * @return configured file chooser
     */
    public static JFileChooserExt getFileChooser(final int type, final String title, String[] extensions, String defaultExtension) {
        List chooserFilters = new ArrayList();
        ExtensionFileFilter defaultFilter = null;
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                final String extension = extensions[i];
                final ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter(extension);
                // The first extension is the default unless a later one equals defaultExtension;
                // for example, {"xml","txt"} gives txt for "txt" and xml for "csv" or null.
                if (i == 0 || extension.equals(defaultExtension)) {
                    defaultFilter = extensionFileFilter;
                }
                chooserFilters.add(extensionFileFilter);
            }
        }
        // A null extensions array yields an empty filter list and a null default.
        return getFileChooser(type, title, chooserFilters, defaultFilter);
    }

    /**
     * @param type dialog type
     * @param title dialog title
     * @param filters list of FileFilter
     * @param defaultFilter filter selected by default
     * @return configured file chooser
     */
    public static JFileChooserExt getFileChooser(final int type, final String title, final List/*FileFilter*/ filters, FileFilter defaultFilter) {
        final JFileChooserExt fileChooser = getFileChooser();
        // This clears any earlier filters, leaving only the accept-all filter when that is
        // enabled, before the given ones are added.
        fileChooser.resetChoosableFileFilters();
        // Every type other than SAVE_DIALOG, including CUSTOM_DIALOG, produces an open dialog.
        switch (type) {
            case SAVE_DIALOG:
                fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
                fileChooser.setDialogTitle(title);
                break;
            case OPEN_DIALOG:
            default:
                fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
                fileChooser.setDialogTitle(title);
        }
        // filters must be non-null, and each element must be a FileFilter or the cast throws.
        for (int i = 0; i < filters.size(); i++) {
            final FileFilter fileFilter = (FileFilter) filters.get(i);
            fileChooser.addChoosableFileFilter(fileFilter);
        }
        if (defaultFilter != null) {
            fileChooser.setFileFilter(defaultFilter);
        }
        return fileChooser;
    }


    static Window getWindowForComponent(Component parentComponent)
            throws HeadlessException {
        // The parent itself is returned when it is a window, null when it is null, and otherwise
        // its nearest Window ancestor, which is null for a component not yet placed in a window.
        if (parentComponent instanceof Window) {
            return (Window) parentComponent;
        } else if (parentComponent == null) {
            return null;
        } else {
            Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, parentComponent);
            return window;
        }
    }


}
