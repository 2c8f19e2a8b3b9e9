/*
 * Keyboard popup for switching between the Designer's open elements. prepare builds a JWindow
 * listing OpenFileBar's open element infos, centres it over the panel and gives the list focus.
 * From then on the list's key, mouse and focus listeners drive it, and every path ends in close,
 * followed by OpenFileBar.selectElement when an entry was chosen. Each call to prepare builds a
 * new window and list.
 */
package com.ixnodor.transform.design.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * A popup listing the open elements of the Designer, with the one after the current selected.
 * Pressing the switch key again moves to the next one; releasing its modifier, Enter or a click
 * opens the selected element, and Escape closes the popup.
 */
public class Switcher {
    private final KeyStroke switchKeyStroke;
    /**
     * Non-null only while the popup is showing; close resets it.
     */
    private JWindow window;
    private JList list;
    private OpenFileBar openFileBar;

    public Switcher(KeyStroke switchKeyStroke) {
        this.switchKeyStroke = switchKeyStroke;
    }

    /**
     * Shows the popup over the panel. Nothing is shown when fewer than two elements are open.
     */
    public void prepare(DesignerPanel designerPanel) {
        openFileBar = designerPanel.getOpenFileBar();
        List infos = openFileBar.getOpenElementInfos();
        if (infos.size() < 2) {
            return;
        }
        list = new JList(infos.toArray());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected,
                    boolean focus) {
                super.getListCellRendererComponent(l, value, index, selected, focus);
                // Each row's icon comes from the designer panel, for that element's root.
                setIcon(designerPanel.getIcon(((OpenFileBar.OpenElementInfo) value).getRoot()));
                return this;
            }
        });
        // A tab index of -1 (no tab selected) is treated as 0, and the tab index is used as the
        // list index. With 3 elements and tab 2 selected, (2 + 1) % 3 = 0 selects the first entry.
        int current = Math.max(openFileBar.tabbedPane.getSelectedIndex(), 0);
        list.setSelectedIndex((current + 1) % infos.size());

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(new JLabel(" Open Elements"), BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);

        window = new JWindow(SwingUtilities.getWindowAncestor(designerPanel));
        window.getContentPane().add(panel);
        window.pack();
        Dimension size = window.getSize();
        // The width is at least 250 and the height stays between 150 and 400; a packed 180 by 500
        // window becomes 250 by 400.
        window.setSize(Math.max(size.width, 250), Math.min(Math.max(size.height, 150), 400));
        Point at = designerPanel.getLocationOnScreen();
        // Centred on the panel's position on screen, which requires the panel to be showing.
        window.setLocation(at.x + (designerPanel.getWidth() - window.getWidth()) / 2,
                at.y + (designerPanel.getHeight() - window.getHeight()) / 2);

        list.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == switchKeyStroke.getKeyCode()) {
                    int count = list.getModel().getSize();
                    // Adding count - 1 modulo count is one step back, so with 4 entries Shift
                    // moves the selection from index 0 to 3.
                    int step = e.isShiftDown() ? count - 1 : 1;
                    list.setSelectedIndex((list.getSelectedIndex() + step) % count);
                    // Consumed so that the list's own key bindings do not also act on the switch
                    // key.
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    select();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    close();
                }
            }

            public void keyReleased(KeyEvent e) {
                // For a stroke with modifiers, releasing any key other than the switch key while
                // none of those modifiers is still held chooses the entry. A stroke without
                // modifiers never chooses on release; Enter or a click is needed.
                if ((e.getModifiersEx() & switchKeyStroke.getModifiers()) == 0 && switchKeyStroke.getModifiers() != 0
                        && e.getKeyCode() != switchKeyStroke.getKeyCode()) {
                    select();
                }
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Any click, even a single one, opens the selected element.
                select();
            }
        });
        list.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Moving focus elsewhere dismisses the popup without switching.
                close();
            }
        });
        window.setVisible(true);
        list.requestFocusInWindow();
    }

    private void select() {
        Object selected = list.getSelectedValue();
        // The choice is read before close, and close runs before the switch.
        close();
        if (selected != null) {
            openFileBar.selectElement((OpenFileBar.OpenElementInfo) selected);
        }
    }

    private void close() {
        if (window != null) {
            // Setting the field to null makes any later call, such as one from focusLost after a
            // choice, do nothing.
            window.dispose();
            window = null;
        }
    }
}
