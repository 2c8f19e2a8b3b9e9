package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 This class implements an AutoFilter ComboBox.
 Items not containing the typed text are hidden in the popup.
*/
public class AutoFilterCombo {
  JComboBox combo;
  private boolean caseSensitive;
  /**
   * We need to detect whether autofill is causing the
   * model/document change.
   * DO NOT autofill when autofill is causing the change
   */
  boolean changing;
  /**
   * Captured once at construction. A model set on the combo later is not seen by getMatches.
   */
  final ComboBoxModel originalModel;

  public AutoFilterCombo(JComboBox combo) {
    this(combo, true);
  }
  public AutoFilterCombo(JComboBox combo, boolean caseSensitive) {
    this.combo = combo;
    this.caseSensitive = caseSensitive;
    this.originalModel = combo.getModel();
    ComboBoxEditor boxEditor = combo.getEditor();
    Component editorComponent = boxEditor.getEditorComponent();
    if (editorComponent instanceof JTextComponent) {
      JTextComponent textComponent = (JTextComponent) editorComponent;
      textComponent.getDocument().addDocumentListener(new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
          autoFilterLater();
        }
        public void insertUpdate(DocumentEvent e) {
          autoFilterLater();
        }
        public void removeUpdate(DocumentEvent e) {
          //do nothing
        }
      });
    }
    //set renderer
    combo.setRenderer(new AutoFilterRenderer(combo.getRenderer()));
  }
  /**
   * Non-matching items are hidden at render time rather than removed from the model. Model indices
   * and the selection are therefore unchanged by filtering.
   */
  class AutoFilterRenderer implements ListCellRenderer {
    ListCellRenderer delegate;
    AutoFilterRenderer(ListCellRenderer delegate) {
      this.delegate = delegate;
    }
    public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
      Component cmp = delegate.getListCellRendererComponent(list, value,
        index, isSelected, cellHasFocus);
      boolean visible = isVisible(value, index);
      if (visible) {
        return cmp;
      }
      else {
        // A panel with zero preferred size gives the hidden row no height in the popup list.
        JPanel jPanel = new JPanel();
        jPanel.setPreferredSize(new Dimension(0,0));
        return jPanel;
      }
    }
    /**
     * The test is a substring search, case-sensitive unless turned off. An empty editor text
     * matches every item, so all items show. A null item value would throw here.
     */
    private boolean isVisible(Object value, int index) {
      //this only compares the item's toString() with the editor text;
      //a custom renderer may need a better way of deciding which
      //elements to hide/show
      ComboBoxEditor boxEditor = combo.getEditor();
      Component editorComponent = boxEditor.getEditorComponent();
      if (editorComponent instanceof JTextComponent) {
        JTextComponent textComponent = (JTextComponent) editorComponent;
        String text = textComponent.getText();
        if ((caseSensitive ? value.toString().indexOf(text)
            : value.toString().toLowerCase().indexOf(text.toLowerCase())) != -1) {
          return true;
        }
        else {
          return false;
        }
      }
      else {
        return true;
      }
    }
  }
  /**
   * A combo model backed by a plain list. `setMatches` replaces the list reference and fires no
   * list events.
   */
  class FilterComboModel extends AbstractListModel implements ComboBoxModel {
    Object selectedItem;
    List matches = new ArrayList();
    public Object getSelectedItem() {
      return selectedItem;
    }

    public void setSelectedItem(Object selectedItem) {
      this.selectedItem = selectedItem;
    }

    public int getSize() {
      return matches.size();
    }

    public Object getElementAt(int index) {
      return matches.get(index);
    }
    public void setMatches(List matches) {
      this.matches = matches;
    }
  }
  /**
   * Deferred like autocompletion, so the editor's document is not touched during its own
   * notification.
   */
  private void autoFilterLater() {
    if (!changing) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          autoFilter();
        }
      });
    }
  }
  private void autoFilter() {
    //get user input
    ComboBoxEditor boxEditor = combo.getEditor();
    Component editorComponent = boxEditor.getEditorComponent();
    if (editorComponent instanceof JTextComponent) {
      // Opening the popup makes the renderer run again against the current editor text, which
      // applies the filter.
      combo.showPopup();
    }
  }
  /**
   * Returns, in model order, the items whose `toString` contains `text`. The match is case
   * sensitive.
   */
  private List getMatches(String text) {
    List matches = new ArrayList();
    int size = originalModel.getSize();
    for (int i = 0; i < size; i++) {
      Object elementAt = originalModel.getElementAt(i);
      String value = elementAt.toString();
      if (value.indexOf(text) != -1) {
        matches.add (elementAt);
      }
    }
    return matches;
  }
}
