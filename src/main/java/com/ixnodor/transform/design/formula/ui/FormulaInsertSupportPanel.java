/*
 * Abstract panel contract for views holding several formula text components: it exposes all of
 * them, the active one, and a settable field currently being edited.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.swing.text.TextEditComponent;

import javax.swing.JPanel;

public abstract class FormulaInsertSupportPanel extends JPanel {

    public abstract TextEditComponent[] getFormulaTextFields();

    public abstract TextEditComponent getActiveFormulaField();

    public abstract void setEditFormulaField(TextEditComponent textEditComponent);

    public abstract TextEditComponent getEditFormulaField();

}
