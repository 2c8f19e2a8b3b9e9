package com.ixnodor.transform.design.universal.encoding.zoneddecimal;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

/**
 * encoding option for zoned decimal type
 */
public class ZonedDecimalEncodingOption extends EncodingOption {

	/** Digits Format */
	public static final String DIGITS_FORMAT = "Digits/Format";

	@Override
	public EncodingType getType() {
		return ZONED_DECIMAL_ENCODING;
	}

	@Override
	public EncodingOption merge(EncodingOption toMergeWith) {
		// Throws ClassCastException unless toMergeWith is a ZonedDecimalEncodingOption.
		ZonedDecimalEncodingOption toMerge = (ZonedDecimalEncodingOption) toMergeWith;
		ZonedDecimalEncodingOption toRet = (ZonedDecimalEncodingOption) clone();
		// Only the charset is taken from toMerge, and only when this one has none. decimalFormat
		// and unsigned always come from this option's clone, even when the format is null.
		if (toRet.zonedDecimalCharset == null) {
			toRet.zonedDecimalCharset = toMerge.getZonedDecimalCharset();
		}
		return toRet;
	}

	/**
	 * Getter for decimal format
	 * 
	 * @return decimal format as string
	 */
	public String getDecimalFormat() {
		return decimalFormat;
	}

	/**
	 * Setter for decimal format
	 * 
	 * @param decimalFormat
	 *            decimal format of this encoding option
	 */
	public void setDecimalFormat(String decimalFormat) {
		this.decimalFormat = decimalFormat;
	}

	/**
	 * Getter for number of integral digits
	 * 
	 * @return number of integral digits
	 */
	public int getIntegralDigits() {
		// decimalFormat must be non-null and numeric. Otherwise this throws NullPointerException
		// or NumberFormatException. Example: "7.2" gives 7.
		return getIntegralDigits(decimalFormat);
	}

	/**
	 * Getter for number of decimal digits
	 * 
	 * @return number of decimal digits
	 */
	public int getDecimalDigits() {
		// Example: "7.2" gives 2 and "7" gives 0. "7." throws NumberFormatException, because the
		// part after the dot is empty.
		return getDecimalDigits(decimalFormat);
	}

	/**
	 * Flag to indicate unsigned
	 * 
	 * @return flag to indicate unsigned
	 */
	public boolean isUnsigned() {
		return unsigned;
	}

	/**
	 * Setter for flag to indicate unsigned
	 * 
	 * @param b
	 *            unsigned flag
	 */
	public void setUnsigned(boolean b) {
		unsigned = b;
	}

	/**
	 * Getter for charset
	 * 
	 * @return zoned decimal charset
	 */
	public ZonedDecimalCharset getZonedDecimalCharset() {
		return zonedDecimalCharset;
	}

	/**
	 * Setter for charset of this encoding option
	 * 
	 * @param zonedDecimalCharset
	 *            zoned decimal charset
	 */
	public void setZonedDecimalCharset(ZonedDecimalCharset zonedDecimalCharset) {
		this.zonedDecimalCharset = zonedDecimalCharset;
	}

	/** decimal format */
	private String decimalFormat;

	/** unsigned */
	private boolean unsigned;

	/** charset */
	ZonedDecimalCharset zonedDecimalCharset;

	/**
	 * Get integral part of decimal format
	 * 
	 * @param decimalFormat
	 *            decimal format as string
	 * @return integral part
	 */
	private static int getIntegralDigits(String decimalFormat) {
		int integralPart = 0;
		// The format holds digit counts as "<integral>.<decimal>"; only the text before the first
		// dot is parsed here.
		int dotIndex = decimalFormat.indexOf(".");
		if (dotIndex != -1) {
			String intPartStr = decimalFormat.substring(0, dotIndex);
			String decimalFormati = decimalFormat.substring(dotIndex + 1);
			integralPart = Integer.parseInt(intPartStr);
		} else {
			integralPart = Integer.parseInt(decimalFormat);
		}

		return integralPart;
	}

	/**
	 * Get decimal part of decimal format
	 * 
	 * @param decimalFormat
	 *            decimal format as string
	 * @return decimal part
	 */
	private static int getDecimalDigits(String decimalFormat) {
		int decimalPart = 0;
		int dotIndex = decimalFormat.indexOf(".");
		if (dotIndex != -1) {
			String intPartStr = decimalFormat.substring(0, dotIndex);
			String decimalPartStr = decimalFormat.substring(dotIndex + 1);
			decimalPart = Integer.parseInt(decimalPartStr);
		}

		return decimalPart;
	}

	/**
	 * Getter for length
	 * 
	 * @return length
	 */
	private int getLength() {
		// Total digit count. Example: "7.2" gives 9 and "5" gives 5.
		int dotIndex = decimalFormat.indexOf(".");
		if (dotIndex == -1)
			return getIntegralDigits();
		return (getIntegralDigits() + getDecimalDigits());
	}

	/**
	 * Create a new encoding object
	 * 
	 * @param type
	 *            designer type
	 * @return zoned decimal encoding option object
	 */
	public static ZonedDecimalEncodingOption createEncodingOption(DesignerType type) {
		// The type is ignored. The new option has a null format and a null charset, so merge can
		// fill the charset later.
		ZonedDecimalEncodingOption zoned = new ZonedDecimalEncodingOption();
		return zoned;
	}

	/**
	 * Check if specified type and encoding are valid
	 * 
	 * @param type
	 *            designer type
	 * @param encodingOption
	 *            encoding option
	 * @return <code>true</code> if specified type and encoding are valid else <code>false</code>
	 */
	public static boolean isValidEncoding(DesignerType type, EncodingOption encodingOption) {
		// This type list must match ZonedDecimalEncodingType.supportsType, or a type could be
		// supported yet rejected as invalid.
		if (!(type.equals(DataTypeConstants.DESIGNER_INT_TYPE) || type.equals(DataTypeConstants.DESIGNER_LONG_TYPE) || type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE) || type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)
				|| type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE) || type.equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE) || type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)))
			return false;

		// Exact class comparison, so subclasses of this option are not accepted.
		if (encodingOption.getClass() == ZonedDecimalEncodingOption.class)
			return true;

		return false;
	}

	@Override
	public void validate(UniversalDataField field, ValidationMessageListener listener) {
		FieldTypeOption fieldTypeOption = field.getFieldTypeOption();

		// Stop on a missing format, because every later check parses decimalFormat and would throw
		// on null or "".
		if (decimalFormat == null || decimalFormat.equals("")) {
			listener.validationErrorFormatted("UNV170", field.getName(), field, DIGITS_FORMAT);
			return;
		}

		// Fields that are not fixed length only get the emptiness check above; their format is
		// never parsed.
		if (fieldTypeOption.isFixedLength() == true) {
			int length = fieldTypeOption.getLength();
			DesignerType type = field.getType();
			if (type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
				// Each type caps the total digits: FLOAT 7, DOUBLE 15 and SCALED_DECIMAL 18, while
				// BIG_DECIMAL is effectively uncapped. Exceeding a cap is reported at 420.
				validateDecimalFormat(field, length, 7, listener);
			} else if (type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
				validateDecimalFormat(field, length, 15, listener);
			} else if (type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
				validateDecimalFormat(field, length, Integer.MAX_VALUE, listener);
			} else if (type.equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)) {
				validateDecimalFormat(field, length, 18, listener);
			} else if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE) || type.equals(DataTypeConstants.DESIGNER_LONG_TYPE) || type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
				validateIntegerLongFormat(field, length, listener);
			}

		}
	}

	/**
	 * Validate integer and long format
	 * 
	 * @param field
	 *            universal field
	 * @param length
	 *            length of this field
	 * @param listener
	 *            validation message listener
	 */
	private void validateIntegerLongFormat(UniversalDataField field, int length, ValidationMessageListener listener) {
		int formatLen;
		try {
			// Integer types take a plain count, so "5.0" is reported as UNV172 here.
			formatLen = Integer.parseInt(decimalFormat);
		} catch (NumberFormatException ex) {
			listener.validationErrorFormatted("UNV172", decimalFormat, field.getName(), field, DIGITS_FORMAT);
			return;
		}
		DesignerType type = field.getType();

		// The parse above succeeded, so there is no dot and this equals formatLen.
		int formatLength = getLength();

		// INT allows up to 10 digits and LONG up to 19, while BIG_INT has no cap. The length match
		// is checked only when the cap is met, so an oversized format reports just the cap error.
		if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE) && (formatLen > 10)) {
			listener.validationErrorFormatted("UNV171.1", decimalFormat, field.getName(), field, DIGITS_FORMAT);
		} else if (type.equals(DataTypeConstants.DESIGNER_LONG_TYPE) && (formatLen > 19)) {
			listener.validationErrorFormatted("UNV171.2", decimalFormat, field.getName(), field, DIGITS_FORMAT);
		} else {
			if (length != formatLength) {
				listener.validationErrorFormatted("UNV173", new Object[] { new Integer(length), field.getName(), field.getType() }, field, "Length");
			}
		}
	}

	/**
	 * Validate decimal format
	 * 
	 * @param field
	 *            universal field
	 * @param length
	 *            length of this field
	 * @param maxDigits
	 *            maximum digits
	 * @param listener
	 *            validation message listener
	 */
	private void validateDecimalFormat(UniversalDataField field, int length, int maxDigits, ValidationMessageListener listener) {
		try {
			// This only screens for numeric text. The dot checks below enforce the
			// "<integral>.<decimal>" shape, so "9" is rejected even though it parses.
			Float.parseFloat(decimalFormat);
		} catch (NumberFormatException ex) {
			listener.validationErrorFormatted("UNV172", field.getName(), decimalFormat, field, DIGITS_FORMAT);
			return;
		}
		int decimalIndex = decimalFormat.indexOf(".");
		if (decimalIndex == -1) {
			listener.validationErrorFormatted("UNV174.1", field.getName(), decimalFormat, field, DIGITS_FORMAT);
			return;
		}
		String integerPart = decimalFormat.substring(0, decimalIndex);
		String decimalPart = decimalFormat.substring(decimalIndex + 1);
		// Example: ".2" has an empty integral part.
		if (integerPart == null || integerPart.equals("")) {
			listener.validationErrorFormatted("UNV174.2", field.getName(), decimalFormat, field, DIGITS_FORMAT);
			return;
		}
		// Example: "7." has an empty decimal part and gets UNV174.1. Only formats with both parts
		// reach getLength, whose parse would throw on an empty part.
		if (decimalPart != null && !decimalPart.equals("")) {
			int formatLength;
			try {
				formatLength = getLength();
			} catch (NumberFormatException ex) {
				listener.validationErrorFormatted("UNV172", field.getName(), decimalFormat, field, DIGITS_FORMAT);
				return;
			}

			if (length != formatLength) {
				listener.validationErrorFormatted("UNV173", new Object[] { new Integer(length), field.getName(), field.getType() }, field, "Length");
			}
			int totalDigits = (getIntegralDigits() + getDecimalDigits());
			if (totalDigits > maxDigits) {
				// Reported as a message, not an error. Example: "10.6" on a FLOAT field gives 16
				// digits against a limit of 7.
				listener.validationMessageFormatted("UNV173.2", new Object[] { new Integer(totalDigits), field.getName(), field.getType(), new Integer(maxDigits) }, field, "Length");
			}
		} else {
			listener.validationErrorFormatted("UNV174.1", field.getName(), decimalFormat, field, DIGITS_FORMAT);
		}

	}

	@Override
	public void diff(EncodingOption with, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
		// Throws ClassCastException unless with is a ZonedDecimalEncodingOption.
		ZonedDecimalEncodingOption other = (ZonedDecimalEncodingOption) with;
		DiffHelper.diffString(getDecimalFormat(), other.getDecimalFormat(), location1, location2, DIGITS_FORMAT + propertySuffix, listener, false);
		DiffHelper.diffString(isUnsigned(), other.isUnsigned(), location1, location2, DIGITS_FORMAT + propertySuffix, listener, false);
		DiffHelper.diffObject(getZonedDecimalCharset(), other.getZonedDecimalCharset(), location1, location2, "CHARSET" + propertySuffix, listener, false);
	}
}
