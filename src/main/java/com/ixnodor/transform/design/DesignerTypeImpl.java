/*
 * Defines the designer data types as enum-like singleton constants. Each constant supplies its own
 * value validation, type category and numeric flag, and some widen which other types they accept
 * in isAssignableFrom. The static values, names and valueOf methods look constants up through the
 * shared objInfo. Date types come in two families. Pattern-based types translate designer aliases
 * to SimpleDateFormat patterns and parse strictly, retrying without milliseconds if the first
 * attempt fails. ISO types use '%' token formats handled by CalendarParser and CalendarFormatter.
 * List types wrap a component type and delegate assignability to it.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.util.CalendarFormatter;
import com.ixnodor.transform.util.CalendarParser;
import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DesignerTypeImpl extends Type implements DesignerType {

	protected DesignerTypeImpl(String name, int ordinal) {
		super(name, ordinal);
	}

	protected DesignerTypeImpl(String name) {
		super(name);
	}

	public static DesignerType[] values() {
		return (DesignerType[])objInfo.values();
	}

	public static String[] names() {
		return objInfo.names();
	}

	public static DesignerType valueOf(String name) {
		return (DesignerType)objInfo.valueOf(name);
	}

	public static DesignerType valueOf(int ordinal) {
		return (DesignerType)objInfo.valueOf(ordinal);
	}

	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	public boolean isSectionType() {
		return false;
	}

	public boolean isMessageType() {
		return false;
	}

	public boolean isListType() { 
		return false;
	}

	/**
	 * Each constant decides what a valid literal is. Only the two date families read format; the
	 * other types ignore it.
	 */
	public abstract boolean isValidValue(String value, String format); 

	/**
	 * Static fields initialize in textual order, so this is assigned before any constant further
	 * down is constructed.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(
			DesignerType.class);

	public boolean isNumeric() {
		return false;
	}
	
	/**
	 * Base rule is identity through equals. Float, Double, Long, the date families and lists widen
	 * it.
	 */
	public boolean isAssignableFrom(DesignerType srcType) {
		if (this.equals(srcType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts any format; only the pattern-based date type overrides this to validate the pattern.
	 */
	public boolean isValidFormat(String parsingFormat)
			throws IllegalArgumentException {
		return true;
	}

	/**
	 * Non-date types throw here. The three pattern-based date constants override this, and the ISO
	 * family declares it abstract.
	 */
	public String getDefaultFormat() {
		throw new IllegalArgumentException(
				"Format applicable only for date types; Not a date type - "
						+ this);
	}

	/**
	 * For ISO types the canonical format is their default format, with the %z suffix. The
	 * pattern-based date constants override this to return an ISO format without a zone. Non-date
	 * types throw through getDefaultFormat.
	 */
	public String getCanonicalFormat() {
		return getDefaultFormat();
	}

	// date type implementation class
	abstract static class DesignerDateType extends DesignerTypeImpl {
		final static String SIMPLE_DATE_FORMAT = "yyyyMMdd";

		final static String SIMPLE_TIME_FORMAT = "HH:mm:ss";

		final static String SIMPLE_DATE_TIME_FORMAT = "yyyyMMdd-HH:mm:ss.SSS";

		protected DesignerDateType(String name) {
			super(name);
		}

		protected DesignerDateType(String name, int ordinal) {
			super(name, ordinal);
		}

		 
		/**
		 * The alias is translated before validation, so "YYYYMMDD" is checked as "yyyyMMdd". Any
		 * exception from validatePattern propagates; otherwise the result is true.
		 */
		public boolean isValidFormat(String parsingFormat) throws IllegalArgumentException {
			String designerDataFormat = getDesignerDateFormat(parsingFormat);
			ValidationHelper.validateDatePattern(designerDataFormat);
			return true;
		}

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DATE;
		}

		/*
		 * isValidValue is implemented just for format validation not regex validation
		 */
		public boolean isValidValue(String value, String format) {
			// Validity means the value parses under the translated format, including the retry
			// without milliseconds. Only IllegalArgumentException and ParseException count as
			// invalid.
			try {
				String designerDataFormat = getDesignerDateFormat(format);
				parseDateFixMillis(value, designerDataFormat);
				return true;
			} catch (IllegalArgumentException e) {
				return false;
			} catch (ParseException e) {
				return false;
			}
		}
		
		
		/**
		 * Returns the Date together with the pattern that actually matched, so callers can tell
		 * whether milliseconds were present. For example, a value without a millisecond part fails
		 * under "yyyyMMdd-HH:mm:ss.SSS" and is then parsed under "yyyyMMdd-HH:mm:ss", which is the
		 * pattern returned.
		 */
		public static Object[] parseDateAndPatternFixMillis(String arg, String pattern) throws ParseException {
			pattern = getDesignerDateFormat(pattern);
			Date date;
			try {
				date = parseDate(arg, pattern);
			} catch (ParseException e) {
				// Without ".SSS" the retry uses the same pattern, so the second parse fails again
				// and its ParseException propagates.
				if (pattern.indexOf(".SSS") != -1) {
					pattern = StringUtils.replace(pattern, ".SSS", "");
				}
				date = parseDate(arg, pattern);
			}
			return new Object[] { date, pattern };
		}
	
		/**
		 * Parses afresh on each call; use parseDateAndPatternFixMillis when both the date and the
		 * pattern are needed.
		 */
		public static Date parseDateFixMillis(String arg, String pattern) throws ParseException {
			return (Date) parseDateAndPatternFixMillis(arg, pattern)[0];
		}
		
		public static String getPatternFixMillis(String arg, String pattern) throws ParseException {
			return (String) parseDateAndPatternFixMillis(arg, pattern)[1];
		}
		
		/**
		 * Patterns containing '%' go to CalendarParser. All others use a new SimpleDateFormat per
		 * call, so no formatter instance is shared between calls.
		 */
		private static Date parseDate(String arg, String pattern)
				throws ParseException {

			if (isISOPattern(pattern)) {
				return CalendarParser.parseAsDate(pattern, arg);
			}

			SimpleDateFormat df = (SimpleDateFormat) DateFormat
					.getDateInstance();
			df.applyPattern(pattern);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			df.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			// The ParsePosition overload returns null on failure instead of throwing, and it stops
			// at the first character it cannot use.
			Date date = df.parse(arg, position);

			// If the parse failed or any additional characters are found, throw
			// the ParseException.

			if (date == null || arg.length() != position.getIndex()) {
				// Catches trailing text. With pattern "HH:mm" and arg "10:30xyz", parsing stops at
				// index 5 while the length is 8, so the value is rejected. The error offset is
				// where parsing stopped.
				throw new ParseException("Unexpected additional character",
						position.getIndex());
			}
			return date;
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Any pattern-based date type accepts any other, so DateTime is assignable from
			// DateOnly, but not from the ISO types.
			return srcType instanceof DesignerDateType;
		}

		
		
		/**
		 * '%' marks the ISO token syntax. None of the SimpleDateFormat patterns in
		 * getDesignerDateFormats contains it, which is what makes the routing in parseDate and
		 * formatDate unambiguous.
		 */
		public static boolean isISOPattern(String pattern) {
			return pattern.indexOf('%') != -1;
		}

		public static String formatDate(java.util.Date date, String pattern) {
			if (isISOPattern(pattern)) {
				return CalendarFormatter.format(pattern, date);
			}
			SimpleDateFormat df = (SimpleDateFormat) DateFormat
					.getDateInstance();
			df.applyPattern(pattern);
			String formattedString = df.format(date);
			return formattedString;
		}
		
		/**
		 * Only the instant is passed on, so the SimpleDateFormat branch renders it in the
		 * formatter's default time zone rather than the Calendar's own zone.
		 */
		public static String formatDate(Calendar date, String pattern) {
			if (isISOPattern(pattern)) {
				return CalendarFormatter.format(pattern, date);
			}
			SimpleDateFormat df = (SimpleDateFormat) DateFormat
					.getDateInstance();
			df.applyPattern(pattern);
			String formattedString = df.format(date.getTime());
			return formattedString;
		}

		/**
		 * Exact, case-sensitive match on three upper-case aliases. They need translating because
		 * in SimpleDateFormat "DD" means day of year and "YYYY" means week year. Anything else,
		 * including ISO patterns, passes through unchanged, and a null format throws
		 * NullPointerException.
		 */
		public static String getDesignerDateFormat(String format) {

			if (format.equals("YYYYMMDD")) {
				return SIMPLE_DATE_FORMAT;
			} else if (format.equals("MM/DD/YYYY")) {
				return "MM/dd/yyyy";
			} else if (format.equals("DD/MM/YYYY")) {
				return "dd/MM/yyyy";
			} else {
				return format;
			}
		}

		/**
		 * Builds a new eight-element array on each call, so callers may modify it.
		 */
		public static String[] getDesignerDateFormats() {
			return new String[] { SIMPLE_DATE_FORMAT, "MM/dd/yyyy",
					"dd/MM/yyyy", SIMPLE_TIME_FORMAT, "HH:mm:ss.SSS",
					"HH:mm", "yyyyMMdd-HH:mm:ss",
					SIMPLE_DATE_TIME_FORMAT };
		}
	}

	// ISO date type
	// implementation class
	public static abstract class DesignerISODateType extends DesignerTypeImpl {

		protected DesignerISODateType(String name) {
			super(name);
		}

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DATE;
		}

		/**
		 * Abstract, so each ISO constant must name its own format, which getCanonicalFormat also
		 * returns.
		 */
		abstract public String getDefaultFormat();

		protected DesignerISODateType(String name, int ordinal) {
			super(name, ordinal);
		}

		/*
		 * isValidValue is implemented just for format validation not regex validation 
		 */
		public boolean isValidValue(String value, String format) {
			// Only IllegalArgumentException from the parser is treated as invalid, after its stack
			// trace is printed to standard error; any other runtime exception propagates.
			try {
				parseISODate(value, format);
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
		}

		public static Calendar parseISODate(String arg, String format)
				throws IllegalArgumentException {
			// CalendarParser takes the format first and the value second, the reverse of this
			// method's parameters.
			return CalendarParser.parse(format, arg);
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Any ISO type accepts any other ISO type, but none of the pattern-based date types.
			return srcType instanceof DesignerISODateType;
		}

		public static String formatISODate(Calendar date, String format) {
			return CalendarFormatter.format(format, date);
		}
	}

	public static final DesignerType DESIGNER_STRING_TYPE = new DesignerTypeImpl(
			"String") {
		public boolean isValidValue(String value, String format) {
			return true;
		}
		 
		 
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.TEXT;
		}
		
	};

	static final DesignerType DESIGNER_SCALED_DECIMAL_TYPE = new DesignerTypeImpl(
			"ScaledDecimal") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DECIMAL;
		}
		
		// Double.parseDouble accepts forms such as "1e3", "NaN", "Infinity" and surrounding
		// whitespace, so all of these count as valid.
		public boolean isValidValue(String value, String format) {
			try {
				Double.parseDouble(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		
		public boolean isNumeric() {
			return true;
		}
	};

	static final DesignerType DESIGNER_INT_TYPE = new DesignerTypeImpl(
			"Integer") {
		public boolean isValidValue(String value, String format) {
			try {
				// Limited to int range: "2147483647" passes, while "2147483648" throws and is
				// rejected.
				Integer.parseInt(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.INTEGRAL;
		}

		public boolean isNumeric() {
			return true;
		}
		 
	};

	static final DesignerType DESIGNER_CHAR_TYPE = new DesignerTypeImpl(
			"Character") {
		public boolean isValidValue(String value, String format) {
			// Counts UTF-16 units, so a supplementary character, which is stored as a surrogate
			// pair of length 2, is rejected.
			if (value.length() != 1) {
				return false;
			}
			return true;
		}

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.TEXT;
		}
	};

	static final DesignerType DESIGNER_FLOAT_TYPE = new DesignerTypeImpl(
			"Float") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DECIMAL;
		}

		public boolean isValidValue(String value, String format) {
			try {
				Float.parseFloat(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Float accepts Float and Integer sources, but not Long or Double.
			if (super.isAssignableFrom(srcType)
					|| DESIGNER_INT_TYPE.equals(srcType)) {
				return true;
			}
			return false;
		}
		
		public boolean isNumeric() {
			return true;
		}
	};

	static final DesignerType DESIGNER_DOUBLE_TYPE = new DesignerTypeImpl(
			"Double") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DECIMAL;
		}

		public boolean isValidValue(String value, String format) {
			try {
				Double.parseDouble(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Double accepts Double, Integer and Float sources.
			if (super.isAssignableFrom(srcType)
					|| DESIGNER_INT_TYPE.equals(srcType)
					|| DESIGNER_FLOAT_TYPE.equals(srcType)) {
				return true;
			}
			return false;
		}
		
		public boolean isNumeric() {
			return true;
		}
	};

	public static final DesignerType DESIGNER_SECTION_TYPE = new DesignerTypeImpl(
			"Section") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.MESSAGE;
		}

		public boolean isValidValue(String value, String format) {
			return true;
		}
		public boolean isSectionType() {
			return true;
		}
	};

	static final DesignerType DESIGNER_LONG_TYPE = new DesignerTypeImpl("Long") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.INTEGRAL;
		}

		public boolean isValidValue(String value, String format) {
			try {
				// Valid exactly when Wrapper.parseLong does not throw NumberFormatException; any
				// other exception propagates.
				Wrapper.parseLong(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Long accepts Long and Integer sources.
			if (super.isAssignableFrom(srcType)
					|| DESIGNER_INT_TYPE.equals(srcType)) {
				return true;
			}
			return false;
		}
		
		public boolean isNumeric() {
			return true;
		}
	};

	
	static final DesignerType DESIGNER_BOOLEAN_TYPE = new DesignerTypeImpl(
			"Boolean") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.BOOLEAN;
		}

		public boolean isValidValue(String value, String format) {
			// Case-sensitive: only the lowercase literals pass, so "TRUE" is rejected.
			if (!value.equals("true") && !value.equals("false")) {
				return false;
			}
			return true;
		}
	};

	 
	/**
	 * Name is the component's name plus "List", so the Integer component yields "IntegerList".
	 */
	public static final class DesignerListType extends DesignerTypeImpl {
		private DesignerType componentType;

		protected DesignerListType(DesignerType componentType) {
			super(componentType.getName() + "List");
			this.componentType = componentType;
		}

		public DesignerType getComponentType() {
			return componentType;
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Assignability follows the components. DoubleList accepts IntegerList because Double
			// accepts Integer, while any non-list source is rejected.
			if (srcType instanceof DesignerListType) {
				DesignerListType srcListType = (DesignerListType) srcType;
				return componentType.isAssignableFrom(srcListType
						.getComponentType());
			}
			return false;
		}

		 

		public boolean isListType() {
			return true;
		}
	
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.LIST;			}
	
		public boolean isValidValue(String value, String format) {
			// A list has no single-string literal form, so every value is rejected.
			return false;
		}
	}

	static final DesignerType DESIGNER_VOID_TYPE = new DesignerTypeImpl("Void") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.VOID;
		}

		public boolean isValidValue(String value, String format) {
			return false;
		}
	};

	static final DesignerType DESIGNER_DATE_TIME_TYPE = new DesignerDateType(
			"DateTime") {
		// Defaults to the "yyyyMMdd-HH:mm:ss.SSS" SimpleDateFormat pattern, while its canonical
		// form is the ISO date-time format without a zone.
		public String getDefaultFormat() {
			return SIMPLE_DATE_TIME_FORMAT;
		}
		
		public String getCanonicalFormat() {
			return ISO_DATE_TIME_FORMAT_NO_TZ;
		}
	};

	static final DesignerType DESIGNER_TIME_ONLY_TYPE = new DesignerDateType(
			"TimeOnly") {

		public String getDefaultFormat() {
			return SIMPLE_TIME_FORMAT;
		}
		
		public String getCanonicalFormat() {
			return ISO_TIME_FORMAT_NO_TZ;
		}
	};

	static final DesignerType DESIGNER_DATE_ONLY_TYPE = new DesignerDateType(
			"DateOnly") {
		public String getDefaultFormat() {
			return SIMPLE_DATE_FORMAT;
		}
		
		public String getCanonicalFormat() {
			return ISO_DATE_FORMAT_NO_TZ;
		}
		 
	};

	public static final DesignerISODateType DESIGNER_ISO_DATE_TIME_TYPE = new DesignerISODateType(
			"ISODateTime") {
		public String getDefaultFormat() {
			return ISO_DATE_TIME_FORMAT;
		}
	};

	
	public static final DesignerISODateType DESIGNER_ISO_TIME_TYPE = new DesignerISODateType(
			"ISOTime") {
		public String getDefaultFormat() {
			return ISO_TIME_FORMAT;
		}
	};
	

	public static final DesignerISODateType DESIGNER_ISO_DATE_TYPE = new DesignerISODateType(
			"ISODate") {
		public String getDefaultFormat() {
			return ISO_DATE_FORMAT;
		}
		 
	};

	
	static final DesignerType DESIGNER_BINARY_TYPE = new DesignerTypeImpl(
			"Binary") {
		
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.RAW;
		}

		public boolean isValidValue(String value, String format) {
			// The value needs an even number of hex digits, checked case-insensitively through the
			// uppercase conversion. "0aF1" passes, "ABC" fails on its odd length, and the empty
			// string passes.
			if (value.length() % 2 != 0) {
				return false;
			}
			for (int i = 0; i < value.length(); i++) {
				char c = Character.toUpperCase(value.charAt(i));
				if (!Character.isDigit(c) && (c < 'A' || c > 'F')) { // for HEX
					// digits
					return false;
				}
			}
			return true;
		}
	};

	 
	static final DesignerType DESIGNER_RAW_MESSAGE_TYPE = new DesignerTypeImpl(
			"RawMessage") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.RAW;
		}

		public boolean isValidValue(String value, String format) {
			// Same hex-digit check as Binary but without the even-length rule, so "ABC" passes
			// here.
			for (int i = 0; i < value.length(); i++) {
				char c = Character.toUpperCase(value.charAt(i));
				if (!Character.isDigit(c) && (c < 'A' || c > 'F')) { // for HEX
					// digits
					return false;
				}
			}
			return true;
		}
	};

	public static final DesignerType DESIGNER_MAP_TYPE = new DesignerTypeImpl(
	"Map") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.MAP;
		}	
		public boolean isValidValue(String value, String format) {
			return true;
		}
	};

	static final DesignerType DESIGNER_OBJECT_TYPE = new DesignerTypeImpl(
			"Object") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.ANY;
		}

		public boolean isValidValue(String value, String format) {
			return true;
		}
	};

	static final DesignerType DESIGNER_BIG_INT_TYPE = new DesignerTypeImpl(
			"BigInteger") {

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.INTEGRAL;
		}

		public boolean isValidValue(String value, String format) {
			// Accepts integers of any size; a decimal point or surrounding whitespace causes
			// rejection, so "1.0" fails.
			try {
				new BigInteger(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		
		public boolean isNumeric() {
			return true;
		}
	};

	public static final DesignerType DESIGNER_BIG_DECIMAL_TYPE = new DesignerTypeImpl(
			"BigDecimal") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DECIMAL;
		}

		public boolean isValidValue(String value, String format) {
			try {
				// Accepts exponent forms such as "1E+3", but unlike the Double-based checks it
				// rejects "NaN" and "Infinity".
				new BigDecimal(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		
		public boolean isNumeric() {
			return true;
		}
	};

	static final DesignerType DESIGNER_DATAOBJECT_TYPE = new DesignerTypeImpl(
			"DataObject") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.MESSAGE;
		}

		public boolean isValidValue(String value, String format) {
			return false;
		}

		public boolean isSectionType() {
			return true;
		}

		public boolean isMessageType() {
			return true;
		}
	};

	/**
	 * List constants must stay below their components: the constructor reads
	 * componentType.getName(), and a component field not yet initialized would still be null and
	 * throw NullPointerException.
	 */
	static final DesignerListType DESIGNER_BIG_DECIMAL_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_BIG_DECIMAL_TYPE);

	static final DesignerListType DESIGNER_BIG_INT_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_BIG_INT_TYPE);

	static final DesignerListType DESIGNER_BINARY_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_BINARY_TYPE);

	static final DesignerListType DESIGNER_BOOLEAN_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_BOOLEAN_TYPE);

	static final DesignerListType DESIGNER_CHAR_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_CHAR_TYPE);

	static final DesignerListType DESIGNER_SCALED_DECIMAL_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_SCALED_DECIMAL_TYPE);

	static final DesignerListType DESIGNER_DATE_ONLY_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_DATE_ONLY_TYPE);

	static final DesignerListType DESIGNER_DATE_TIME_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_DATE_TIME_TYPE);

	static final DesignerListType DESIGNER_DOUBLE_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_DOUBLE_TYPE);

	static final DesignerListType DESIGNER_FLOAT_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_FLOAT_TYPE);

	static final DesignerListType DESIGNER_INT_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_INT_TYPE);

	static final DesignerListType DESIGNER_ISO_DATE_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_ISO_DATE_TYPE);

	static final DesignerListType DESIGNER_ISO_DATE_TIME_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_ISO_DATE_TIME_TYPE);

	static final DesignerListType DESIGNER_ISO_TIME_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_ISO_TIME_TYPE);

	static final DesignerListType DESIGNER_LONG_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_LONG_TYPE);

	static final DesignerListType DESIGNER_STRING_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_STRING_TYPE);

	static final DesignerListType DESIGNER_TIME_ONLY_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_TIME_ONLY_TYPE);

	static final DesignerListType DESIGNER_RAW_MESSAGE_LIST_TYPE = new DesignerListType(
			DesignerTypeImpl.DESIGNER_RAW_MESSAGE_TYPE);

	static final DesignerListType DESIGNER_OBJECT_LIST_TYPE = new DesignerListType(
			 DESIGNER_OBJECT_TYPE);
	
	static final DesignerListType DESIGNER_MAP_LIST_TYPE = new DesignerListType(
			 DESIGNER_MAP_TYPE);

	/**
	 * Constant strings are inlined at compile time, so the date constants above that return them
	 * see these values even though they are declared later.
	 */
	public static final String ISO_DATE_TIME_FORMAT = "%Y-%M-%DT%h:%m:%s%z";

	public static final String ISO_DATE_FORMAT = "%Y-%M-%D%z";

	public static final String ISO_TIME_FORMAT = "%h:%m:%s%z";
	
	/**
	 * The _NO_TZ variants are the zoned formats with the trailing %z removed.
	 */
	public static final String ISO_DATE_TIME_FORMAT_NO_TZ = "%Y-%M-%DT%h:%m:%s";

	public static final String ISO_DATE_FORMAT_NO_TZ = "%Y-%M-%D";

	public static final String ISO_TIME_FORMAT_NO_TZ = "%h:%m:%s";

}
