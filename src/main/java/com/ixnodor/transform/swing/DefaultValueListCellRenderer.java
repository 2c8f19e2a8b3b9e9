/*
 * Renders list and combo box entries through the standard renderer, swapping only the null entry
 * for a fixed label.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the null entry of a list or combo box, which stands for the default, by the default's
 * name.
 */
public class DefaultValueListCellRenderer extends DefaultListCellRenderer {

	private final String defaultText;

	public DefaultValueListCellRenderer(String defaultText) {
		this.defaultText = defaultText;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Only the value is replaced, so selection colours, focus border and index handling stay
		// those of DefaultListCellRenderer.
		return super.getListCellRendererComponent(list, value == null ? defaultText : value, index, isSelected,
				cellHasFocus);
	}
}
