/*
 * Restricts a character field to a fixed set of characters and can turn that set into a formula
 * validation rule.
 */
package com.ixnodor.transform.design;

import java.util.List;

public class CharFieldValidation extends FieldValidation {
    private char[] validSet;
    private static final long serialVersionUID = -4149014568537425395L;
    
    public CharFieldValidation(DataField fld) {
        super(fld);
    }
    public char[] getValidSet() {
        return validSet;
    }

    public void setValidSet(char[] validSet) {
        this.validSet = validSet;
    }
    
    public DesignerType getType() {
        return DataTypeConstants.DESIGNER_CHAR_TYPE;
    }
    
    /**
     * Builds In(<qualified field name> , ...) from the set, e.g. set {a, b} on field F gives In(F
     * , 'a', 'b'); a null or empty set adds no rule.
     */
    protected void convertToNewFormat(List newValidations, ValidationRules validationRules) {
        if (validSet != null && validSet.length > 0) {
            StringBuffer vals = new StringBuffer();
            for (int i = 0; i < validSet.length; i++) {
                if (i > 0) {
                    vals.append(", ");
                }
                vals.append("'").append(validSet[i]).append("'");
            }
            String ruleStr = "In(" + getField().getQualifiedName(true) + " , " + vals + ")";
            FieldValidationRule rule = validationRules.createValidationRule(null, ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, getField());
            newValidations.add(rule);
        }
    }

}
