/*
 * Makes a combo box editable with a formula-aware editor, and the static helper applies the same
 * setup to any existing JComboBox.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.swing.JComboBoxExt;

import javax.swing.JComboBox;

/**
 * JComboBox extension with built-in formula support
 */
public class FormulaComboBox extends JComboBoxExt {

	public FormulaComboBox(FormulaDesignContextProvider formulaDesignContextProvider, boolean formulaUsesEquals) {
		initFormulaSupport(this, formulaDesignContextProvider, formulaUsesEquals);
	}

	/**
	 * Used to packetize formula support for reuse across controls that are not this class
	 */
	public static void initFormulaSupport(JComboBox comboBoxControl, FormulaDesignContextProvider formulaDesignContextProvider, boolean formulaUsesEquals) {
		// The same provider goes to both the editor and FormulaEditorHelper, and equals-sign
		// handling is switched on only when formulaUsesEquals is true.
		FormulaComboBoxEditor boxEditor = new FormulaComboBoxEditor(formulaDesignContextProvider, formulaUsesEquals);
		comboBoxControl.setEditor(boxEditor);
		comboBoxControl.setEditable(true);
		FormulaEditorHelper.enableFormulaSupport(comboBoxControl, formulaDesignContextProvider);
		if (formulaUsesEquals) {
			FormulaEditorHelper.enableFormulaUsesEquals(comboBoxControl);
		}
	}
}
