/*
 * Holds the editing widgets for one DataField in a tree cell: a name field carrying the node's
 * icon and, below a separator line, a type chooser. setField swaps in the type combo supplied by
 * dataTypeColumn, rebuilds the layout and fills in values; getField writes the name and type back
 * into the same field. A DataFieldSection shows its type in a plain text field and is never
 * written back. Color and font changes are forwarded to the name field.
 */
package com.ixnodor.transform.design.ui.tree;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.IconTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

class DataFieldEditorPanel extends JPanel {
  IconTextField nameField;
  JComboBox typeField;
  JTextField typeTextField = new JTextField();
  DataFormatUIPanel.DataTypeColumn dataTypeColumn;
  SimpleLine lineCmp = new SimpleLine(Color.GRAY);
  /**
   * Decides whether the separator and type chooser are laid out; setShowType rebuilds the layout
   * when it changes.
   */
  boolean showType = true;
  private DataField dataField;
  private DataFieldEditor dataFieldEditor;
  public DataFieldEditorPanel(DataFormatUIPanel.DataTypeColumn dataTypeColumn) {
    this.dataTypeColumn = dataTypeColumn;
    nameField = new IconTextField();
    typeField = new JComboBox();
    nameField.setBorder(new FieldBorder2(new EmptyBorder(0, 0, 0, 0)));
    nameField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            finishEditing();
          }
        }
    );
    // This listener stays on the combo created in the constructor; setField later replaces
    // typeField with the column's combo.
    typeField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            finishEditing();
          }
        }
    );
    typeField.setFocusable(false);
    relayout();
    nameField.setIconTextGap((new JLabel()).getIconTextGap());
  }
  /**
   * This does nothing until prepare has supplied an editor.
   */
  private void finishEditing() {
    if (dataFieldEditor != null) {
      dataFieldEditor.stopCellEditing();
    }
  }
  public Dimension getPreferredSize() {
    Dimension preferredSize = super.getPreferredSize();
    return preferredSize;
  }
  private void relayout() {
    // Removing everything first keeps repeated calls from stacking components.
    removeAll();
    // Columns are a 4px margin, the preferred width and an 8px margin; rows are 1px, name, 0,
    // line, 0, type, 1px. The line spans all three columns at row 3.
    double[][] tableLayoutInfo = {
        {4.0,
        TableLayout.PREFERRED,8.0},
        {1.0,
        TableLayout.PREFERRED,
        0.0,
        TableLayout.PREFERRED,
        0.0,
        TableLayout.PREFERRED,1.0}
    };
    setLayout(new TableLayout(tableLayoutInfo));
    add(nameField, "1,1");

    if (showType) {
      add(lineCmp, "0,3, 2,3");
      add(typeField, "1,5");
    }
    super.validate();
  }
  public void setShowType(boolean show) {
    this.showType = show;
    relayout();
  }
  public boolean isShowType() {
    return showType;
  }
  public void setField(DataField dataField) {
    this.dataField = dataField;
    // The combo is replaced before relayout, so the new one is the combo placed at cell 1,5.
    typeField = dataTypeColumn.getTypeCombo();
    relayout();
    // Values are loaded after relayout because a section swaps the combo for the text field in the
    // freshly built layout.
    setFieldValues(dataField);
  }
  public DataField getField() {
    updateFieldValues(dataField);
    return dataField;
  }
  /**
     * Prepares this component to look like the renderer's component for the
     * given value.
     */
  void prepare(JTree tree,
      DataFieldEditor dataFieldEditor,
      DefaultTreeCellRenderer renderer,
      Object value,
      boolean sel,
      boolean expanded,
      boolean leaf,
      int row,
      boolean hasFocus) {
    // Stored so that finishEditing can stop this editor.
    this.dataFieldEditor = dataFieldEditor;
    // The renderer is configured for this value with focus set to true only so that its icon,
    // font, gap and selection colors can be read.
    renderer.getTreeCellRendererComponent(
    tree, value, sel, expanded, leaf, row, true);
    Icon itemIcon = renderer.getIcon();
    Font itemFont = renderer.getFont();
    nameField.setIconTextGap(renderer.getIconTextGap());
    if (sel) {
      setBackground(renderer.getBackgroundSelectionColor());
      setForeground(renderer.getTextSelectionColor());
    }
    else {
      setBackground(renderer.getBackgroundNonSelectionColor());
      setForeground(renderer.getTextNonSelectionColor());
    }
    setFont(itemFont);

    nameField.setIcon(itemIcon);
  }
  void setFieldValues(DataField fld) {
    if (fld != null) {
      nameField.setText(fld.getName());
      if (fld instanceof DataFieldSection) {
        // Both are removed before the text field is added, so only one component occupies cell
        // 1,5.
        remove(typeField);
        remove(typeTextField);
        add(typeTextField, "1,5");
        validate();
        String typeName = fld.getDisplayType();
        typeTextField.setText(typeName);
      }
      else {
        // The combo is configured for this field before its current type is selected.
        dataTypeColumn.prepareEditor(fld);
        typeField.setSelectedItem(fld.getType());
      }
    }
  }
  void updateFieldValues(DataField fld) {
    // A section keeps both its name and type; neither is written back.
    if (fld != null && ! (fld instanceof DataFieldSection)) {
      fld.setName(nameField.getText());
      Object o = typeField.getSelectedItem();
      typeField.hidePopup();
      // Only a DesignerType selection is applied; null or any other item leaves the type
      // unchanged.
      if (o instanceof DesignerType) {
        dataTypeColumn.setValue(fld, o);
      }
    }
  }
  /**
   * Both repaint overrides are empty, so requests for an area or a delay do nothing on this panel.
   */
  public void repaint(Rectangle r) {    
  }
  public void repaint(long tm, int x, int y, int width, int height) {    
  }
  public void setBackground(Color bg) {
    Color oldBg = getBackground();
    // Setting is skipped when the color is unchanged; with no old color, only a non-null new one
    // is applied.
    if (oldBg != null ? !oldBg.equals(bg) : bg != null && !bg.equals(oldBg)) {
      super.setBackground(bg);
      // The check is needed because the JPanel constructor installs a background before nameField
      // is assigned.
      if (nameField != null) {
        nameField.setBackground(bg);
      }
    }
  }
  public void setForeground(Color fg) {
    Color oldFg = getForeground();
    if (oldFg != null ? !oldFg.equals(fg) : fg != null && !fg.equals(oldFg)) {
      super.setForeground(fg);
      if (nameField != null) {
          nameField.setForeground(fg);
      }
    }
  }
  public void setFont(Font fnt) {
    Font oldFont = getFont();
    // Fonts are compared by identity, so an equal but distinct Font object still triggers an
    // update.
    if (fnt != oldFont) {
      super.setFont(fnt);
      if(nameField != null) {
          nameField.setFont(fnt);
      }
    }
  }
}
