/*
 * Contract for a code-editing UI: configure read-only and syntax checking, show it, then read back
 * text and cursor.
 */
package com.ixnodor.transform.design.formula.ui;

public interface EditFormulaUI
{
    public void setReadOnly(boolean readOnly);

    public boolean showDialog();
    public void setSyntaxCheckEnabled(boolean typeCheckEnabled);

    public String getFormulaText();

    public int getCursorLocation();

    public void setInitialCursorLocation(int selectionStart);

    public void showCurrentFormulaFunction();
}
