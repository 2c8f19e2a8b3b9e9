package com.ixnodor.transform.design;

import java.util.List;

/**
 * The Double fields need to be validated for range and valid set of values.
 */
public class DoubleFieldValidation extends FieldValidation {

    private double validSet[];

    /**
     * Double.MIN_VALUE marks a bound as unset, and both bounds start unset. A real bound equal to
     * Double.MIN_VALUE is therefore treated as unset.
     */
    private double low = Double.MIN_VALUE;

    private double high = Double.MIN_VALUE;

    private static final long serialVersionUID = -713689845263219172L;

    /**
     * Ctor.
     * @param fld DataField.
     */
    public DoubleFieldValidation(DataField fld) {
        super(fld);
    }

    /**
     * Return the validSet.
     * @return double.
     */
    public double[] getValidSet() {
        return validSet;
    }

    /**
     * Set the valid set.
     * @param validSet the double array.
     */
    public void setValidSet(double validSet[]) {
        // The array is kept as given, not copied.
        this.validSet = validSet;
    }

    /**
     * Return true if a range of values has been setup.
     * @return boolean.
     */
    public boolean hasRange() {
        // A range exists when either bound is set.
        if (low == Double.MIN_VALUE && high == Double.MIN_VALUE)
            return false;
        return true;
    }

    /**
     * Set the valid range.
     * @param l double.
     * @param h double.
     */
    public void setRange(double l, double h) {
        low = l;
        high = h;
    }

    /**
     * Return low range.
     * @return double.
     */
    public double getLow(){
        return low;
    }
    
    /**
     * Return high range.
     * @return double.
     */
    public double getHigh(){
        return high;
    }
    
    /**
     * Return type.
     * @return DesignerType.
     */
    public DesignerType getType() {
        return DataTypeConstants.DESIGNER_DOUBLE_TYPE;
    }

    
    
	@Override
	protected void convertToNewFormat(List newValidations, ValidationRules validationRules) {
		// For example, low 1.5 and high 9.0 give "F >= 1.5 && F <= 9.0", where F is the qualified
		// field name. An unset bound is left out of the formula.
		if(hasRange() ){
			StringBuffer formula = new StringBuffer();
			if( low != Double.MIN_VALUE ){
				formula.append(getField().getQualifiedName(true) + " >= " + low);
			}
			if( high != Double.MIN_VALUE ){
				if( formula.length() > 0 ){
					formula.append(" && ");
				}
				formula.append(getField().getQualifiedName(true) + " <= " + high);
			}
			
			FieldValidationRule rule = validationRules.createValidationRule(null, formula.toString(), FieldValidationRule.FORMULA_RULE_TYPE,  getField());
			newValidations.add(rule);
		}
		
		// A null or empty set adds no rule. Otherwise all values go into one rule, e.g. "In(F ,
		// 1.0, 2.5)".
		if( validSet != null && validSet.length > 0 ){
			StringBuffer vals = new StringBuffer();
			for(int i=0; i < validSet.length ; i++){
				if( i > 0 ){
					vals.append(", ");
				}
				vals.append(validSet[i]);
			}
			//use IN function
			String ruleStr = "In("+getField().getQualifiedName(true)+" , " + vals+")";
			//one rule for all the values
			FieldValidationRule rule = validationRules.createValidationRule(null, ruleStr, FieldValidationRule.FORMULA_RULE_TYPE,  getField());
			newValidations.add(rule);
		}
		
	}
}
