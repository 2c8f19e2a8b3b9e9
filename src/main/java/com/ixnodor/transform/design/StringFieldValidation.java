/*
 * Holds string limits for one field, a maximum length and a set of allowed values, and converts
 * them into formula validation rules.
 */
package com.ixnodor.transform.design;

import java.util.List;

/**
 *  to hold String Type Specific validation
 *
 */
public class StringFieldValidation extends FieldValidation {

    private String[] validSet;
    private int maxLength;
    
    private static final long serialVersionUID = 6482421696757123446L;

    public StringFieldValidation(DataField fld) {
        super(fld);
    }

    public String[] getValidSet() {
        return validSet;
    }

    public void setValidSet(String[] validSet) {
        this.validSet = validSet;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public DesignerType getType() {
        return DataTypeConstants.DESIGNER_STRING_TYPE;
    }

    @Override
    protected void convertToNewFormat(List newValidations, ValidationRules validationRules) {
        // A maxLength of 0 (the default) or less adds no length rule; for field X with a maxLength
        // of 20 it adds "Length(X) <= 20".
        if (maxLength > 0) {
            String ruleStr = "Length(" + getField().getQualifiedName(true) + ") <= " + maxLength;
            FieldValidationRule rule = validationRules.createValidationRule(null, ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, getField());
            newValidations.add(rule);
        }
        // For allowed values A and B the loop builds "A", "B", and the rule reads In(X , "A",
        // "B"); each value is placed between double quotes as given.
        if (validSet != null && validSet.length > 0) {
            StringBuffer vals = new StringBuffer();
            for (int i = 0; i < validSet.length; i++) {
                if (i > 0) {
                    vals.append(", ");
                }
                vals.append("\"" + validSet[i] + "\"");
            }
            String ruleStr = "In(" + getField().getQualifiedName(true) + " , " + vals + ")";
            FieldValidationRule rule = validationRules.createValidationRule(null, ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, getField());
            newValidations.add(rule);
        }
    }

}
