/*
 * Renders table cells with one DefaultTableCellRenderer that it owns: each call first lets that
 * label style itself for the cell, then sets the text through setValue, which subclasses can
 * override to change text, icon or font.
 */
package com.ixnodor.transform.swing.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer that shows its cells with one label, the delegate, which subclasses may
 * restyle in {@link #setValue(Object)} before the text is set.
 */
public class CustomTableCellRenderer implements TableCellRenderer {

	/**
	 * One label reused for every cell, so anything a subclass changes must be set again on each
	 * call.
	 */
	private final DefaultTableCellRenderer delegate = new DefaultTableCellRenderer();

	/** The label that shows the cells. */
	public JLabel getDelegate() {
		return delegate;
	}

	/** Shows the value as the label's text; null as nothing. */
	protected void setValue(Object value) {
		delegate.setText(value == null ? "" : value.toString());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Sets colours, border, font and a first text for the cell; setValue runs after it so its
		// changes are not overwritten.
		delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setValue(value);
		return delegate;
	}
}
