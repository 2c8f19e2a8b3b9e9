/*
 * Renders table cells as a single shared check box that is reconfigured on every call: colours
 * follow the selection, the tick follows the value, and a focus border from the look and feel
 * marks the focused cell.
 */
package com.ixnodor.transform.swing.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box; a null cell shows an empty one, disabled.
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer {

	/**
	 * Border for cells without focus.
	 */
	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	public BooleanRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		// A check box does not paint its border by default, so this is needed for the focus border
		// to show.
		setBorderPainted(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		// Only Boolean.TRUE ticks the box; FALSE, null and values of other types leave it clear.
		setSelected(Boolean.TRUE.equals(value));
		// Disabled for a null value, or when the whole table is disabled.
		setEnabled(value != null && table.isEnabled());
		Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
		// Uses the plain border when the look and feel has no focus border.
		setBorder(hasFocus && focusBorder != null ? focusBorder : NO_FOCUS_BORDER);
		// The same instance serves every cell, so each call must set all of the state above.
		return this;
	}
}
