package com.ixnodor.transform.design.formula;

/**
 * This class represents a type. It is used for generating an instance
 * of the type, when processing a formula.
 *
 */
public class FormulaTypeType {
    Object formulaType;

    /**
     * Wraps a type so it can be handled as a value. The formulaType is stored as given.
     */
    public FormulaTypeType(Object formulaType) {
        this.formulaType = formulaType;
    }

    public Object getFormulaType() {
        return formulaType;
    }
}
