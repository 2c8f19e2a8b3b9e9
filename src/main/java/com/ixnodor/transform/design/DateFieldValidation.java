/*
 * Holds date rules for one field: an optional set of allowed dates and an optional low/high range.
 * It reports the designer date-time type.
 */
package com.ixnodor.transform.design;

import java.util.Date;

public class DateFieldValidation extends FieldValidation {

	public DateFieldValidation(DataField fld) {
		super(fld);
		low = null;
	}

	public Date[] getValidSet() {
		return validSet;
	}

	public void setValidSet(Date[] validSet) {
		this.validSet = validSet;
	}

	public boolean hasRange() {
		// Either bound alone counts as a range, so low set with high null still returns true.
		if (low == null && high == null)
			return false;
		else
			return true;
	}

	public void setRange(Date low, Date high) {
		this.low = low;
		this.high = high;
	}

	public Date getLow() {
		return low;
	}

	public Date getHigh() {
		return high;
	}
	
	public DesignerType getType() {
		return DataTypeConstants.DESIGNER_DATE_TIME_TYPE;
	}

	private Date[] validSet;

	private Date low;

	private Date high = null;

	private static final long serialVersionUID = 267674087927362000L;

}
