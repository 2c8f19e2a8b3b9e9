/*
 * Shows a modal chooser made of a title bar, a single list of the given items and a small path
 * label. showPopup opens it in a PopupDialog and blocks until the window is disposed, then returns
 * whatever the list has selected. The window is disposed when the user presses Enter, presses
 * Escape or clicks a selected row. The first item is preselected, so a plain Enter returns it. The
 * key listener is attached to both the list and the panel, so Enter and Escape work whichever of
 * the two has focus.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.PopupDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.list.JListExt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Panel that enhances a JList with our own specific functionality
 */
public class PopupPanel extends DialogPanel {

    final JListExt list = new JListExt();
    final JLabel pathLabel = new JLabel("");

    /**
     * Set to false only by the Escape key before the window is closed; showPopup reads the list
     * selection, not this flag.
     */
    boolean selectOnClose = true;
    boolean keyMoved = false;

    /**
     * Every row is given this fixed cell height, so the list does not measure each item.
     */
    public final static int ROW_HEIGHT = 20;

    /**
     * Shared by the heading and path label borders so both separators match.
     */
    private final static Color SEPARATOR_COLOR = Color.lightGray;
    /**
     * Constructor
     */
    PopupPanel(String title, String[] items) {
        setHelpId("Switch Window");
        // MigLayout constraints: the heading spans the full width on its own row. The list and the
        // path label then share the next row, with the label ending it.
        setLayout(new MigLayout("fill, gap 10 10, ins 0"));
        setBorder(new LineBorder(Color.darkGray));
        setBackground(Color.WHITE);

        JLabel headingBar = new JLabel(title);
        headingBar.setOpaque(true);
        headingBar.setBackground(new Color(225, 225,225));
        headingBar.setHorizontalAlignment(SwingConstants.CENTER);
        headingBar.setBorder(new CompoundBorder(new LineBorder(SEPARATOR_COLOR), new EmptyBorder(3, 3, 3, 3)));
        add(headingBar, "span, growx");

        add(list, "split 3, growy, gap 10");
        pathLabel.setOpaque(true);
        Font font = pathLabel.getFont();
        // The path label uses a font two points smaller than the default; a 12-point default gives
        // 10.
        pathLabel.setFont(font.deriveFont((float)(font.getSize() - 2)));

        pathLabel.setBackground(new Color(225, 225,225));
        pathLabel.setBorder(new LineBorder(SEPARATOR_COLOR));
        add(pathLabel, "wrap, span, growx");

        hookActions();
        hookRenderer();

        list.setFixedCellHeight(ROW_HEIGHT);
        list.setMinimumWidth(125);

        // Must run after the list is added and sized but before the initial selection below, which
        // depends on the model size.
        populate(items);

        KeyListener l = new KeyListener() {

            public void keyTyped(KeyEvent e) {}

            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                if (keyCode == KeyEvent.VK_ENTER) {
                    // Enter closes without touching the selection, so the highlighted row becomes
                    // the result of showPopup.
                    dispose();
                }
                if (keyCode == KeyEvent.VK_ESCAPE) {
                    selectOnClose = false;
                    dispose();
                }
            }

            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
                } else if (e.getKeyCode() == KeyEvent.VK_META) {
                }
            }
        };
        list.addKeyListener(l);
        addKeyListener(l);

        // set initial focus at list, and select first Item
        setFirstFocusComponent(list);

        // Guarded so an empty item array leaves nothing selected, and showPopup then returns null.
        if (list.getModel().getSize() > 0) {
            list.setSelectedIndex(0);
        }
    }
    /**
     * Closes the window containing this panel
     */
    void dispose() {
        // Only valid while the panel sits inside a window, such as the dialog from showPopup,
        // since the ancestor lookup returns null otherwise.
        Window window = (Window)SwingUtilities.getAncestorOfClass(Window.class, this);
        window.dispose();
    }
    /**
     * Shows modal dialog and return selected value,
     * or null if nothing selected
     *
     * @param frameWindow The owner Window of the dialog
     * @param pt          The location of the dialog on screen
     *
     * @return selected value or null
     */
    Object showPopup(Frame frameWindow, Point pt) {
        PopupDialog popupDialog = new PopupDialog(frameWindow, this);
        // Modality makes setVisible below block until dispose closes the dialog, which is why the
        // selection can be read right after it.
        popupDialog.setModal(true);
        // Packing before positioning sizes the dialog from its contents, so the given point
        // becomes its top-left corner.
        popupDialog.pack();
        popupDialog.setLocation(pt);
        popupDialog.setVisible(true);
        return list.getSelectedValue();
    }

    /**
     * The items array must not be null. Its elements become the list's data in the same order.
     */
    private void populate(Object[] items){

        List<Object> allSideWindows = new ArrayList<Object>();
        allSideWindows.addAll(Arrays.asList(items));
        list.setModel(new DefaultListModel());
        list.setListData(allSideWindows.toArray());
    }

    private void hookRenderer() {
    }

    private void hookActions(){
        hookClickListener(list);
    }

    /**
     * JList selects a row on mouse press, so by the time the click arrives a row under the pointer
     * is already selected. A single click on an item therefore picks it and closes the popup. A
     * click that leaves nothing selected does nothing.
     */
    private void hookClickListener(final JList first){
        first.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                super.mouseClicked(e);
                if (first.getSelectedIndex() != -1){
                        dispose();
                }
            }
        });

    }

    private void hookSelectionListener(final JList first, final JList second) {
        first.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        second.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        first.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (first.getSelectedIndex()!= -1) {
                    second.clearSelection();
                }
            }
        });

    }


    private void hookAction(JListExt listExt, Action moveNext, Action movePrevious, Action moveNextColumn){

        listExt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, SwingUtils.CTRL_MASK), "selectPreviousRow");
        listExt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, SwingUtils.CTRL_MASK), "moveNext");
        listExt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, SwingUtils.CTRL_MASK), "selectNextColumn");
        listExt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, SwingUtils.CTRL_MASK), "selectPreviousColumn");

        listExt.getActionMap().put("moveNext", moveNext);
        listExt.getActionMap().put("selectNextRow", moveNext);
        listExt.getActionMap().put("selectPreviousRow", movePrevious);

        listExt.getActionMap().put("selectNextColumn", moveNextColumn);
        listExt.getActionMap().put("selectPreviousColumn", moveNextColumn);

    }

    public boolean save() {
        return false;
    }
    public boolean checkValid() throws IllegalStateException {
        return false;
    }
}
