/*
 * Holds a long field's optional range and allowed-value set and converts them into formula
 * validation rules for ValidationRules.
 */
package com.ixnodor.transform.design;

import java.util.List;

public class LongFieldValidation extends FieldValidation {

	public LongFieldValidation(DataField fld) {
		super(fld);
		// Set here because a field left at its default of 0 would count as a set bound; as a
		// result, a bound of exactly Long.MIN_VALUE can't be expressed.
		low = Long.MIN_VALUE;
	}

	private long[] validSet;

	public long[] getValidSet() {
		return validSet;
	}

	public void setValidSet(long[] validSet) {
		this.validSet = validSet;
	}

	// Long.MIN_VALUE marks an unset bound
	private long low;
	private long high = Long.MIN_VALUE;
	
	public boolean hasRange() {
		if ((low == Long.MIN_VALUE) && (high == Long.MIN_VALUE)) {
			return false;
		}
		return true;
	}
	
	public void setRange(long low, long high) {
		this.low = low;
		this.high = high;
	}
	
	public long getLow() {
		return low;
	}

	public long getHigh() {
		return high;
	}

	
	private static final long serialVersionUID = -5637100136046817415L;

	public DesignerType getType() {
		return DataTypeConstants.DESIGNER_LONG_TYPE;
	}
	
	/**
	 * Adds up to two rules. Example with field F: low 1 and high 10 give "F >= 1l && F <= 10l",
	 * and only high 10 gives "F <= 10l". A valid set {3, 5} gives "In(F , 3l, 5l)". A null or
	 * empty set adds nothing.
	 */
	protected void convertToNewFormat(List newValidations, ValidationRules validationRules) {
		if (hasRange()) {
			StringBuffer formula = new StringBuffer();
			if (low != Long.MIN_VALUE) {
				formula.append(getField().getQualifiedName(true) + " >= " + low + "l");
			}
			if (high != Long.MIN_VALUE) {
				if (formula.length() > 0) formula.append(" && ");
				formula.append(getField().getQualifiedName(true) + " <= " + high + "l");
			}
			FieldValidationRule rule = validationRules.createValidationRule(null, formula.toString(), FieldValidationRule.FORMULA_RULE_TYPE, getField());
			newValidations.add(rule);
		}
		if ((validSet != null) && (validSet.length > 0)) {
			StringBuffer vals = new StringBuffer();
			for (int i = 0; i < validSet.length; i++) {
				if (i > 0) vals.append(", ");
				vals.append(validSet[i] + "l");
			}
			String ruleStr = "In(" + getField().getQualifiedName(true) + " , " + vals + ")";
			FieldValidationRule rule = validationRules.createValidationRule(null, ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, getField());
			newValidations.add(rule);
		}
	}

}
