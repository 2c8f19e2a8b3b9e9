/*
 * Shows a file-backed design element as read-only Name and Folder fields with an Open button, and
 * opens the file through the desktop from that button, a double click or the context menu.
 * setDesignElement splits the element's file name into the two fields, while the context menu also
 * offers to reveal the containing folder. Icons come from a known text file type when one matches
 * the name, otherwise from the platform's system icon, using a FileSystemView that is created once
 * and reused.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.FileDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;

public abstract class FileDesignElementUI extends DesignElementUI {

    JTextField nameTextField = new JTextFieldExt(45);
    JTextField folderTextField = new JTextFieldExt(45);
    JButton jOpenButton = new JButton("Open");
    private static FileSystemView _fileSystemView;

    protected FileDesignElementUI() {
        jbInit();
        jOpenButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        });
    }

    private void jbInit() {
        setBorder(new EmptyBorder(10, 5, 5, 5));
        // Two rows: name field and Open button on the first, folder field on the second, with wrap
        // ending the first row after the button.
        setLayout(new MigLayout("ins 10, gap 10"));
        add(new JLabel("Name"));
        add(nameTextField, "growx");
        add(jOpenButton, "wrap");

        add(new JLabel("Folder"));
        add(folderTextField, "growx");

        nameTextField.setEditable(false);
        folderTextField.setEditable(false);

    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    /**
     * The element must be a FileDesignElement with a non-null file name. For "/data/in/orders.csv"
     * the name field shows "orders.csv" and the folder field "/data/in".
     */
    protected void setDesignElement(IDesignElement designElement) {
        FileDesignElement fileDesignElement = (FileDesignElement) designElement;
        File file = new File(fileDesignElement.getFileName());
        nameTextField.setText(file.getName());
        folderTextField.setText(file.getParent());
    }


    @Override
    public Action[] getContextMenuActions() {
        Action[] actions = super.getContextMenuActions();
        ExtendedAction openDirAction = new ExtendedAction("Open Containing Folder", null, (char) 0) {
            { setHelpId("Open Containing Folder"); }

            public void actionPerformed(ActionEvent event) {
                IDesignElement designElement = getDesignElement();
                if (designElement instanceof FileDesignElement) {
                    String fileName = ((FileDesignElement) designElement).getFileName();
                    DesktopUtil.selectDocument(new File(fileName).getAbsolutePath());
                }

            }

        };

        ExtendedAction openFileAction = new ExtendedAction("Open File", null, (char) 0) {
            { setHelpId("Open File"); }

            public void actionPerformed(ActionEvent event) {
                openFile();
            }
        };

        // A null entry and the two file actions are merged with the inherited actions; the actions
        // are rebuilt on each call.
        actions = (Action[]) ArrayUtils.add(new Action[] {
            null,
            openFileAction,
            openDirAction,
        }, actions);
        return actions;
    }

    public void onElementDoubleClicked() {
        openFile();
    }

    private void openFile() {
        IDesignElement designElement = getDesignElement();
        if (designElement instanceof FileDesignElement) {
            String fileName = ((FileDesignElement) designElement).getFileName();
            // The wait cursor is reset in the finally block, so it clears even if opening the
            // document throws.
            SwingUtils.showWaitCursor(this, true);
            try {
                DesktopUtil.openDocument(fileName);
            } finally {
                SwingUtils.showWaitCursor(this, false);
            }
        }
    }

    @Override
    public Icon getIcon(IDesignElement elm) {
        if (elm instanceof FileDesignElement) {
            String fileName = ((FileDesignElement) elm).getFileName();
            return getIcon(new File(fileName));

        } else {
            return null;
        }
    }

    /**
     * Any exception while resolving the file type or the system icon yields null instead of
     * propagating.
     */
    public static Icon getIcon(File file) {
        if (file == null) {
            return null;
        }

        try {
            TextFileDesignElementUI.FileType fileType = TextFileDesignElementUI.getFileType(file.getName());
            if (fileType != null) {
                return fileType.getIcon();
            } else {
                return getFileSystemView().getSystemIcon(file);
             }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The view is looked up on first use and the same instance is returned afterwards.
     */
    static FileSystemView getFileSystemView() {
        if (_fileSystemView == null) {
            _fileSystemView = FileSystemView.getFileSystemView();
        }

        return _fileSystemView;
    }


}
