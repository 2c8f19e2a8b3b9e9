/*
 * Implements an editable combo box used as a free text field: getText reads the editor rather than
 * the selection, and the items only offer suggestions.
 */
package com.ixnodor.transform.swing;

import javax.swing.JComboBox;

/**
 * An editable combo box used as a text field with suggestions: any text can be typed, and the
 * items offer common values.
 */
public class JTextFieldCombo extends JComboBox {

	public JTextFieldCombo() {
		setEditable(true);
	}

	/** Adds suggestions. */
	public void addItems(String[] items) {
		// A null array throws a NullPointerException.
		for (int i = 0; i < items.length; i++) {
			addItem(items[i]);
		}
	}

	/** @return the text typed or chosen. */
	public String getText() {
		// The editor item holds text that has been typed but not yet committed as the selection,
		// so such text is returned as well.
		Object item = getEditor().getItem();
		return item == null ? "" : item.toString();
	}

	public void setText(String text) {
		getEditor().setItem(text);
		// The selection is set too, so the editor and the selected item agree.
		setSelectedItem(text);
	}
}
