/*
 * Holds the settings for a decimal number written as text: which decimal point character is used,
 * an optional digit format such as "5.2" or "(1-5).2", and whether exponent notation is allowed.
 * These sit on top of the sign setting from the numeric superclass. merge, copyFrom and diff each
 * run the superclass step first and then handle these fields. validate checks the format only when
 * one is present, parsing it through FormatInfo and comparing the resulting widths with the
 * field's fixed length.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;

public class ASCIIEncodingDecimalOption extends ASCIIEncodingNumericOption implements Cloneable, Serializable {

	/**
	 * Property names that label validation errors and diff entries.
	 */
	public static final String DECIMAL_POINT_OPTION = "Decimal Point";
	public static final String FORMAT = "Format";
	public static final String EXP_REP = "Exp Rep";

	/**
	 * These alias the DecimalPointOption values so that this class and its callers can compare
	 * them with ==.
	 */
	public static final DecimalPointOption DEFAULT_DECIMAL_POINT_OPTION = DecimalPointOption.DEFAULT_DECIMAL_POINT_OPTION;
	public static final DecimalPointOption DOT_DECIMAL_POINT = DecimalPointOption.DOT_DECIMAL_POINT;
	public static final DecimalPointOption NO_DECIMAL_POINT = DecimalPointOption.NO_DECIMAL_POINT;
	public static final DecimalPointOption COMMA_DECIMAL_POINT = DecimalPointOption.COMMA_DECIMAL_POINT;

	private DecimalPointOption decimalPointOption;
	/**
	 * An empty string means no format is set; hasFormat, hasOptions and validate all test for
	 * this.
	 */
	private String format = "";
	private boolean allowExpRepresentation;
	private TrimOption trimOption = TRIM_BOTH_ENDS;

	public ASCIIEncodingDecimalOption() {
		decimalPointOption = DEFAULT_DECIMAL_POINT_OPTION;
	}

	/**
	 * Returns true when the superclass reports options, which means a sign is set. Otherwise it
	 * returns false only for a dot decimal point with no format and no exponent, so the default
	 * decimal point alone still counts as an option.
	 */
	public boolean hasOptions() {
		if (super.hasOptions()) {
			// true
		} else if (decimalPointOption == DOT_DECIMAL_POINT && ! StringUtils.isNotEmpty(format) && ! allowExpRepresentation) {
			return false;
		}
        return true;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

	public boolean isAllowExpRepresentation() {
		return allowExpRepresentation;
	}

	public void setAllowExpRepresentation(boolean allowExpRepresentation) {
		this.allowExpRepresentation = allowExpRepresentation;
	}

	public void setDecimalPointOption(DecimalPointOption decimalPointOption) {
		this.decimalPointOption = decimalPointOption;
	}

	public DecimalPointOption getDecimalPointOption() {
		return decimalPointOption;
	}

	public void setTrimOption(TrimOption trimOption) {
		this.trimOption = trimOption;
	}

	/**
	 * The default trim is returned unchanged. Any other trim becomes DO_NOT_TRIM when there is no
	 * decimal point or a format is set. For example, TRIM_BOTH_ENDS with format "5.2" yields
	 * DO_NOT_TRIM.
	 */
	public TrimOption getTrimOption() {
		if (trimOption == DEFAULT_TRIM_OPTION) {
			//the default trim option is returned as is.
		} else if (decimalPointOption == NO_DECIMAL_POINT ) {
			return DO_NOT_TRIM;
		} else if (hasFormat()) {
			return DO_NOT_TRIM;
		}
		return trimOption;
	}

	/**
	 * Copies the decimal point and the format, but only when the source is also a decimal option.
	 */
	public void copyFrom(EncodingOption oldFieldOption, DesignerType type) {
		super.copyFrom(oldFieldOption, type);
		if (oldFieldOption instanceof ASCIIEncodingDecimalOption) {
			ASCIIEncodingDecimalOption oldDecimalFieldOption = (ASCIIEncodingDecimalOption) oldFieldOption;
			setDecimalPointOption(oldDecimalFieldOption.getDecimalPointOption());
			setFormat(oldDecimalFieldOption.getFormat());
		}

	}

	/**
	 * The cast throws ClassCastException for any other option type. The decimal point and trim
	 * fill in from toMergeWith only while they are still default; the trim comes through its
	 * derived getter. Format and exponent are always taken from this object.
	 */
	public EncodingOption merge(EncodingOption toMerge) {
		ASCIIEncodingDecimalOption toMergeWith = (ASCIIEncodingDecimalOption) toMerge;
		ASCIIEncodingDecimalOption toRet = (ASCIIEncodingDecimalOption) super.merge(toMergeWith);
		if (toRet.decimalPointOption == DEFAULT_DECIMAL_POINT_OPTION) {
			toRet.decimalPointOption = toMergeWith.getDecimalPointOption();
		}
		if (toRet.trimOption == DEFAULT_TRIM_OPTION) {
			toRet.trimOption = toMergeWith.getTrimOption();
		}
		toRet.setFormat(getFormat());
		toRet.setAllowExpRepresentation(isAllowExpRepresentation());
		return toRet;
	}

	public String toString() {
		StringBuffer toRetBuffer = new StringBuffer();
		toRetBuffer.append("Decimal Option " + super.toString()).append("\n");
		toRetBuffer.append("Decimal Option DecimalPoint " + getDecimalPointOption()).append("\n");
		toRetBuffer.append("Decimal Option format " + getFormat()).append("\n");
		toRetBuffer.append("Decimal Option isAllowExpRepresentation " + isAllowExpRepresentation());
		return toRetBuffer.toString();
	}

	/**
	 * With no decimal point, the digit split can only come from the format, so the format is
	 * mandatory (UNV160). An empty format is accepted in every other case. Each check reports its
	 * error and stops.
	 */
	public void validate(UniversalDataField field,ValidationMessageListener listener) {
		String format = getFormat();
		boolean formatMandatory = getDecimalPointOption() == DecimalPointOption.NO_DECIMAL_POINT;
		if (formatMandatory && StringUtils.isEmpty(format)) {
			listener.validationErrorFormatted("UNV160",field.getName(),field,FORMAT);
			return;
		} else if (! formatMandatory && StringUtils.isEmpty(format)) {
			//Valid condition
			return;
		}
		// This is reached only with a non-empty format.
		if (decimalPointOption == NO_DECIMAL_POINT && allowExpRepresentation) {
			listener.validationErrorFormatted("UNV161",field.getName(),field,EXP_REP);
			return;
		}
		validateFormat(format,field,listener);
	}

	/**
	 * Parsed digit limits of a format "n.m" or "a-b.c-d". Either side may be wrapped in
	 * parentheses, and "*" keeps the default of 0 for a minimum or -1 (unbounded) for a maximum.
	 */
	public static class FormatInfo {
		int minNumberDigits = 0;
		int maxNumberDigits = -1;
		int minDecimalDigits = 0;
		int maxDecimalDigits = -1;
		private String format;
		private DecimalPointOption decimalPointOption;

		FormatInfo(String format,DecimalPointOption decimalPointOption)
			throws NumberFormatException {
			this.format = format;
			this.decimalPointOption = decimalPointOption;
			// A dot is required even when the field has NO_DECIMAL_POINT, because it separates the
			// integer limits from the decimal limits.
			int dotIndex = format.indexOf('.');
			if ( dotIndex == -1) {
				throw new NumberFormatException("Format should be of the form n.m or n-n.m-m");
			}
			String numberPartStr = format.substring(0, dotIndex);
			numberPartStr = removeBrace(numberPartStr);
			String decimalPartStr = format.substring(dotIndex + 1);
			decimalPartStr = removeBrace(decimalPartStr);
			// For "(3-5).2" the integer part "3-5" gives min 3 and max 5, while the decimal part
			// "2" has no dash, so min and max are both 2.
			int rangeIndex = numberPartStr.indexOf('-');
			if (rangeIndex != -1) {
				minNumberDigits = toNumberInt(numberPartStr.substring(0,rangeIndex),0);
				maxNumberDigits = toNumberInt(numberPartStr.substring(rangeIndex + 1),-1);
			} else {
				minNumberDigits = toNumberInt(numberPartStr,0);
				maxNumberDigits = toNumberInt(numberPartStr,-1);
			}
			rangeIndex = decimalPartStr.indexOf('-');
			if (rangeIndex != -1) {
				minDecimalDigits = toNumberInt(decimalPartStr.substring(0,rangeIndex),0);
				maxDecimalDigits = toNumberInt(decimalPartStr.substring(rangeIndex + 1),-1);
			} else {
				minDecimalDigits = toNumberInt(decimalPartStr,0);
				maxDecimalDigits = toNumberInt(decimalPartStr,-1);
			}
		}
		public DecimalPointOption getDecimalPointOption() {
			return decimalPointOption;
		}
		public String getFormat() {
			return format;
		}
		/**
		 * Strips one pair of enclosing parentheses after trimming, for example "(3-5)" becomes
		 * "3-5".
		 */
		private String removeBrace(String numberPartStr) {
			numberPartStr = numberPartStr.trim();
			if (numberPartStr.startsWith("(") && numberPartStr.endsWith(")")) {
				return numberPartStr.substring(1,numberPartStr.length() - 1);
			}
			return numberPartStr;
		}

		/**
		 * Any text other than "*" or an integer makes Integer.parseInt throw
		 * NumberFormatException, which validateFormat reports as UNV162.
		 */
		private int toNumberInt(String str,int defaultValue) {
			str = str.trim();
			if (str.equals("*")) {
				return defaultValue;
			}
			return Integer.parseInt(str);
		}
		public int getMinNumberDigits() {
			return minNumberDigits;
		}
		public int getMaxNumberDigits() {
			return maxNumberDigits;
		}
		public int getMinDecimalDigits() {
			return minDecimalDigits;
		}
		public int getMaxDecimalDigits() {
			return maxDecimalDigits;
		}
		/**
		 * Adds one character for the separator unless there is no decimal point. "5.2" with a dot
		 * gives 5+2+1 = 8; with NO_DECIMAL_POINT it gives 7.
		 */
		public int getMaxTotalWidth() {
			int maxFormatWidth = maxNumberDigits + maxDecimalDigits;
			if (decimalPointOption != NO_DECIMAL_POINT) {
				maxFormatWidth++; //dot or comma
			}
			return maxFormatWidth;
		}
		public int getMinTotalWidth() {
			int minFormatWidth = minNumberDigits + minDecimalDigits;
			if (decimalPointOption != NO_DECIMAL_POINT) {
				minFormatWidth++; //dot or comma
			}
			return minFormatWidth;
		}

	}

	/**
	 * Parses on every call. A format without a dot or with bad numbers throws
	 * NumberFormatException to the caller.
	 */
	public FormatInfo getDecimalFormatInfo() {
		return new FormatInfo(getFormat(),getDecimalPointOption());
	}

	//MTODO the validation is not coded to the comma decimal point option.
	private FormatInfo validateFormat(String format,UniversalDataField field,ValidationMessageListener listener) {
		try {
			FormatInfo formatInfo = new FormatInfo(format,getDecimalPointOption());
			//Case: no decimal point with variable digit ranges
			if (formatInfo.getDecimalPointOption() == NO_DECIMAL_POINT && formatInfo.getMinDecimalDigits() != formatInfo.getMaxDecimalDigits()
					&& formatInfo.getMinNumberDigits() != formatInfo.getMaxNumberDigits()) {
				listener.validationErrorFormatted("UNV167", field.getName(),formatInfo.getFormat(),field,FORMAT);
			}
			//Reject min digits > max digits
			if ((formatInfo.getMaxDecimalDigits() != -1 && formatInfo.getMinDecimalDigits() > formatInfo.getMaxDecimalDigits())
					|| (formatInfo.getMaxNumberDigits() != -1 && formatInfo.getMinNumberDigits() > formatInfo.getMaxNumberDigits())) {
				listener.validationErrorFormatted("UNV169", field.getName(),formatInfo.getFormat(),field,FORMAT);
			}
			//Validate with field length.
			validateWidth(formatInfo,field,listener);
			return formatInfo;
		} catch(NumberFormatException e) {
			//TODO this might have to broken down into differnet cases.
			listener.validationErrorFormatted("UNV162", field.getName(),format,field,FORMAT);
			return null;
		}
	}

	/**
	 * Only fixed-length fields are checked. The length must equal either the minimum or the
	 * maximum width plus the sign width. For "5.2" with a dot and a separate sign, the length must
	 * be 9.
	 */
	private void validateWidth(FormatInfo formatInfo,UniversalDataField field,ValidationMessageListener listener) {
		FieldTypeOption fieldTypeOption = field.getFieldTypeOption();
		int signWidth = getSeparateSignWidth(sign);
		if (fieldTypeOption.isFixedLength()) {
			int length = fieldTypeOption.getLength();
			if (formatInfo.getMaxTotalWidth() + signWidth != length && formatInfo.getMinTotalWidth() + signWidth != length ) {
				listener.validationErrorFormatted("UNV166",field.getName(),format,field,FORMAT);
			}
		}
	}

	/**
	 * A separate leading or trailing sign takes one extra character; any other sign, including
	 * null, adds none.
	 */
	private int getSeparateSignWidth(Sign sign) {
		if (sign == Sign.SEPARATE_LEADING || sign == Sign.SEPARATE_TRAILING) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * This expects a plain "n.m" format. Ranges, parentheses or "*" make parseInt throw
	 * NumberFormatException, and a missing dot makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public int getIntegerPartDigits() {
		int decimalIndex = format.indexOf(".");
		String integerPart = format.substring(0, decimalIndex);
		return Integer.parseInt(integerPart);
	}

	/**
	 * With no dot, indexOf returns -1, so the whole format is parsed; "7" gives 7.
	 */
	public int getDecimalPartDigits() {
		int decimalIndex = format.indexOf(".");
		String decimalPart = format.substring(decimalIndex + 1);
		return Integer.parseInt(decimalPart);
	}

	public boolean hasFormat() {
		return StringUtils.isNotEmpty(format);
	}

	/**
	 * Gives the label used in diffs. Null or any other value throws IllegalArgumentException.
	 */
	public static String getDecimalPointOptionText(DecimalPointOption decimalPointOption) {
		if (decimalPointOption == DEFAULT_DECIMAL_POINT_OPTION) {
			return "Default";
		} else if (decimalPointOption == DOT_DECIMAL_POINT) {
			return "Dot";
		} else if (decimalPointOption == NO_DECIMAL_POINT) {
			return "None";
		} else if (decimalPointOption == COMMA_DECIMAL_POINT) {
			return "Comma";
		} else {
			throw new IllegalArgumentException();
		}
	}

	public void diff(EncodingOption other, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
		super.diff(other,location1,location2,propertySuffix,listener);
		ASCIIEncodingDecimalOption otherOption = (ASCIIEncodingDecimalOption) other;
		// The decimal points are compared by their labels, and the formats are compared only when
		// at least one side has a format.
		DiffHelper.diffString(getDecimalPointOptionText(getDecimalPointOption()),
				 getDecimalPointOptionText(otherOption.getDecimalPointOption()),location1,location2,DECIMAL_POINT_OPTION + propertySuffix,listener,false);
		if (hasFormat() || otherOption.hasFormat()) {
			DiffHelper.diffString(getFormat(),otherOption.getFormat(),location1,location2,FORMAT + propertySuffix,listener,false);
		}
		DiffHelper.diffBoolean(isAllowExpRepresentation(),otherOption.isAllowExpRepresentation(),location1,location2,EXP_REP,listener);
	}

	private static final long serialVersionUID = 3315504951617530253L;

}
