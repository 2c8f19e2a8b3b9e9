/*
 * Edits a DataField shown in a JTree by handing a DataFieldEditorPanel to CustomCellEditor along
 * with a delegate. When editing starts, getTreeCellEditorComponent styles the panel like the
 * renderer's cell, and the delegate then loads the value into it. When editing ends, the delegate
 * reads the field back from the panel. The delegate reaches the panel through getDefaultCellEditor
 * cast to DataFieldEditor, so it only works while owned by this editor.
 */
package com.ixnodor.transform.design.ui.tree;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.swing.table.CustomCellEditor;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DataFieldEditor extends CustomCellEditor {
  DataFieldEditorPanel editorPanel;
  private JTree tree;
  private DefaultTreeCellRenderer defaultTreeCellRenderer;  
  public DataFieldEditor(JTree tree, DefaultTreeCellRenderer defaultTreeCellRenderer ,DataFormatUIPanel.DataTypeColumn dataTypeColumn) {
    super(createEditorPanel(dataTypeColumn), new DataFieldEditorDelegate());    
    this.tree = tree;
    this.defaultTreeCellRenderer =  defaultTreeCellRenderer;
    // The cast holds because getComponent returns the panel built by createEditorPanel and passed
    // to super.
    this.editorPanel = (DataFieldEditorPanel) getComponent();
    editorPanel.setBackground(tree.getBackground());
    editorPanel.setFont(tree.getFont());
  }
  public Component getTreeCellEditorComponent(JTree tree, 
      Object value, 
      boolean isSelected, 
      boolean expanded, 
      boolean leaf, int row) {
    // The renderer's icon and colors are applied, and this editor is registered with the panel so
    // that Enter or a type choice can stop editing; only after that does setValue load the field.
    editorPanel.prepare(tree, this,defaultTreeCellRenderer, value, isSelected, expanded, leaf,   row,false);    
    delegate.setValue(value);
    return this.editorComponent;
  }
  private static class DataFieldEditorDelegate extends CustomCellEditor.EditorDelegate {        
    public void setValue(Object value) {
      // This cast assumes the delegate belongs to a DataFieldEditor, as the constructor arranges.
      DataFieldEditor cellEditor = (DataFieldEditor) getDefaultCellEditor();
      if (value instanceof DataField) {
        DataField dataField = (DataField) value;
        cellEditor.editorPanel.setField(dataField);                
      }
      else {
        // A null field makes setFieldValues skip loading, so the name text already in the panel is
        // left as it was.
        cellEditor.editorPanel.setField(null);        
      }
    }
    public Object getCellEditorValue() {
      DataFieldEditor cellEditor = (DataFieldEditor) getDefaultCellEditor();
      // getField writes the typed name and chosen type into the same DataField before returning
      // it, so the edit is made in place.
      return cellEditor.editorPanel.getField();
    }                
  }
  private static JComponent createEditorPanel(DataFormatUIPanel.DataTypeColumn dataTypeColumn) {   
    DataFieldEditorPanel editorPanel = new DataFieldEditorPanel(dataTypeColumn);
    return editorPanel;
  }
}
