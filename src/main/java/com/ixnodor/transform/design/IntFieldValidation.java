/*
 * Holds integer constraints on a field, an optional inclusive range and an optional set of allowed
 * values, and converts them into formula validation rules. Integer.MIN_VALUE serves as the "no
 * bound" marker for each end of the range.
 */
package com.ixnodor.transform.design;

import java.util.List;

public class IntFieldValidation extends FieldValidation {
    private int[] validSet;
    private int low;
    /**
     * Integer.MIN_VALUE means no upper bound; low gets the same marker in the constructor.
     */
    private int high = Integer.MIN_VALUE;

    private static final long serialVersionUID = -5637100936046817415L;

    public IntFieldValidation(DataField fld) {
        super(fld);
        low = Integer.MIN_VALUE;
    }

    public int[] getValidSet() {
        return validSet;
    }

    public void setValidSet(int[] validSet) {
        this.validSet = validSet;
    }

    /**
     * A range exists when at least one bound differs from Integer.MIN_VALUE, so a bound of exactly
     * Integer.MIN_VALUE cannot be expressed.
     */
    public boolean hasRange() {
        if (low == Integer.MIN_VALUE && high == Integer.MIN_VALUE) {
            return false;
        }
        return true;
    }

    public void setRange(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    @Override
    public DesignerType getType() {
        return DataTypeConstants.DESIGNER_INT_TYPE;
    }

    @Override
    protected void convertToNewFormat(List newValidations, ValidationRules validationRules) {
        // With low 1 and high 10 on field f this builds "f >= 1 && f <= 10"; with only high set it
        // builds just "f <= 10".
        if (hasRange()) {
            StringBuffer formula = new StringBuffer();
            if (low != Integer.MIN_VALUE) {
                formula.append(getField().getQualifiedName(true) + " >= " + low);
            }
            if (high != Integer.MIN_VALUE) {
                if (formula.length() > 0) {
                    formula.append(" && ");
                }
                formula.append(getField().getQualifiedName(true) + " <= " + high);
            }
            FieldValidationRule fvr =  validationRules.createValidationRule(null, formula.toString(), FieldValidationRule.FORMULA_RULE_TYPE, getField());
            newValidations.add(fvr);
        }
        // An empty or null set adds no rule; the set {1, 2} on field f yields "In(f , 1, 2)".
        if (validSet != null && validSet.length > 0) {
            StringBuffer vals = new StringBuffer();
            for (int i = 0; i < validSet.length; i++) {
                if (i > 0) {
                    vals.append(", ");
                }
                vals.append(validSet[i]);
            }
            String ruleStr = "In(" + getField().getQualifiedName(true) + " , " + vals + ")";
            FieldValidationRule fvr =  validationRules.createValidationRule(null, ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, getField());
            newValidations.add(fvr);
        }
    }

}
