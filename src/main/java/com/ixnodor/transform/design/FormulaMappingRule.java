/*
 * Binds one destination field to a formula, held either as a parsed Formula or as raw text, and
 * reports which fields that formula reads. The direct references come straight from a parsed
 * Formula. The nested accessed fields are filled lazily: the first request runs a validation pass
 * through BaseMappingRules with all messages discarded. The caches are transient, so they are
 * rebuilt after deserialization.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.io.NullOutputStream;

import java.io.PrintWriter;

public class FormulaMappingRule extends MappingRule {

    private DataField destination;
    /**
     * Holds a Formula or a String; the type decides whether getReferencedFields can find any
     * fields.
     */
    private Object formula; // either a Formula or a String
    /**
     * Transient, so a deserialized rule starts with null here until set again.
     */
    transient DataField[] accessedFields;  // = finput fields + fields accessed from func. usage
    private transient Object formulaType;
    transient DataField[] nestedAccessedFields; // = fInputFields + fields accessed from func. usage


    private static final long serialVersionUID =  4104628889018836395L;


     FormulaMappingRule(DataField destination, Formula formula) {
        this.destination = destination;
        this.formula = formula;
    }

     FormulaMappingRule(DataField destination, String formula) {
        this.destination = destination;
        this.formula = formula;
    }

    public String getFormula() {
        // Works for both kinds of formula, since a String returns itself and a Formula returns its
        // text.
        return formula.toString();
    }

    void setFormula(Formula formula) {
        this.formula = formula;
    }

    public Object getFormulaObject() {
        return formula;
    }

    public DataField getDestinationField() {
        return destination;
    }

    public String toString() {
        return getFormula();
    }

    public DataField[] getReferencedFields() {
        if (this.formula instanceof Formula) {
            Formula f = (Formula)formula;
            return f.getReferencedFields();
        }
        // A plain String formula is never tokenized, so it reports no referenced fields; a new
        // empty array is made on each call.
        return new DataField[0];
    }

    public DataField[] getReferencedFields(BaseMappingRules baseMappingRules) {
        return getNestedAccessedFields(baseMappingRules);
    }

    public boolean refersInputField(DataField fld) {
        DataField[] refFields = getReferencedFields();
        for (int i = 0; i < refFields.length; i++) {
            // Matches through ReferenceDataFormat.isSameField, not through the identity check that
            // Formula.uses makes.
            if (ReferenceDataFormat.isSameField(refFields[i], fld))
                return true;
        }
        return false;
    }

    /**
     * Leaves nestedAccessedFields in place, so getReferencedFields(BaseMappingRules) returns the
     * old result and does not revalidate.
     */
    public void reset() {
        accessedFields = null;
        formulaType = null;
    }


    /**
     * Validates this rule with output discarded, which fills in the nested accessed fields.
     */
    public DataField[] computeAccessedFields(BaseMappingRules baseMappingRules) {
        // One writer serves as both message streams, so the validation output is thrown away.
        PrintWriter nullOutputStream = new PrintWriter(new NullOutputStream());
        baseMappingRules.validate(this, new ValidationMessageListenerImpl(baseMappingRules, nullOutputStream, nullOutputStream));
        return nestedAccessedFields;
    }


    private DataField[] getNestedAccessedFields(BaseMappingRules baseMappingRules) {
        // When fRule is set, its nested accessed fields are returned ahead of this rule's own,
        // both before and after the lazy computation.
        if (fRule != null)
            return fRule.getNestedAccessedFields();

        if (nestedAccessedFields == null)
            computeAccessedFields(baseMappingRules);

        if (fRule != null)
            return fRule.getNestedAccessedFields();

        // If validation left nothing, the fallback is the fields named directly in the formula.
        if (nestedAccessedFields == null) { // no mapping rule case
            return getReferencedFields();
        }
        if (nestedAccessedFields == null)
            return new DataField[0];

        return nestedAccessedFields;
    }

    public DataField[] getAccessedFields() {
        return accessedFields;
    }

    public void setAccessedFields(DataField[] accessedFields) {
        this.accessedFields = accessedFields;
    }

    public DataField[] getNestedAccessedFields() {
        return nestedAccessedFields;
    }

    public void setNestedAccessedFields(DataField[] nestedAccessedFields) {
        this.nestedAccessedFields = nestedAccessedFields;
    }

    public Object getFormulaType() {
        return formulaType;
    }

    public void setFormulaType(Object formulaType) {
        this.formulaType = formulaType;
    }
}
