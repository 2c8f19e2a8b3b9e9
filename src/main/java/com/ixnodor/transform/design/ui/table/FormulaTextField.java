/*
 * Makes a standalone, bordered formula field with the given rows and columns, registered with
 * FormulaEditorHelper so that fireEditDialog finds the edit-formula action.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;

import javax.swing.UIManager;

public class FormulaTextField extends ElipsisTextField {


    public FormulaTextField(int rows, int columns, FormulaDesignContextProvider source) {
        super(source);

        setColumns(columns);
        setRows(rows);
        setBorder(UIManager.getBorder("TextField.border"));

        FormulaEditorHelper.enableFormulaSupport(this, source);
    }

}
