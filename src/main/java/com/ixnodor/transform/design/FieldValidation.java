/*
 * Base for a field's validation settings: a custom class name, a formula, and the type defined by
 * each subclass. convertToNewFormat turns these settings into FieldValidationRule objects, and
 * subclasses add their own rules through the protected hook.
 */
package com.ixnodor.transform.design;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public abstract class FieldValidation implements Serializable {

    protected String customClass;
    protected String formula;

    private DataField fld;

    private static final long serialVersionUID = 267674087927362004L;

    public FieldValidation(DataField fld) {
        this.fld = fld;
    }


    public DataField getField() {
        return fld;
    }

    public void setField(DataField fld) {
        this.fld = fld;
    }


    public String getFormula() {
        return formula;
    }


    /**
     * Trims the input and stores null for null or blank input, so a formula that is set is never
     * empty.
     */
    public void setFormula(String formula) {
        if (formula != null) {
            this.formula = formula.trim();
            if (this.formula.length() == 0) {
                this.formula = null;
            }
        } else {
            this.formula = null;
        }
    }

    public String getCustomValidationClass() {
        return customClass;
    }

    public void setCustomValidationClass(String customClass) {
        this.customClass = customClass;
    }


    public abstract DesignerType getType();

    /**
     * Splits on commas and trims each token; str must not be null. For example, "a, b" gives ["a",
     * "b"], and "" gives an empty list.
     */
    public static List tokenizeSet(String str) {
        List validsetVec = new ArrayList();
        if (!str.equals("")) {
            StringTokenizer stok = new StringTokenizer(str, ",");
            while (stok.hasMoreTokens()) {
                String token = stok.nextToken().trim();
                validsetVec.add(token);
            }
            return validsetVec;
        } else {
            return validsetVec;
        }
    }

    /**
     * Final, so the order is fixed: the custom class rule first, then the formula rule, each only
     * when non-empty, then whatever the subclass hook adds.
     */
    public final List convertToNewFormat(ValidationRules validationRules) {
        // Converts the custom class and formula settings into FieldValidationRule objects.
        List newValidations = new ArrayList();

        String customClass = getCustomValidationClass();
        if (customClass != null && customClass.length() > 0) {
            FieldValidationRule rule = validationRules.createValidationRule(null,
                    customClass, FieldValidationRule.CUSTOM_CLASS_RULE_TYPE, fld);
            newValidations.add(rule);
        }

        String formula = getFormula();
        if (formula != null && formula.length() > 0) {
            FieldValidationRule rule = validationRules.createValidationRule(null,
                    formula, FieldValidationRule.FORMULA_RULE_TYPE, fld);
            newValidations.add(rule);
        }

        convertToNewFormat(newValidations, validationRules);

        return newValidations;
    }

    /**
     * Does nothing here; subclasses append rules for their own settings to newValidations.
     */
    protected void convertToNewFormat(List newValidations, ValidationRules validationRules) {
    }
}
