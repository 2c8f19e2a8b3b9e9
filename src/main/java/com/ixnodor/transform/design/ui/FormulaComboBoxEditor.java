/*
 * Lets a combo box be edited through a FormulaTextField. Items go into and come out of the field
 * as plain text, and the combo's action listeners are attached straight to the field.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.design.ui.table.FormulaTextField;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;

/**
 * The editor of a FormulaComboBox: a one-line formula field, so that the value typed is checked
 * as a formula and the formula editor can be opened on it.
 */
public class FormulaComboBoxEditor implements ComboBoxEditor {
	private final FormulaTextField textField;

	public FormulaComboBoxEditor(FormulaDesignContextProvider formulaDesignContextProvider, boolean formulaUsesEquals) {
		// The field is one row by 20 columns, and the context provider is passed through
		// unchanged.
		textField = new FormulaTextField(1, 20, formulaDesignContextProvider);
		if (formulaUsesEquals) {
			FormulaEditorHelper.enableFormulaUsesEquals(textField);
		}
	}

	public Component getEditorComponent() {
		return textField;
	}

	public void setItem(Object anObject) {
		// A null item clears the field; any other item shows its toString().
		textField.setText(anObject == null ? "" : anObject.toString());
	}

	public Object getItem() {
		// Returns the text as typed, a String, whatever type of item was set.
		return textField.getText();
	}

	public void selectAll() {
		textField.selectAll();
		// Focus is requested as well, so the selection is visible and typing replaces it.
		textField.requestFocus();
	}

	public void addActionListener(ActionListener l) {
		textField.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		textField.removeActionListener(l);
	}
}
