/*
 * Static Swing helpers, built on ColorUtils, for loading images, running work on or off the event
 * dispatch thread, searching and changing component trees, placing windows and querying the look
 * and feel. Most tree helpers walk a Container's children depth-first by recursion, so they reach
 * nested panels but only see components already added. setEditable and setReadOnly both lead into
 * setComponentReadOnly, which picks per-type behaviour through an ordered instanceof chain and
 * skips components flagged by ignoreReadOnly through a shared client property key. The wait-cursor
 * helpers share one static glass-pane mouse listener, and invokeInThread turns that cursor on
 * before starting its UIWorker and off when the work's construct step ends. Shared static state
 * includes the consoleapp flag read once at class load and the public, mutable antialias-name and
 * wheel-increment fields.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.plaf.BlueishButtonUI;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Painter;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

public class SwingUtils extends ColorUtils {

    /**
     * Combines the platform's own popup-trigger test, which some platforms report on press and
     * others on release, with a plain right-button test, so a right click counts as a popup
     * request either way.
     */
    public static boolean isPopupTrigger(MouseEvent e) {
        return e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e);

    }

    /**
     * Resolves the name through SwingUtils.class, so by the Class.getResource rules a name without
     * a leading slash is looked up relative to this class's package.
     */
    public static final Image getToolkitImage(String name) {
        return getToolkitImage(name, SwingUtils.class);

    }

    /**
     * Client property key that ignoreReadOnly sets to Boolean.TRUE; setComponentReadOnly returns
     * early for a component carrying it, so neither that component nor any of its descendants is
     * changed.
     */
    private static final String READONLY_IGNORE_PROPERTY = "readonly.enabled";

    /**
     * Returns null when name is null, when the consoleapp system property is "true", or when tl
     * cannot find the resource. Toolkit images load asynchronously, so the returned Image may not
     * be fully loaded when the caller first gets it.
     */
    public static final Image getToolkitImage(String name, Class tl) {
        if (name != null && !SwingUtils.consoleApp) {
            URL imgUrl = tl.getResource(name);
            if (imgUrl != null) {

                Image image = Toolkit.getDefaultToolkit().getImage(imgUrl);
                return image;
            }

        }
        return null;
    }

    public static final ImageIcon getImage(String name) {
        return ImageUtils.getImage(name);
    }

    /**
     * Uses the runtime class of obj, so for a subclass instance relative names resolve against the
     * subclass's package; a null obj throws NullPointerException.
     */
    public static final ImageIcon getImage(String name, Object obj) {
        return ImageUtils.getImage(name, obj.getClass());
    }

    /**
     * Read once during class initialisation; only the exact, case-sensitive string "true" enables
     * it, and an absent property leaves it false.
     */
    final static boolean consoleApp = "true".equals(System
            .getProperty("consoleapp"));

    public static final ImageIcon getImage(String name, Class tl) {
        return ImageUtils.getImage(name, tl);
    }

    /**
     * Left-pads the lowercase hex text with zeros up to size but never truncates longer text; for
     * example value 10 with size 2 gives "0a", while 300 with size 2 gives "12c".
     */
    static String paddedHexString(int value, int size) {
        String str = Integer.toHexString(value);
        while (str.length() < size) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Method toHTMLString.
     * 
     * @param clr
     * @returning String
     */
    public static String toHTMLString(Color clr) {
        // Null in gives null out. Alpha is dropped; for example Color(10, 20, 30) builds
        // "#0a141e", which uppercasing turns into "#0A141E".
        if (clr == null) {
            return null;
        }
        String toRet = "#" + paddedHexString(clr.getRed(), 2)
        + paddedHexString(clr.getGreen(), 2)
        + paddedHexString(clr.getBlue(), 2);
        return toRet.toUpperCase();
    }

    /**
     * Stacks the components top to bottom in array order inside a transparent panel, so the
     * parent's background shows between them.
     */
    public static JPanel createPanelGroup(JComponent[] cmps) {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        for (int i = 0; i < cmps.length; i++) {
            JComponent cmp = cmps[i];
            panel.add(cmp);

        }
        return panel;
    }

    /**
     * align is a FlowLayout alignment constant; zero gaps mean the wrapper adds no space around
     * the single component.
     */
    public static JPanel createAlignedComponent(JComponent cmp, int align) {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new FlowLayout(align, 0, 0));
        panel.add(cmp);
        return panel;
    }

    /**
     * The binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape fires while any component
     * inside the content pane has focus, and doClick runs the button's listeners as a real press
     * would. If the content pane is not a JComponent, nothing is registered.
     */
    public static void enableEscapeClose(JDialog dlg,
            final JButton toClickButton) {
        Container content = dlg.getContentPane();

        if (content instanceof JComponent) {
            JComponent cc = (JComponent) content;

            cc.registerKeyboardAction(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    toClickButton.doClick();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }

    }

    /**
     * A one-shot Swing Timer, so doRun runs once on the event dispatch thread after roughly
     * timeMillis milliseconds; the caller returns at once.
     */
    public static void invokeAfter(int timeMillis, final Runnable doRun) {
        Timer timer = new Timer(timeMillis, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doRun.run();
            }
        });
        timer.setRepeats(false);
        timer.start();

    }

    /**
     * On the event dispatch thread doRun runs directly, because SwingUtilities.invokeAndWait
     * throws an Error when called from that thread. Off it, an interrupt is only printed, and an
     * exception thrown by doRun arrives wrapped in InvocationTargetException and is shown in an
     * error dialog; the caller returns normally in both cases.
     */
    public static void invokeAndWait(Runnable doRun) {
        boolean invoke = SwingUtilities.isEventDispatchThread();
        if (!invoke) {
            try {
                SwingUtilities.invokeAndWait(doRun);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                DetailMessagePane.showDetailErrorMessage(null,
                        "Unexpected exception :" + e.getMessage(), e);

            }
        } else {
            doRun.run();
        }
    }

    /**
     * Timed variant: the caller holds lock while queuing the task, so the queued task cannot enter
     * its synchronized block until the caller's wait releases the lock. The task then notifies and
     * runs doRun while still holding the lock, so a woken caller resumes only after doRun has
     * finished.
     */
    public static void invokeAndWait(final Runnable doRun, long waitMillis) {
        boolean invoke = SwingUtilities.isEventDispatchThread();
        if (!invoke) {
            {
                // A fresh lock per call, so concurrent callers never wake each other.
                final Object lock = new Object();
                synchronized (lock) {
                    try {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    lock.notify();
                                    doRun.run();

                                }

                            }
                        });
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(null, e.getMessage());
                        e.printStackTrace();
                    }
                    try {
                        // If waitMillis passes before the task starts, the caller returns and
                        // doRun still runs later with nobody waiting. A waitMillis of 0 means
                        // Object.wait waits without a time limit.
                        lock.wait(waitMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }

        } else {
            doRun.run();
        }
    }

    /**
     * Unlike invokeAndWait, this never blocks: on the event dispatch thread doRun runs
     * immediately, otherwise it is queued and the caller returns before it runs.
     */
    public static void invokeNowOrLater(Runnable doRun) {
        boolean invoke = SwingUtilities.isEventDispatchThread();
        if (!invoke) {
            SwingUtilities.invokeLater(doRun);
        } else {
            doRun.run();
        }
    }

    /**
     * Behaves the same as invokeNowOrLater: run now on the event dispatch thread, otherwise queue
     * with invokeLater.
     */
    public static void invokeInDispatchThread(Runnable toRun) {
        boolean invoke = SwingUtilities.isEventDispatchThread();
        if (!invoke) {
            SwingUtilities.invokeLater(toRun);
        } else {
            toRun.run();
        }
    }

    /**
     * Method showWaitCursor.
     * 
     * @param cmp
     * @param b
     */
    public static void showWaitCursor(JComponent cmp, boolean b) {
        // Finds the nearest enclosing RootPaneContainer, such as a JFrame or JDialog, not counting
        // cmp itself; a component not yet inside a window is left unchanged.
        RootPaneContainer rootPaneContainer = (RootPaneContainer) SwingUtilities
        .getAncestorOfClass(RootPaneContainer.class, cmp);
        if (rootPaneContainer != null) {
            showWaitCursor(rootPaneContainer, b);
        }
    }

    /**
     * Method showWaitCursor.
     * 
     * @param container
     * @param b
     */
    public static void showWaitCursor(final RootPaneContainer container,
            final boolean b) {

        // Glass-pane changes are made on the event dispatch thread, so a call from another thread
        // returns before the cursor actually changes.
        if (SwingUtilities.isEventDispatchThread()) {
            showWaitCursor0(container, b);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showWaitCursor0(container, b);
                }
            });
        }

    }

    /**
     * One shared empty listener. A glass pane with a mouse listener receives the mouse events
     * itself, so while it is visible, clicks do not reach the components below; sharing the
     * instance lets the off branch remove exactly the listener the on branch added.
     */
    private static MouseListener glassMouseListener = new MouseAdapter()

    {
    };

    /**
     * With b true the glass pane gets the listener and a wait cursor and becomes visible; with b
     * false the listener is removed and the pane is hidden, and a hidden pane shows no cursor.
     */
    private static void showWaitCursor0(RootPaneContainer container, boolean b) {
        Component glassPane = container.getGlassPane();

        if (b) {
            glassPane.addMouseListener(glassMouseListener);

            glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            glassPane.setVisible(true);
        } else {
            glassPane.removeMouseListener(glassMouseListener);
            glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            glassPane.setVisible(false);
        }
    }

    /**
     * Climbs parents until it reaches a Frame or Dialog. A null component, or a chain that ends
     * without one, yields JOptionPane's shared root frame instead of null.
     */
    public static Window getWindowForComponent(Component parentComponent) {
        if (parentComponent == null) {

            return JOptionPane.getRootFrame();
        }
        if (parentComponent instanceof Frame
                || parentComponent instanceof Dialog) {
            return (Window) parentComponent;
        }
        return getWindowForComponent(parentComponent.getParent());
    }

    public static Dimension getScreenDimension() {
        return Toolkit.getDefaultToolkit().getScreenSize();

    }

    /**
     * Centers on the default toolkit's screen size using the component's current size, so call it
     * after pack or setSize. For example, an 800x600 window on a 1920x1080 screen goes to (560,
     * 240).
     */
    public static void centerComponent(Component compo) {
        compo.setLocation(new Point((getScreenDimension().width - compo
                .getSize().width) / 2,
                (getScreenDimension().height - compo.getSize().height) / 2));

    }

    /**
     * Centers within the screen bounds of the parent's graphics configuration, adding bounds.x and
     * bounds.y so it works on monitors whose origin is not (0, 0). For example, bounds (1920, 0,
     * 1280, 1024) and a 400x300 component give (2360, 362).
     */
    public static void centerComponent(Component compo, Frame parent) {
        if (parent == null || parent.getGraphicsConfiguration() == null) {
            centerComponent(compo);
            return;
        }

        GraphicsConfiguration graphicsConfiguration = parent
        .getGraphicsConfiguration();
        Rectangle bounds = graphicsConfiguration.getBounds();
        compo.setLocation(new Point(bounds.x + (bounds.width - compo.getSize().width) / 2,
                bounds.y + (bounds.height - compo.getSize().height) / 2));

    }

    /**
     * Preorder depth-first search: each child's own name is tested before its subtree, and the
     * first match in component order wins. Every Swing component is a Container, so it descends
     * into all of them; a null name throws NullPointerException.
     */
    public static Component getChildNamed(String name, Container con) {
        int componentCount = con.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component cmp = con.getComponent(i);
            if (name.equals(cmp.getName())) {
                return cmp;

            }
            if (cmp instanceof Container) {
                cmp = getChildNamed(name, (Container) cmp);
                if (cmp != null) {
                    return cmp;
                }
            }
        }
        return null;
    }

    /**
     * Method getLabelFor.
     * 
     * @param name
     * @param con
     * @returning Component
     */
    public static Component getLabelFor(String name, Container con) {
        // Checks only direct children and returns any component whose name matches, whether or not
        // it is a label.
        int componentCount = con.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component cmp = con.getComponent(i);
            if (name.equals(cmp.getName())) {
                return cmp;

            }
        }
        return null;
    }

    /**
     * Method getChildLabels.
     * 
     * @param con
     * @returning List
     */
    public static List getChildLabels(Container con) {
        // Returns a new list filled in depth-first order by the two-argument overload.
        List list = new ArrayList();
        getChildLabels(con, list);
        return list;
    }

    /**
     * Method getChildLabels.
     * 
     * @param con
     * @param list
     */
    public static void getChildLabels(Container con, List list) {
        // Appends without clearing, so a non-empty list passed in keeps its entries. The search
        // also descends into each JLabel, since labels are Containers too.
        int componentCount = con.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component cmp = con.getComponent(i);
            if (cmp instanceof JLabel) {
                JLabel label = (JLabel) cmp;
                list.add(label);
            }
            if (cmp instanceof Container) {
                getChildLabels((Container) cmp, list);

            }
        }
    }

    /**
     * Searches only cmp's siblings, so a label placed elsewhere whose labelFor is cmp is not
     * found; a cmp without a parent throws NullPointerException.
     */
    public static Component findLabelFor(Component cmp) {
        Container con = cmp.getParent();
        int componentCount = con.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component child = con.getComponent(i);
            if (child instanceof JLabel) {
                JLabel label = (JLabel) child;
                if (label.getLabelFor() == cmp) {
                    return label;
                }
            }

        }
        return null;
    }

    /* Panel management */

    public static void ignoreReadOnly(JComponent cmp) {
        cmp.putClientProperty(READONLY_IGNORE_PROPERTY, Boolean.TRUE);
    }

    /**
     * readOnly true selects NON_EDITABLE, where text stays enabled but cannot be edited while
     * buttons, checkboxes, combos, tables, trees and lists are disabled; false restores full
     * editing.
     */
    public static void setEditable(Container panel, boolean readOnly) {
        setContainerReadOnly(panel, readOnly ? NON_EDITABLE : EDITABLE);

    }

    /**
     * readOnly true selects DISABLED, which also disables text components; false is the same
     * EDITABLE mode as setEditable(panel, false).
     */
    public static void setReadOnly(Container panel, boolean readOnly) {
        setContainerReadOnly(panel, readOnly ? DISABLED : EDITABLE);

    }

    private final static int EDITABLE = 0;

    private final static int NON_EDITABLE = 1;

    private final static int DISABLED = 2;

    /**
     * Changes only the children, each through setComponentReadOnly, which does the recursion; the
     * panel's own state is left alone.
     */
    private static void setContainerReadOnly(Container panel,
            final int editMode) {
        int componentCount = panel.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component panelComponent = panel.getComponent(i);
            setComponentReadOnly(panelComponent, editMode);
        }

    }

    /**
     * Checks run in a fixed order that matters: text components before containers, DialogPanel
     * before plain JPanel, and JTable, JTree and JList before the generic Container branch. The
     * enabled flag is true only in EDITABLE mode, so both other modes disable the simple controls.
     */
    private static void setComponentReadOnly(Component panelComponent,
            final int editMode) {
        boolean enabled = editMode == EDITABLE;
        if (panelComponent instanceof JComponent) {
            JComponent cmp = (JComponent) panelComponent;
            if (Boolean.TRUE.equals(cmp.getClientProperty(READONLY_IGNORE_PROPERTY))) {
                return;
            }
        }

        // Labels are never changed, so captions do not grey out together with their fields.
        if (panelComponent instanceof JLabel
                || panelComponent instanceof JTextLabel
                || panelComponent instanceof JHTMLTextLabel) {

            return;
        }

        if (panelComponent instanceof JTextComponent) {
            JTextComponent textComponent = (JTextComponent) panelComponent;
            // NON_EDITABLE only clears the editable flag and leaves the enabled state as it was,
            // so a field made DISABLED earlier stays disabled after switching to NON_EDITABLE.
            if (editMode == NON_EDITABLE) {
                textComponent.setEditable(false);
            } else if (editMode == DISABLED) {
                textComponent.setEditable(false);
                textComponent.setEnabled(false);
            } else {
                textComponent.setEditable(true);
                textComponent.setEnabled(true);
            }

        } else if (panelComponent instanceof JEditTextArea) {
            JEditTextArea editTextArea = (JEditTextArea) panelComponent;

            if (editMode == NON_EDITABLE) {
                editTextArea.setEditable(false);

            } else if (editMode == DISABLED) {
                editTextArea.setEditable(false);
                editTextArea.setEnabled(false);

            } else {
                editTextArea.setEditable(true);
                editTextArea.setEnabled(true);
            }

        } else if (panelComponent instanceof JRadioButton
                || panelComponent instanceof JCheckBox
                || panelComponent instanceof JComboBox) {
            panelComponent.setEnabled(enabled);
        } else if (panelComponent instanceof JScrollPane) {
            // Only the viewport's view is processed, not the scroll bars or headers.
            setReadOnly((JScrollPane) panelComponent, editMode);

        } else if (panelComponent instanceof DialogPanel) {
            // Children are processed first, then the panel's own flags: DISABLED calls only
            // setReadOnly(true), NON_EDITABLE calls only setEnabled(false), and EDITABLE resets
            // both.
            setContainerReadOnly((JPanel) panelComponent, editMode);
            DialogPanel dialogPanel = (DialogPanel) panelComponent;

            if (editMode == DISABLED) {
                dialogPanel.setReadOnly(true);
            } else if (editMode == NON_EDITABLE) {
                dialogPanel.setEnabled(false);

            } else if (editMode == EDITABLE) {
                dialogPanel.setEnabled(true);
                dialogPanel.setReadOnly(false);

            }
        } else if (panelComponent instanceof JPanel) {
            setContainerReadOnly((JPanel) panelComponent, editMode);
        } else if (panelComponent instanceof JTabbedPane) {
            setReadOnly((JTabbedPane) panelComponent, editMode);
        } else if (panelComponent instanceof JButton) {
            panelComponent.setEnabled(enabled);
        } else if (panelComponent instanceof JTable) {
            // BaseTable instances get setEditable instead of setEnabled; other tables are enabled
            // or disabled.
            if (panelComponent instanceof BaseTable) {
                ((BaseTable) panelComponent).setEditable(enabled);
            } else {
                panelComponent.setEnabled(enabled);
            }

        } else if (panelComponent instanceof JTree) {
            panelComponent.setEnabled(enabled);
        } else if (panelComponent instanceof JList) {
            panelComponent.setEnabled(enabled);
        } else if (panelComponent instanceof Container) {
            // Any other container, including toolbars and split panes, is recursed into; only
            // non-container AWT components reach the final setEnabled branch.
            setContainerReadOnly((Container) panelComponent, editMode);
        } else {
            panelComponent.setEnabled(enabled);

        }
    }

    /**
     * Method setReadOnly.
     * 
     * @param panelComponent
     * @param editMode
     */
    private static void setReadOnly(JScrollPane panelComponent,
            final int editMode) {
        // Takes the viewport's first child, so an empty viewport throws
        // ArrayIndexOutOfBoundsException.
        JViewport viewPort = panelComponent.getViewport();
        Component viewPortComponent = viewPort.getComponent(0);

        setComponentReadOnly(viewPortComponent, editMode);
    }

    /**
     * Method setReadOnly.
     * 
     * @param tabbedPane
     * @param editMode
     */
    private static void setReadOnly(JTabbedPane tabbedPane, final int editMode) {
        // Processes each tab's content component; the tabs themselves stay selectable.
        int tabCount = tabbedPane.getTabCount();

        for (int j = 0; j < tabCount; j++) {
            Component tabComponent = tabbedPane.getComponentAt(j);
            setComponentReadOnly(tabComponent, editMode);
        }
    }

    /**
     * Method clearTextFields.
     * 
     * @param panel
     */
    public static void clearTextFields(Container panel) {
        // Empties every JTextComponent in the tree but does not descend into text components
        // themselves; any other container is searched recursively.
        int componentCount = panel.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component panelComponent = panel.getComponent(i);
            if (panelComponent instanceof JTextComponent) {
                JTextComponent cmp = (JTextComponent) panelComponent;
                cmp.setText("");
            } else if (panelComponent instanceof Container) {
                clearTextFields((Container) panelComponent);
            }
        }

    }

    /**
     * Method associateWithLabel.
     * 
     * @param label
     * @param cmp
     * @param name
     */
    public static void associateWithLabel(JLabel label, Component cmp,
            String name) {

        // setLabelFor ties the label's mnemonic and accessibility to cmp, and the name lets
        // getChildNamed or getLabelFor find the component later.
        label.setLabelFor(cmp);
        cmp.setName(name);
    }

    /**
     * Method cleanupMenu.
     * 
     * @param menu
     */
    public static void cleanupMenu(JMenu menu) {
        if (menu == null) {
            return;
        }
        // Starting true makes a leading separator count as following a separator, so it gets
        // removed.
        boolean lastItemSeparator = true;

        int count = menu.getItemCount();
        // remove consecutive separators

        for (int i = 0; i < count; i++) {
            // JMenu.getItem returns null for entries that are not JMenuItems, such as separators,
            // and the instanceof test treats null as a separator.
            Component cmp = menu.getItem(i);
            if (!(cmp instanceof JMenuItem)) {
                if (lastItemSeparator) {
                    // After each removal the scan restarts from the top through recursion, one
                    // removal per call. For example, [sep, A, sep, sep, B, sep] loses the first
                    // sep, then the doubled sep, and the final step drops the trailing one,
                    // leaving [A, sep, B].
                    menu.remove(i);
                    cleanupMenu(menu);

                    return;
                }
                lastItemSeparator = true;
            } else {
                lastItemSeparator = false;

            }

        }

        // remove if last item in the top-level menu
        if (lastItemSeparator && menu.getItemCount() > 0) {
            menu.remove(menu.getItemCount() - 1);
        }

    }

    /**
     * @param menu
     */
    public static void cleanupMenu(JPopupMenu menu) {
        if (menu == null) {
            return;
        }
        boolean lastItemSeparator = true;

        int count = menu.getComponentCount();
        // remove consecutive separators
        for (int i = 0; i < count; i++) {
            // Any direct child that is not a JMenuItem counts as a separator here, including other
            // components added straight to the popup.
            Component cmp = menu.getComponent(i);
            if (!(cmp instanceof JMenuItem)) {
                if (lastItemSeparator) {
                    menu.remove(i);
                    cleanupMenu(menu);

                    return;
                }
                lastItemSeparator = true;
            } else {
                lastItemSeparator = false;

            }

        }

        // remove if last item
        if (lastItemSeparator && menu.getComponentCount() > 0) {
            menu.remove(menu.getComponentCount() - 1);
        }

    }

    public final static int VK_CONTEXT_MENU = 525;

    // meta modifier on Mac OS X, control modifier elsewhere
    public static final int CTRL_MASK = ExecUtil.isMAC_OSX() ? 4 : 2;

    /**
     * Method maximizeWindowGlobal.
     * 
     * @param frame
     */
    public static void maximizeWindowGlobal(Frame frame) {
        // Sets a size from the primary screen, reduced by 30 pixels in height, and places the
        // frame at the origin, then requests MAXIMIZED_BOTH. The OR keeps other state bits, so a
        // frame that is also iconified stays iconified.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setSize(screen.width, screen.height - 30);
        frame.setLocation(0, 0);

        frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
    }

    /**
     * Method maximizeWindow.
     * 
     * @param frame
     */
    public static void maximizeWindow(Frame frame) {
        GraphicsConfiguration graphicsConfiguration = frame
        .getGraphicsConfiguration();
        // A frame with no graphics configuration falls back to the primary-screen version.
        if (graphicsConfiguration == null) {
            maximizeWindowGlobal(frame);
            return;
        }

        // Uses the bounds of the frame's own screen, so the frame stays on the monitor it is on.
        Rectangle bounds = graphicsConfiguration.getBounds();
        frame.setLocation(bounds.x, bounds.y);
        frame.setSize(bounds.width, bounds.height - 30);
        frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);

    }

    /**
     * Method fullScreen.
     * 
     * @param frame
     */
    public static void fullScreen(Frame frame) {
        // Only resizes and moves the frame to the primary screen; its extended state and
        // decorations are left as they are.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        frame.setSize(screen.width, screen.height - 30);
        frame.setLocation(0, 0);
    }

    /**
     * Method getAncestorOfClassInclusive.
     * 
     * @param c
     * @param comp
     * @returning Container
     */
    public static Container getAncestorOfClassInclusive(Class c, Component comp) {

        // Unlike SwingUtilities.getAncestorOfClass, returns comp itself when it is already an
        // instance of c.
        if (comp != null && c.isInstance(comp)) {
            return (Container) comp;
        }
        return SwingUtilities.getAncestorOfClass(c, comp);
    }

    /**
     * Method createToolBarSeparator.
     * 
     * @param toolbar
     * @returning JComponent
     */
    public static JComponent createToolBarSeparator(JToolBar toolbar) {
        int orientation = toolbar.getOrientation();
        if (ExecUtil.isWindows()) {
        }
        // The separator takes the toolbar's current orientation.
        JToolBar.Separator s = new JToolBar.Separator();
        s.setOrientation(orientation);

        return s;
    }

    /**
     * Method htmlize.
     * 
     * @param component
     */
    public static void htmlize(JComponent component) {
        // Builds CSS from the look and feel's Button.font, with zero margins and that font's
        // family and point size for body and for a, p and li elements; a look and feel without
        // Button.font throws NullPointerException here, before the try block.
        Font defaultFont = UIManager.getFont("Button.font");
        String stylesheet = "body { margin-top: 0"
            + "; margin-bottom: 0; margin-left: 0; margin-right: 0; font-family: "
            + defaultFont.getName()
            + "; font-size: "
            + defaultFont.getSize()
            + "pt;"
            + "\t}"
            + "a, p, li"
            + " { margin-top: 0; margin-bottom: 0; margin-left: 0; margin-right: 0"
            + "; font-family: " + defaultFont.getName() + "; font-size: "
            + defaultFont.getSize() + "pt;" + "\t}";

        try {
            HTMLDocument doc = null;
            // A JEditorPane whose document is not an HTMLDocument throws ClassCastException, which
            // is caught and printed.
            if (component instanceof JEditorPane) {
                JEditorPane ed = (JEditorPane) component;
                doc = (HTMLDocument) ed.getDocument();
            } else {
                // Other components with HTML text, such as labels, keep their rendering View under
                // the client property "html", and its document carries the style sheet.
                View v = (View) component.getClientProperty("html");
                if (v != null) {
                    doc = (HTMLDocument) v.getDocument();
                }
            }
            if (doc != null) {
                // The rules are added to the existing style sheet, so repeated calls load the same
                // rules again instead of replacing them.
                doc.getStyleSheet().loadRules(new StringReader(stylesheet),
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method testColor.
     * 
     * @param c1
     */
    private static void testColor(Color c1) {
        {
            String str = toHTMLString(c1);
            System.out.println(str);
        }
    }

    /**
     * Method getFirstFocusComponent.
     * 
     * @param container
     * @returning Component
     */
    public static Component getFirstFocusComponent(Container container) {
        // Depth-first: a component that cannot take focus but is a Container is searched before
        // its later siblings. Visibility is not checked, so a hidden component can be returned.
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component cmp = container.getComponent(i);
            if (canAcceptFocus(cmp)) {
                return cmp;
            } else if (cmp instanceof Container) {
                Component toRet = getFirstFocusComponent((Container) cmp);
                if (toRet != null) {
                    return toRet;
                }
            }
        }

        return null;
    }

    /**
     * Method canAcceptFocus.
     * 
     * @param cmp
     * @returning boolean
     */
    private static boolean canAcceptFocus(Component cmp) {
        // Accepts only enabled components of the listed types; text components and BaseTables must
        // also be editable. Plain JTables, trees, lists and buttons need only be enabled.
        if (!cmp.isEnabled()) {
            return false;
        }
        if (!(cmp instanceof JTextComponent) && !(cmp instanceof JComboBox)
                && !(cmp instanceof JTable)
                && !(cmp instanceof AbstractButton)
                && !(cmp instanceof JList) && !(cmp instanceof JTree)
                && !(cmp instanceof JEditTextArea)) {
            return false;
        }

        if (cmp instanceof JTextComponent
                && !((JTextComponent) cmp).isEditable()) {
            return false;
        }

        if (cmp instanceof BaseTable && !((BaseTable) cmp).isEditable()) {
            return false;
        }

        return true;
    }

    /**
     * Method transferFocus.
     * 
     * @param currentComponent
     */
    public static void transferFocus(Container currentComponent) {

        // Falls back to the container itself when nothing inside can take focus.
        Component childComponent = getFirstFocusComponent(currentComponent);
        if (childComponent != null) {
            childComponent.requestFocus();
        } else {
            currentComponent.requestFocus();
        }
    }

    /**
     * Method getTextFontSize.
     * 
     * @returning int
     */
    public static int getTextFontSize() {
        {
            // A look and feel without TextArea.font throws NullPointerException.
            return UIManager.getFont("TextArea.font").getSize();
        }
    }

    /**
     * Both fields are public and not final; UP is computed once from DOWN at class load, so later
     * changing DOWN does not change UP.
     */
    public static int WHEEL_DOWN_FONT_INCREMENT = -1;

    public static int WHEEL_UP_FONT_INCREMENT = -WHEEL_DOWN_FONT_INCREMENT;

    /**
     * Method getLabelFontName.
     * 
     * @returning String
     */
    public static String getLabelFontName() {
        {
            return UIManager.getFont("Label.font").getName();
        }
    }

    /**
     * Method createLabelTextPanel.
     * 
     * @param label
     * @param fld
     * @returning JPanel
     */
    public static JPanel createLabelTextPanel(JComponent label, JComponent fld) {
        // Label on the west with a 10-pixel gap and the field filling the center; a null label is
        // allowed, and the labelFor link is set only when the label is a JLabel.
        JPanel panel = new JPanel(new BorderLayout(10, 0));
        panel.setOpaque(false);
        if (label != null) {
            panel.add(BorderLayout.WEST, label);

        }
        panel.add(BorderLayout.CENTER, fld);

        if (label instanceof JLabel) {
            ((JLabel) label).setLabelFor(fld);
        }
        return panel;
    }

    /**
     * Method createLabelTextPanelVertical.
     * 
     * @param label
     * @param fld
     * @returning JPanel
     */
    public static JPanel createLabelTextPanelVertical(JComponent label,
            JComponent fld) {
        // Same as createLabelTextPanel, but the label sits above the field with a 2-pixel gap.
        JPanel panel = new JPanel(new BorderLayout(0, 2));
        panel.setOpaque(false);
        if (label != null) {
            panel.add(BorderLayout.NORTH, label);

        }
        panel.add(BorderLayout.CENTER, fld);

        if (label instanceof JLabel) {
            ((JLabel) label).setLabelFor(fld);
        }
        return panel;

    }

    /**
     * Method createButtonPanel.
     * 
     * @param components
     * @returning JPanel
     */
    public static JPanel createButtonPanel(JComponent[] components) {
        return createButtonPanel(components, true);
    }

    public static JPanel createButtonPanel(JComponent[] components,
            boolean equalWidth) {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        if (equalWidth) {
            // Equal-width mode uses EqualsLayout with argument 5; otherwise the components sit in
            // one horizontal BoxLayout row.
            panel.setLayout(new EqualsLayout(5));
        } else {
            panel
                    .setLayout(new BoxLayout(panel,
                            BoxLayout.X_AXIS));

        }
        for (int i = 0; i < components.length; i++) {
            JComponent jComponent = components[i];
            panel.add(jComponent);

        }
        return panel;
    }

    /**
     * Method destroyContents.
     * 
     * @param c
     */
    public static void destroyContents(Container c) {

        // Post-order teardown: descendants are emptied first, then c loses its children and its
        // mouse-motion, mouse and key listeners. Any Throwable is only printed, so a failure can
        // leave the tree partly cleared.
        try {
            // destroy contents first
            for (int i = 0; i < c.getComponentCount(); i++) {
                Component cmp = c.getComponent(i);
                if (cmp instanceof Container) {
                    // The recursion empties only the child's own children, so c's child count and
                    // indices stay stable for this loop.
                    destroyContents((Container) cmp);
                }
            }

            // A tabbed pane keeps its tabs and listeners, although the contents of each tab were
            // already emptied above.
            if (c instanceof JTabbedPane) {
                // let tabbed panes be.
                return;
            }

            c.removeAll();

            MouseMotionListener[] listeners = c.getMouseMotionListeners();
            for (int i = 0; i < listeners.length; i++) {
                MouseMotionListener listener = listeners[i];
                c.removeMouseMotionListener(listener);
            }
            MouseListener[] listeners1 = c.getMouseListeners();
            for (int i = 0; i < listeners1.length; i++) {
                MouseListener listener = listeners1[i];
                c.removeMouseListener(listener);
            }
            KeyListener[] listeners2 = c.getKeyListeners();
            for (int i = 0; i < listeners2.length; i++) {
                KeyListener listener = listeners2[i];
                c.removeKeyListener(listener);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Method isRecursivelyVisible.
     * 
     * @param cmp
     * @returning boolean
     */
    public static boolean isRecursivelyVisible(Component cmp) {
        if (cmp == null) {
            return true;
        }
        // True only when cmp and every parent up to the root report isVisible; null past the root
        // counts as visible. Unlike isShowing, it does not require the tree to be displayable.
        return cmp.isVisible() && isRecursivelyVisible(cmp.getParent());
    }

    public static void copyToClipboard(Component cmp, String copyValue) {
        Clipboard clipboard = cmp.getToolkit().getSystemClipboard();
        StringSelection contents = new StringSelection(copyValue);
        // A null owner means no notice is received when another application later replaces the
        // clipboard contents.
        clipboard.setContents(contents, null);

    }

    /**
     * Method bringToFront.
     * 
     * @param frame
     * @param force
     */
    public static void bringToFront(Frame frame, boolean force) {
        // With force, a frame that is not iconified is iconified first, so the restore step in
        // bringToFront always runs and the frame goes through a full minimize and restore.
        if (force) {
            int extendedState = frame.getExtendedState();
            if ((extendedState & JFrame.ICONIFIED) == 0) {
                frame.setExtendedState(extendedState | JFrame.ICONIFIED);
            }
        }
        bringToFront(frame);
    }

    public static void bringToFront(Frame frame) {
        int extendedState = frame.getExtendedState();
        // Clears only the ICONIFIED bit, so a maximized frame comes back maximized.
        if ((extendedState & JFrame.ICONIFIED) != 0) {
            frame.setExtendedState(extendedState & ~JFrame.ICONIFIED);
        }

        if (!frame.isFocused()) {
            frame.toFront();
        }

        frame.toFront();

    }

    /**
     * Method mainColor.
     * 
     * @param args
     */
    public static void mainColor(String args[]) {
        // Prints each color's HTML form; for example Color(216, 238, 251) prints "#D8EEFB".
        testColor(new Color(216, 238, 251));
        testColor(new Color(182, 202, 234));
        testColor(new Color(10, 20, 30));
        testColor(Color.magenta);
        testColor(new Color(240, 255, 255));
        testColor(new Color(240, 240, 255));
        testColor(new Color(255, 255, 225));
        testColor(new Color(255, 192, 168));

    }

    public static void cmtmain(String args[]) throws IllegalAccessException,
    UnsupportedLookAndFeelException, InstantiationException,
    ClassNotFoundException {
        mainColor(args);
    }

    /**
     * Method createTextBrowseButtonPanel.
     * 
     * @param columnsTextField
     * @param button
     * @returning JPanel
     */
    public static JPanel createTextBrowseButtonPanel(
            JComponent columnsTextField, JComponent button) {

        // The field stretches across the center, while the button on the east keeps its preferred
        // width.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(BorderLayout.CENTER, columnsTextField);
        panel.add(BorderLayout.EAST, button);

        return panel;
    }

    /**
     * Method hasFocus.
     * 
     * @param mainCmp
     * @returning boolean
     */
    public static boolean hasFocus(JComponent mainCmp) {
        boolean hasFocus = false;
        // Includes mainCmp itself if it is a Frame.
        Frame frame = (Frame) getAncestorOfClassInclusive(Frame.class, mainCmp);
        boolean noFocus = false;
        boolean focusWithAnotherDocPane = false;

        if (frame == null) {
            noFocus = true;
        } else {

            // Window.getFocusOwner returns null when the frame is not focused, so the method
            // returns false then, and also when there is no enclosing frame.
            Component cmp = frame.getFocusOwner();
            if (cmp != null) {
                hasFocus = SwingUtilities.isDescendingFrom(cmp, mainCmp);
            }
        }
        return hasFocus;

    }

    /**
     * Method dispatchMouseWheelToAncestor.
     * 
     * @param cmp
     * @param e
     * @returning boolean
     */
    public static boolean dispatchMouseWheelToAncestor(Component cmp,
            MouseWheelEvent e) {
        // Converts the event position by adding the x and y of cmp and of each ancestor up to and
        // including the first Window. For example, (5, 5) in a component at (10, 20), inside a
        // panel at (0, 30), inside a window at (100, 100), becomes (115, 155).
        int newX = e.getX() + cmp.getX();
        int newY = e.getY() + cmp.getY();

        // Holding the AWT tree lock keeps the hierarchy from changing while the parents are
        // walked.
        synchronized (cmp.getTreeLock()) {
            Container anc = cmp.getParent();
            while (anc != null) {
                newX += anc.getX();
                newY += anc.getY();
                if (anc instanceof Window) {
                    break;
                }
                anc = anc.getParent();
            }
            // If no Window ancestor exists, nothing is dispatched; the method returns true in
            // every case.
            if (anc != null) {
                MouseWheelEvent newMWE;
                newMWE = new MouseWheelEvent(anc, e.getID(), e.getWhen(), e
                        .getModifiers(), newX, newY, e.getClickCount(), e
                        .isPopupTrigger(), e.getScrollType(),
                        e.getScrollAmount(), e.getWheelRotation());
                anc.dispatchEvent(newMWE);
            }

        }
        return true;
    }

    public static String[] ANTI_NAMES;
    static {
        // Field names of the text-antialiasing constants in RenderingHints, looked up by name in
        // getTextAntiAlias.
        ANTI_NAMES = new String[] { "VALUE_TEXT_ANTIALIAS_OFF",
                "VALUE_TEXT_ANTIALIAS_ON", "VALUE_TEXT_ANTIALIAS_LCD_HRGB",
                "VALUE_TEXT_ANTIALIAS_LCD_HBGR", "VALUE_TEXT_ANTIALIAS_LCD_VRGB",
                "VALUE_TEXT_ANTIALIAS_LCD_VBGR", };
    }

    /**
     * This initializer must stay below the static block that fills ANTI_NAMES; placed above it,
     * class initialisation would fail with NullPointerException. Index 2 selects the LCD HRGB
     * name.
     */
    public static String ANTI_NAME = ANTI_NAMES[2];

    /**
     * Reads the RenderingHints field named by ANTI_NAME through reflection, so ANTI_NAME can be
     * set at runtime to any entry of ANTI_NAMES. Any lookup failure falls back to
     * VALUE_TEXT_ANTIALIAS_ON.
     */
    public static Object getTextAntiAlias() {
        try {
            Object VALUE_TEXT_ANTIALIAS_LCD_HRGB = Class.forName(
            "java.awt.RenderingHints").getField(ANTI_NAME).get(null);
            return VALUE_TEXT_ANTIALIAS_LCD_HRGB;
        } catch (Exception e) {

        }
        return RenderingHints.VALUE_TEXT_ANTIALIAS_ON;

    }

    /**
     * Method getAntiAlias.
     * 
     * @returning Object
     */
    public static Object getAntiAlias() {
        return RenderingHints.VALUE_ANTIALIAS_ON;
    }

    /**
     * False only under a native look and feel.
     */
    public static boolean comboEditorNeedsBorder() {
        if (isNativeLookAndFeel()) {
            return false;
        }
        return true;
    }

    public static boolean isNativeLookAndFeel() {
        if (UIManager.getLookAndFeel().isNativeLookAndFeel()) {
            return true;
        }
        return false;
    }

    public static boolean isCrossPlatformLookAndFeel() {
        // Case-sensitive substring test on the look-and-feel class name.
        if (UIManager.getLookAndFeel().getClass().getName().indexOf("Metal") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Maps the JOptionPane message-type constants to icon resources resolved relative to
     * NotificationLabel; any other type returns null.
     */
    public static Icon getStateIcon(int type) {
        if (type == JOptionPane.INFORMATION_MESSAGE) {
            return ImageUtils.getImage("/images/information24.png",
                    NotificationLabel.class);
        } else if (type == JOptionPane.ERROR_MESSAGE) {
            return ImageUtils.getImage("/images/error24.png",
                    NotificationLabel.class);
        } else if (type == JOptionPane.WARNING_MESSAGE) {
            return ImageUtils.getImage("/images/warn24.png",
                    NotificationLabel.class);
        } else if (type == JOptionPane.PLAIN_MESSAGE) {
            return ImageUtils.getImage("/images/plain24.png",
                    NotificationLabel.class);
        } else if (type == JOptionPane.QUESTION_MESSAGE) {
            return ImageUtils.getImage("/images/question24.png",
                    NotificationLabel.class);
        }
        return null;
    }

    /**
     * Method createDarkerPanel.
     * 
     * @param toadd
     * @param title
     * @returning JPanel
     */
    public static JPanel createDarkerPanel(JComponent toadd, String title) {

        JPanel imagePanel = new JPanel(new BorderLayout(0, 0));

        imagePanel.add(toadd);
        // The starting color is the new panel's default background from the current look and feel.
        Color oldback = imagePanel.getBackground();

        double FACTOR = .97; // > 1 to brighten

        // Each channel is scaled and truncated and alpha is dropped; for example a channel of 238
        // becomes (int) 230.86 = 230.
        Color newback = new Color(Math.max(
                (int) (oldback.getRed() * FACTOR), 0), Math.max(
                        (int) (oldback.getGreen() * FACTOR), 0), Math.max(
                                (int) (oldback.getBlue() * FACTOR), 0));

        imagePanel.setBackground(newback);

        // An etched rounded outline with 5 pixels of padding on every side.
        imagePanel.setBorder(new CompoundBorder(new EtchedRoundedBorder(0),
                new EmptyBorder(5, 5, 5, 5)));

        return imagePanel;

    }

    /**
     * Disabled or hidden components are skipped together with their whole subtree, because the
     * continue comes before the recursion. Non-editable text components are skipped too, though
     * their children are not searched either.
     */
    public static boolean hasFocusableComponent(Container container) {
        int componentCount = container.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component panelComponent = container.getComponent(i);
            if (!panelComponent.isEnabled() || !panelComponent.isVisible()) {
                continue;
            }

            if (panelComponent instanceof JTextComponent) {
                JTextComponent textComponent = (JTextComponent) panelComponent;
                if (!textComponent.isEditable()) {
                    continue;
                }
            }

            // This list counts JTabbedPane, radio buttons and checkboxes directly but not JTable
            // or JTree, so it differs from canAcceptFocus.
            if (panelComponent instanceof JTextComponent
                    || panelComponent instanceof JTabbedPane
                    || panelComponent instanceof JRadioButton
                    || panelComponent instanceof JCheckBox
                    || panelComponent instanceof JButton
                    || panelComponent instanceof JComboBox
                    || panelComponent instanceof JList
                    || panelComponent instanceof JEditTextArea) {

                return true;
            }

            if (panelComponent instanceof Container) {
                if (hasFocusableComponent((Container) panelComponent)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void invokeInThread(final UIWork swingWork,
            final JComponent parent, final boolean showWait) {

        // The wait cursor goes on before the worker starts.
        if (showWait) {
            showWaitCursor(parent, true);
        }

        UIWorker worker = new UIWorker(new UIWork() {
            // Per-worker flag that construct sets and finished reads.
            boolean failed;

            @Override
            public Object construct() {
                try {
                    return swingWork.construct();
                } catch (final Throwable e) {
                    failed = true;
                    SwingUtils.invokeNowOrLater(new Runnable() {
                        @Override
                        public void run() {
                            DetailMessagePane.showDetailErrorMessage(parent, e);
                        }
                    });
                    return null;
                } finally {
                    // The finally block clears the wait cursor whether construct succeeded or
                    // failed, before finished runs.
                    if (showWait) {
                        showWaitCursor(parent, false);
                    }
                }

            }

            @Override
            public void finished() {
                // After a failure the caller's finished step is skipped, so it never sees the null
                // result.
                if (!failed) {
                    swingWork.finished();
                }

            }
        });
        worker.start();

    }

    public static GraphicsConfiguration getGraphicsConfiguration(
            Frame parentFrame) {

        // Null-safe: a null frame gives null, and a frame with no configuration also gives null.
        return parentFrame != null ? parentFrame.getGraphicsConfiguration()
                : null;
    }

    /**
     * Returns the default configuration of the first screen device whose ID string matches, or
     * null when none does.
     */
    public static GraphicsConfiguration getScreenConfiguration(String screen) {
        GraphicsEnvironment ge = GraphicsEnvironment
        .getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();

        for (int i = 0; i < gs.length; i++) {
            GraphicsDevice g = gs[i];
            String idString = g.getIDstring();
            if (StringUtils.equals(idString, screen)) {
                return g.getDefaultConfiguration();
            }

        }

        return null;
    }

    /**
     * Calls Window.setOpacity through reflection and silently ignores any failure; invoke wraps
     * errors thrown by setOpacity, such as an out-of-range value outside 0 to 1, in
     * InvocationTargetException, which is also ignored.
     */
    public static void setOpacity(Window window, float f) {
        try {
            Method setOpacity = Window.class.getMethod("setOpacity",
                    new Class[] { Float.TYPE });
            setOpacity.invoke(window, new Object[] { new Float(f) });
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Same reflective pattern as setOpacity, applied to Window.setShape; all failures are ignored.
     */
    public static void setShape(Window window, Shape s) {
        try {
            Method setShape = Window.class.getMethod("setShape",
                    new Class[] { Shape.class });
            setShape.invoke(window, s);
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Moves and resizes the component in steps from the start bounds to the
     * target bounds on a background thread.
     */
    public static void animateSize(final Component component, final int x,
            final int y, final int width, final int height, final int startX,
            final int startY, final int startWidth, final int startHeight,
            final int stepsAs, int time) {
        // The start bounds are applied and the component shown on the calling thread before the
        // animation thread starts.
        component.setLocation(startX, startY);
        component.setSize(startWidth, startHeight);
        component.setVisible(true);

        final double steps = stepsAs;
        // Per-step pause, truncated; for example time 300 with 10 steps sleeps 30 ms per step.
        final long sleepTime = (long) (time / steps);
        new Thread() {
            @Override
            public void run() {
                // Steps i = 0 to stepsAs - 1 interpolate linearly; for example startWidth 100,
                // width 300 and 4 steps give widths 100, 150, 200 and 250, and the final post sets
                // 300. With 0 steps the loop is skipped and only the final bounds are set.
                for (int i = 0; i < stepsAs; i++) {
                    final int newWidth = (int) (startWidth + ((width - startWidth) / steps)
                            * i);
                    final int newHeight = (int) (startHeight + ((height - startHeight) / steps)
                            * i);
                    final int newX = (int) (startX + ((x - startX) / steps) * i);
                    final int newY = (int) (startY + ((y - startY) / steps) * i);

                    // Each frame is queued to the event dispatch thread without waiting, so the
                    // animation thread does not block on painting.
                    SwingUtils.invokeNowOrLater(new Runnable() {
                        @Override
                        public void run() {
                            component.setLocation(newX, newY);
                            component.setSize(newWidth, newHeight);

                        }
                    });
                    try {
                        // An interrupt only cuts one pause short; the loop carries on.
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {

                    }
                }

                // Posts the exact target bounds, which the truncated intermediate steps may never
                // reach.
                SwingUtils.invokeNowOrLater(new Runnable() {
                    @Override
                    public void run() {
                        component.setLocation(x, y);
                        component.setSize(width, height);

                    }
                });

            }
        }.start();

    }

    /**
     * Returns the first window in Window.getWindows that is active, or null when the application
     * has no active window.
     */
    public static Component getActiveComponent() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            Window window = windows[i];
            if (window.isActive()) {
                return window;
            }
        }
        return null;
    }

    public static void removeBorderNimbus(JComponent component) {
        // The check matches "nimbus" anywhere in the look-and-feel name, ignoring case.
        if (isNimbusLF()) {
            removeBorderNimbusImpl(component);
        }
    }

    private static void removeBorderNimbusImpl(JComponent component) {
        // Per-component Nimbus overrides: the text-area border painter is replaced by one that
        // draws nothing. Nimbus reads both client properties from the component.
        UIDefaults d = new UIDefaults();
        d.put("TextArea.borderPainter", new Painter() {
            @Override
            public void paint(Graphics2D g, Object o, int w, int h) {
            }
        });
        component.putClientProperty("Nimbus.Overrides", d);
        component.putClientProperty("Nimbus.Overrides.InheritDefaults",
                Boolean.FALSE);
    }

    static boolean isNimbusLF() {
        return UIManager.getLookAndFeel().getName().toLowerCase().contains(
        "nimbus");
    }

    /**
     * @return true when this program was started by Java Web Start.
     */
    public static boolean isJavaWebStartApplication() {
        // The Java Web Start launcher sets this system property; a plain launch leaves it null.
        return System.getProperty("javawebstart.version") != null;
    }

    public static Color getBorderLineColor() {

        // Uses the look-and-feel controlShadow color, with gray when it is undefined.
        Color controlShadow = UIManager.getColor("controlShadow");
        if (controlShadow == null) {
            controlShadow = Color.gray;
        }
        return controlShadow;

    }

    /**
     * Root-pane client property keys that the macOS look and feel reads to mark a window as
     * modified and to link it to its document file.
     */
    public static final String MAC_WINDOW_DOCUMENT_MODIFIED = "Window.documentModified";

    public static final String MAC_WINDOW_DOCUMENT_FILE = "Window.documentFile";

    public static void documentModified(JFrame frame, boolean modified) {
        JRootPane rootPane = frame.getRootPane();
        // The boolean is autoboxed into the client property.
        rootPane.putClientProperty(MAC_WINDOW_DOCUMENT_MODIFIED, modified);
    }

    public static void documentFile(JFrame frame, String file) {
        try {
            // The property is set only for an existing file; a null file or any other Throwable is
            // swallowed, leaving the root pane unchanged.
            if (new File(file).exists()) {

                JRootPane rootPane = frame.getRootPane();
                rootPane.putClientProperty(MAC_WINDOW_DOCUMENT_FILE, file);
            }
        } catch (Throwable t) {
        }
    }

    public static JButton createIconButton(Icon icon) {
        // A button that shows only the icon: no border, margin, rollover or focus painting, and
        // not opaque, so the parent's background shows behind the icon.
        JButton button = new JButton();
        button.setIcon(icon);

        button.setBorder(new EmptyBorder(0, 0, 0, 0));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setRolloverEnabled(false);
        button.setFocusPainted(false);
        button.setOpaque(false);
        return button;
    }

    public static void setViewPanelProperties(JComponent panel) {
        // Sets only the background; the opaque flag is left as it was.
        panel.setBackground(Color.white);

    }

    /**
     * @param exbutton
     */
    public static void makeSmall(AbstractButton exbutton) {
        // Look and feels that support size variants, such as Nimbus and the macOS one, read this
        // property; others leave the button's size unchanged.
        exbutton.putClientProperty("JComponent.sizeVariant", "mini");
    }

    /**
     * One shared zero-inset border, used the same way by every component that takes it.
     */
    public static final EmptyBorder EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

    public static void initToolbarButton(AbstractButton button) {
        // On Windows the look and feel's own button UI is kept; elsewhere BlueishButtonUI replaces
        // it.
        if (!ExecUtil.isWindows()) {
            button.setUI(new BlueishButtonUI());
        }

    }

    /**
     * Insets of 12 at the top, 4 on the left, and 2 at the bottom and on the right.
     */
    public static final EmptyBorder EMPTY_TITLE_BORDER = new EmptyBorder(12, 4,
            2, 2);
}
