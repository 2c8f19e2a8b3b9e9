/*
 * Base for a serializable mapping rule whose subclasses say which destination field it sets and
 * which fields it reads. It can carry a preprocessed formula string, kept alongside a
 * FormulaMappingRule built from it, plus an optional condition copied into that formula rule on
 * request.
 */
package com.ixnodor.transform.design;

import java.io.Serializable;

public abstract class MappingRule implements Serializable {

    public abstract String toString();

    public abstract DataField getDestinationField();

    public abstract boolean refersInputField(DataField dataField);

    public abstract DataField[] getReferencedFields();

    /**
     * @param mappingRules the mapping rules used to resolve referenced fields
     * @return fields referred within mapping rule.
     */
    public abstract DataField[] getReferencedFields(BaseMappingRules mappingRules);

    public String getPreprocessedRule() {
        return preprocessedMappingString;
    }

    public boolean hasPreprocessedRule() {
        if (preprocessedMappingString != null)
            return true;
        return false;
    }

    public String getFormulaCondition() {
        return formulaCondition;
    }

    public void setFormulaCondition(String formulaCondition) {
        this.formulaCondition = formulaCondition;
    }

    /**
     * Calls getDestinationField, so a subclass must be able to answer it whenever this runs;
     * passing null clears both the string and the formula rule.
     */
    public void setPreprocessedRule(String value) {
        preprocessedMappingString = value;
        fRule = null;
        if (preprocessedMappingString != null) {
            fRule = new FormulaMappingRule(getDestinationField(), preprocessedMappingString);
        }
    }

    /**
     * Copies the current condition into the formula rule on every call, so a condition set later
     * still reaches it; returns null when no preprocessed rule is set.
     */
    public FormulaMappingRule toFormulaMappingRule() {
        if (fRule != null) {
            fRule.setFormulaCondition(getFormulaCondition());
        }
        return fRule;
    }


    /**
     * All three are transient, so after deserialization the preprocessed rule, its formula rule
     * and the condition are null until set again.
     */
    protected transient FormulaMappingRule fRule;
    private transient String preprocessedMappingString;
    //Mapping condition. Map the target only if this condition is met.
    private transient String formulaCondition;
    private static final long serialVersionUID = -5193685309322511901L;

}
