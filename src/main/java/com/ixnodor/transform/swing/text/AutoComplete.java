/*
 * Shows a popup list of completions near the caret of a TextEditComponent, filtered by the word
 * left of the caret. Subclasses supply the candidates through getMatchList and the inserted text
 * through getInsertionText. show builds the list and popup, registers grabListener with the editor
 * and keeps focus in the editor. The listener then registers itself again after every key it
 * handles while the popup is displayed. list and popupPanel are set by show and read by the
 * listener and insertSelectedItem, so show must run first.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.PopupPanel;
import com.ixnodor.transform.swing.SimpleListModel;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;

public abstract class AutoComplete {

    protected JList list;
    PopupPanel popupPanel;
    TextEditComponent editComponent;

    protected AutoComplete(TextEditComponent editComponent) {
        this.editComponent = editComponent;
    }

    public void show() {

        try {
            // The caret's column within its line is turned into pixels; for example, caret 57 on a
            // line starting at 50 gives offset 7.
            int line = editComponent.getCaretLine();
            int caretPosition = editComponent.getCaretPosition();
            int offset = caretPosition - editComponent.getLineStartOffset(line);
            int caretX = editComponent.offsetToX(line, offset);
            int caretY = editComponent.lineToY(line);

            // The word left of the caret is the filter prefix; an empty match list means no popup
            // and no key grab.
            String word = editComponent.getWordLeft(caretPosition);
            List toShow = getMatchList(word);
            if (toShow.size() == 0) {
                return;
            }
            // A fresh popup is created on each call, replacing the previous reference.
            popupPanel = new PopupPanel();

            list = createList(toShow);
            list.setVisibleRowCount(10);

            if (toShow.size() > 0) {
                list.setSelectedIndex(0);
            }

            // A prototype value makes JList size every cell from this string instead of measuring
            // each item.
            list.setPrototypeCellValue("setAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            JScrollPane jScrollPane = new JScrollPane(list);
            jScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

            list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        insertSelectedItem();
                    }
                }
            });

            // The key grab is registered before the popup appears, so the next key after showing
            // is routed to grabListener.
            grabKey(grabListener);

            JPanel contentPane = prepareContentPane(jScrollPane);

            // The popup is placed 20 pixels left of and 20 pixels below the caret, relative to the
            // edit component.
            popupPanel.show(contentPane, editComponent.getJComponent(), new Point(caretX - 20, caretY + 20));
            editComponent.requestFocus();

        } catch (BadLocationException e) {
        }

    }

    protected JPanel prepareContentPane(JComponent mainListCmp) {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(mainListCmp, BorderLayout.CENTER);

        return contentPane;
    }

    protected JList createList(List toShow) {
        return new JList(new SimpleListModel(toShow));
    }

    /**
     * Replaces the word left of the caret with the selected item's text; for example, caret 12 and
     * word "pri" select 9 to 12. It does nothing when nothing is selected.
     */
    void insertSelectedItem() {

        Object selectedItem = list.getSelectedValue();

        if (selectedItem != null) {

            String toInsert = getInsertionText(selectedItem);

            int caretPosition = editComponent.getCaretPosition();
            String word = editComponent.getWordLeft(caretPosition);
            editComponent.select(caretPosition - word.length(), caretPosition);
            editComponent.replaceSelection(toInsert);

            popupPanel.hide();
            editComponent.requestFocus();

        }

    }

    protected abstract List getMatchList(String word);
    protected abstract String getInsertionText(Object selectedItem);

    /**
     * Looks up the list's own focused-state key binding and fires the bound action, so JList
     * behaviour such as paging works even though the list does not hold focus. Returns false when
     * no action is bound.
     */
    protected static boolean processKeyBindingForList(JList list, KeyStroke ks, KeyEvent e,
                                             int condition, boolean pressed) {
        InputMap map = list.getInputMap();
        ActionMap am = list.getActionMap();
        
        if (map != null && am != null) {
            Object binding = map.get(ks);
            Action action = (binding == null) ? null : am.get(binding);
            if (action != null) {
                return SwingUtilities.notifyAction(action, ks, e, e.getSource(),
                                                   e.getModifiers());
            }
            
        }
        return false;
    }

    final KeyListener grabListener = new KeyAdapter() {

        // Rebuilds the model for the new prefix, keeping the previous selection if it is still
        // present and otherwise selecting the first item; no matches closes the popup.
        void repopulate(String word) {
            List toShow = getMatchList(word);
            if (toShow.size() > 0) {
                Object selFunctionConfig = list.getSelectedValue();
                list.setModel(new SimpleListModel(toShow));
                if (selFunctionConfig != null && toShow.contains(selFunctionConfig)) {
                    list.setSelectedValue(selFunctionConfig, true);
                } else {
                    list.setSelectedIndex(0);
                }
            } else {
                popupPanel.hide();
                editComponent.requestFocus();
            }
        }
        public void keyTyped(KeyEvent e) {
            // A space is consumed and does not refilter the list.
            if (e.getKeyChar() == ' ') {
                e.consume();
            } else if (e.getKeyChar() == '(') {
                insertSelectedItem();
                e.consume();
            } else if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
                // don't do anything when some special key is pressed
            } else {
                // The typed character is appended to the current word to form the new filter, for
                // example "pr" plus 'i' gives "pri".
                int caretPosition = editComponent.getCaretPosition();
                String word = editComponent.getWordLeft(caretPosition);
                if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
                    word = word + e.getKeyChar();
                }
                repopulate( word);
            }
            // The grab is renewed only while the popup is open, so closing it stops routing keys
            // here.
            if (popupPanel.isDisplayed()) {
                grabKey(this);
            }
        }

        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                insertSelectedItem();
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                int index = list.getSelectedIndex();
                if (index > 0) {
                    int row = index - 1;
                    list.setSelectedIndex(row);
                    // Keeps up to two rows above the new selection in view; for example, index 5
                    // moves to row 4 and scrolls to row 2.
                    int toScroll = Math.max(0, row - 2);
                    list.scrollRectToVisible(list.getCellBounds(toScroll, toScroll));
                }
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                int index = list.getSelectedIndex();
                int count = list.getModel().getSize();
                if (index < count - 1) {
                    int row = index + 1;
                    list.setSelectedIndex(row);
                    // Keeps up to two rows below in view, capped at the last row; for example,
                    // with 10 rows, index 7 moves to row 8 and scrolls to row 9.
                    int toScroll = Math.min(count - 1, row + 2);
                    list.scrollRectToVisible(list.getCellBounds(toScroll, toScroll));
                }
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                // The event is re-created with the list as its source so the keystroke and action
                // target the list, not the editor.
                KeyEvent k = new KeyEvent(list, e.getID(), e.getWhen(),
                                          e.getModifiers(), e.getKeyCode(),
                                          e.getKeyChar());
                KeyStroke ks = KeyStroke.getKeyStrokeForEvent(k);
                processKeyBindingForList(list, ks,
                                                                     k,
                                                                     JComponent.WHEN_FOCUSED,
                                                                     true);
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                KeyEvent k = new KeyEvent(list, e.getID(), e.getWhen(),
                                          e.getModifiers(), e.getKeyCode(),
                                          e.getKeyChar());
                KeyStroke ks = KeyStroke.getKeyStrokeForEvent(k);
                processKeyBindingForList(list, ks,
                                                                     k,
                                                                     JComponent.WHEN_FOCUSED,
                                                                     true);
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                popupPanel.hide();
                editComponent.requestFocus();
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                // The filter drops the last character of the current word; this event is not
                // consumed.
                int caretPosition = editComponent.getCaretPosition();
                String word = editComponent.getWordLeft(caretPosition);
                if (word.length() > 0) {
                    word = word.substring(0, word.length() - 1);
                }
               repopulate(word);
            } else if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
                // close the popup when some other special key is pressed
                popupPanel.hide();
                editComponent.requestFocus();
            }
            if (popupPanel.isDisplayed()) {
                grabKey(this);
            }
        }
    };

    
    /**
     * Delegates to the editor, which passes its next keystroke to the given listener.
     */
    void grabKey(KeyListener grabListener) {
        editComponent.grabNextKeyStroke(grabListener);
    }
}
