/*
 * Lets a list or combo box of encoding types show each type's display name instead of its toString
 * text, while keeping the default look for selection and focus.
 */
package com.ixnodor.transform.design.universal.ui.encoding;

import com.ixnodor.transform.design.universal.encoding.EncodingType;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

// Renders encoding types by their display name.
public class EncodingListCellRenderer extends DefaultListCellRenderer {

	public EncodingListCellRenderer() {
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// A null entry renders as empty text. Any value that is not an EncodingType fails this
		// cast.
		EncodingType encodingType = (EncodingType) value;
		String text = (encodingType != null) ? encodingType.getDisplayName()
				: null;

		return super.getListCellRendererComponent(list, text, index, isSelected,
				cellHasFocus);
	}
}
