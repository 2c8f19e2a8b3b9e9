/*
 * Marks a variable name in formula text, built from a VariableInfo whose formula name is the
 * referenced text. getField gives the data field only for field variables and null otherwise,
 * which EnhancedFormulaTextArea treats as a local variable to jump to. The tooltip is built from
 * the variable's type, value and description.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.design.formula.transform.FieldVariableInfo;
import com.ixnodor.transform.swing.text.highlight.TextRefInfo;

public class FieldRefInfo extends TextRefInfo {

    private VariableInfo variableInfo;

    public FieldRefInfo(VariableInfo variableInfo) {
        super(variableInfo.getFormulaName());
        this.variableInfo = variableInfo;
    }

    public DataField getField() {
        DataField fld = null;
        if (variableInfo instanceof FieldVariableInfo) {
            fld = ((FieldVariableInfo) variableInfo).getField();
        }
        return fld;
    }

    public VariableInfo getVariableInfo() {
        return variableInfo;
    }

    /**
     * Builds markup of the form type, bold blue name, then " = value" in green if a value is set,
     * then the description after a CRLF when it is non-empty.
     */
    public String getToolTipText() {
        String toRet = getFormulaDisplayType() + " <b><font color='blue'>" + getText()
                + "</font></b>";
        if (variableInfo.getValue() != null) {
            toRet +=
                    " = <font color='green'>" + String.valueOf(variableInfo.getValue())
                            + "</font>";
        }
        if (variableInfo.getDescription() != null) {

            String des = variableInfo.getDescription();
            if (des != null && des.length() > 0) {
                toRet += "\r\n" + des;
            }
        }
        return toRet;
    }

    /**
     * Class types are shown by simple name, so java.lang.String gives "String"; other type objects
     * use toString, and a null type gives an empty string.
     */
    private String getFormulaDisplayType() {
        Object type = variableInfo.getFormulaType();
        String typeStr = "";
        if (type != null) {
            if (type instanceof Class) {
                typeStr = ((Class) type).getName();
                typeStr = typeStr.substring(typeStr.lastIndexOf('.') + 1);
            } else {
                typeStr = type.toString();
            }
        }
        return typeStr;
    }
}
