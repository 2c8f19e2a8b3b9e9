package com.ixnodor.transform.design.swift.runtime;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.swift.SubFieldDef;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.SwiftFunctions;
import com.ixnodor.transform.util.log.Log;

import java.util.Date;

/**
 * SwiftSubFieldInfo contains information about a SwiftSubField.
 * 
 * "SubField" refers to a piece of data within a field of a Swift message.  The name
 * is the name that you give to the subfield, such as "Date" or "Quantity", and the value
 * is the contents of the field.
 * 
 * The "code description" is for subfields that represent codes. A subfield may also
 * carry a BIC value and a date/time format, which are used to interpret its value.
 */

public class SwiftSubFieldInfo {
	private String dateTimeFormat;

	protected static Log log = LogFactory.getRuntimeLog("swift");
    String name;
	SwiftSubField subField;
	String value;
	private String option;
	private String bicValue;
	private String codeDescription;
	
	public SwiftSubFieldInfo(String name, SwiftSubField subField, String subFieldValue, String option) {
		this.name = name;
		this.subField = subField;
		this.value = subFieldValue;
		this.option = option;
	}
	
	/**
	 * Option defaults to an empty string, not null.
	 */
	public SwiftSubFieldInfo(String name, SwiftSubField subField, String subFieldValue) {
		this(name, subField, subFieldValue, "");
	}

	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getFormat() {
		String format = "";
		if (subField != null) {
			SubFieldDef.OptionInfo optionInfo = subField.getSubFieldDef().getOptionInfo(option);
			if (optionInfo != null) {
				format = optionInfo.getFormat();
			}
		}
		return format;
	}
	
	void setBICValue( String bicValue) {
		this.bicValue = bicValue;
	}
	
	void setCodeDescription( String codeDescription) {
		this.codeDescription = codeDescription;
	}
	
	public String getCodeDescription() {
		return codeDescription;
	}
	/**
	 * True only after setCodeDescription was given a non-null description. isBICValue and
	 * isDateTimeField follow the same rule.
	 */
	public boolean isCode() {
		return codeDescription != null;
	}	
	
	public boolean isBICValue() {
		return bicValue!= null;
	}
	
	public String getBICValue() {
		return bicValue;
	}
	
	/**
	 * Without a subfield definition, a value is never treated as decimal.
	 */
	public boolean isDecimalField() {
		if ( subField != null) {
			return subField.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE);
		}
		return false;
	}
	
	/**
	 * Returns 0.0 for non-decimal subfields. A value such as "1234,56" parses to 1234.56. Empty or
	 * malformed text makes Double.parseDouble throw NumberFormatException.
	 */
	public double getDecimalValue() {
		double value = 0.0;
		
		if ( isDecimalField()) {
			// SWIFT uses a comma as the decimal separator
			String swiftValue = this.value.replace(',', '.');
			value = Double.parseDouble(swiftValue);
		}
		return value;
	}
	
	/**
	 * Non-decimal values come back unchanged. Decimal ones are normalised through
	 * Parsing.toString, so "12," is first read as 12.0.
	 */
	public String getDecimalValueString() {
		String decimalString = value;
		
		if ( isDecimalField()) {
			String swiftValue = this.value.replace(',', '.');
			double value = Double.parseDouble(swiftValue);
			decimalString = Parsing.toString(value);
		}
		return decimalString;
	}
	
	void setDateTimeFormat(String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}
	
	public boolean isDateTimeField() {
		return dateTimeFormat != null;
	}
	
	/**
	 * Null when no date/time format was set or the value does not parse; the parse error is
	 * swallowed.
	 */
	public Date getDateValue() {
		Date value = null;
		
		if ( dateTimeFormat != null) {
			try {
				value = SwiftFunctions.parseSwiftDate(this.value, dateTimeFormat);
			} catch (TransformRuntimeException e) {
				return null;
			}
		}
		
		return value;
	}
	
	/**
	 * Null in the same cases as getDateValue. A format such as "yyMMdd" is rendered with
	 * defaultDateFormat, and one such as "HHmm" with defaultTimeFormat.
	 */
	public String getDateValueString(String defaultDateFormat, String defaultTimeFormat) {
		String dateString = null;
		
		if ( dateTimeFormat != null) {
			try {
				Date date = SwiftFunctions.parseSwiftDate(this.value, dateTimeFormat);
				
				// formats starting with a year are dates, the rest are times
				if ( dateTimeFormat.startsWith("yy")) {
					dateString = Parsing.formatDate(date,defaultDateFormat);
				} else {
					dateString = Parsing.formatDate(date,defaultTimeFormat);
				}
			} catch (TransformRuntimeException e) {
				return null;
			}
		}
		
		return dateString;
	}
}
