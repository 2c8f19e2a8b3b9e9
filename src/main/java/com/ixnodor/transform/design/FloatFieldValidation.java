/*
 * Older float validation for one field, holding an optional low/high range and an optional set of
 * allowed values. Float.MIN_VALUE serves as the marker for an unset bound. convertToNewFormat
 * turns these settings into formula rules built by the given ValidationRules.
 */
package com.ixnodor.transform.design;

import java.util.List;

public class FloatFieldValidation extends FieldValidation {

	public FloatFieldValidation( DataField fld ) {
		super( fld );
		this.low = Float.MIN_VALUE;
	}

	public float[] getValidSet() {
		return validSet;
	}

	public void setValidSet( float[] validSet ) {
		this.validSet = validSet;
	}

	/**
	 * Returns false only when both bounds still hold the Float.MIN_VALUE marker. Setting either
	 * bound makes the range count.
	 */
	public boolean hasRange() {
		if( low == Float.MIN_VALUE && high == Float.MIN_VALUE)
			return false;
		return true;
	}	

	public void setRange(float low, float high) {
		this.low = low;
		this.high = high;
	}

	public float getLow() {
		return low;
	}

	public float getHigh() {
		return high;
	}
	
	public DesignerType getType() {
		return DataTypeConstants.DESIGNER_FLOAT_TYPE;
	}

	/**
	 * Emits at most two rules: one for the range and one for the allowed set. For low 1.5 with
	 * high unset, the range formula is "q >= 1.5f", where q is the field's qualified name. A set
	 * {1.0, 2.5} gives "In(q , 1.0f, 2.5f)". A null or empty set adds no rule.
	 */
	protected void convertToNewFormat( List newValidations, ValidationRules validationRules ) {
		if( hasRange() ) {
			StringBuffer formula = new StringBuffer();
			if( low != Float.MIN_VALUE ) {
				formula.append( getField().getQualifiedName( true ) + " >= " + low + "f" );
			}
			if( high != Float.MIN_VALUE ) {
				if( formula.length() > 0 )
					formula.append( " && " );
				formula.append( getField().getQualifiedName( true ) + " <= " + high + "f" );
			}
			FieldValidationRule rule = validationRules.createValidationRule( null , formula.toString(), FieldValidationRule.FORMULA_RULE_TYPE, getField() );
			newValidations.add( rule );
		}
		if( validSet != null ) {
			if( validSet.length > 0 ) {
				StringBuffer vals = new StringBuffer();
				for (int i=0; i< validSet.length; i++) {
					if( i>0 )
						vals.append( ", " );
					vals.append(validSet[i] + "f" );
				}
				String ruleStr = "In(" + getField().getQualifiedName( true ) + " , " + vals + ")";
				FieldValidationRule rule = validationRules.createValidationRule( null , ruleStr , FieldValidationRule.FORMULA_RULE_TYPE, getField() );
				newValidations.add( rule );
			}
		}
	}	
	
	private float[] validSet;	
	private float low;
	private float high = Float.MIN_VALUE;
	private static final long serialVersionUID = 6182263743281933006L;

}
