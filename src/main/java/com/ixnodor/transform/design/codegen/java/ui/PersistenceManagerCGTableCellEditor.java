/*
 * Supplies the cell editor for a two-column name/value table, choosing one per cell each time an
 * edit starts. The value cell of the row whose name is "Update Shredded Fields" gets a centred
 * check box, and every other cell gets a text editor. The chosen editor is kept in a field, so
 * getCellEditorValue reports the value of the most recent edit.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.swing.table.CustomCellEditor;
import com.ixnodor.transform.swing.table.TextCellEditor;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class PersistenceManagerCGTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private TableCellEditor editor;
	JCheckBox checkBox=new JCheckBox();
	final int NAME_COLUMN=0;
	final int VALUE_COLUMN=1;
	
	public PersistenceManagerCGTableCellEditor()
	{
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		checkBox.setBorderPaintedFlat(true);
		checkBox.setOpaque(true);

	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) 
	{
		
		// The row's name cell is compared with equals, so it must hold a non-null value for every
		// row that is edited.
		if(column==VALUE_COLUMN && table.getValueAt(row, NAME_COLUMN).equals("Update Shredded Fields")){
			// Matching the table background stops the opaque check box from standing out from the
			// neighbouring cells.
			checkBox.setBackground(table.getBackground());
			editor=new CustomCellEditor(checkBox);
		}			
		else
			editor=new TextCellEditor();
		
		return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	@Override
	public Object getCellEditorValue() 
	{
		// Before any edit has started, no editor has been chosen yet, so null is returned.
		if(editor!=null)
				return editor.getCellEditorValue();
		else
			return null;
	}

}
