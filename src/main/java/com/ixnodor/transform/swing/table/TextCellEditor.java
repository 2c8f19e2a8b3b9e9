/*
 * Cell editor that lets the CustomCellEditor superclass load the cell value and then restyles the
 * editing component each time an edit starts. The component gets a fresh shadowed and margined
 * border and the table's font and background. The no-argument constructor edits with a plain
 * JTextField.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ShadowedBorder;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.JTextComponent;

/**
 * Default cell editor for table columns.
 * 
 * =====================
 * To install:
 * table.setDefaultEditor(String.class, new TextCellEditor());
 * =====================  
 * 
 */
public class TextCellEditor extends CustomCellEditor {
	public TextCellEditor()
	{
		super(new JTextField());
	}

	public TextCellEditor(JTextComponent fld)
	{
		super(fld);
	}

	public TextCellEditor(JComponent jComponent, CustomCellEditor.EditorDelegate delegate)
	{
		super(jComponent, delegate);
	}

	public Component getTableCellEditorComponent(JTable table,
												 Object value, boolean isSelected, int row, int column)
	{
		// Called first so the component already holds the cell's value before it is restyled.
		super.getTableCellEditorComponent(table, value, isSelected, row, column);

		JComponent cmp = (JComponent) getComponent();

        // CompoundBorder puts the ShadowedBorder outside and the margin inside; a new pair is
        // built on every edit.
        ShadowedBorder border = new ShadowedBorder();
		cmp.setBorder(new CompoundBorder(border, new BasicBorders.MarginBorder()));

		cmp.setFont(table.getFont());

		// match the table background
		cmp.setBackground(table.getBackground());

		return cmp;
	}

}
