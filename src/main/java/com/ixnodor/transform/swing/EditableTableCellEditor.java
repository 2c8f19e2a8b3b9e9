/*
 * Table cell editor that never edits in place: when editing starts it returns a highlighted label
 * of the current value, defers the real editing to editCellValue, then ends editing at once so the
 * table stores whatever that method returned.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor that edits the value elsewhere, e.g. in a dialog: on a double click the cell
 * shows its value while {@link #editCellValue(Object, int, int)} runs, and the value it returns
 * becomes the cell's.
 */
public abstract class EditableTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private final JLabel label = new JLabel();
	private Object value;

	/**
	 * Edits the value of the cell.
	 * @return the new value; the value itself to keep it.
	 */
	public abstract Object editCellValue(Object value, int row, int column);

	public boolean isCellEditable(EventObject e) {
		if (e instanceof java.awt.event.MouseEvent) {
			// A single click only selects, so editing starts on double clicks; keyboard and
			// programmatic starts pass unchecked.
			return ((java.awt.event.MouseEvent) e).getClickCount() >= 2;
		}
		return true;
	}

	public Object getCellEditorValue() {
		return value;
	}

	public Component getTableCellEditorComponent(JTable table, final Object value, boolean isSelected,
			final int row, final int column) {
		// Kept so getCellEditorValue has the old value if editing stops before the deferred edit
		// runs.
		this.value = value;
		label.setText(value == null ? "" : value.toString());
		label.setFont(table.getFont());
		label.setOpaque(true);
		label.setBackground(table.getSelectionBackground());
		label.setForeground(table.getSelectionForeground());
		// Deferred so the table installs and paints the label before editCellValue, possibly a
		// modal dialog, runs; stopCellEditing then makes the table fetch the new value through
		// getCellEditorValue.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				EditableTableCellEditor.this.value = editCellValue(value, row, column);
				stopCellEditing();
			}
		});
		return label;
	}
}
