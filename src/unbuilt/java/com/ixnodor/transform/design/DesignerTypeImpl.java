/*
 * Defines the set of value types a designer can offer, each a constant that validates string
 * values for its kind, reports a category and states which other types may be assigned to it.
 * Scalar types are anonymous subclasses, while dates split into DesignerDateType, which normalizes
 * a few uppercase patterns and parses with SimpleDateFormat or CalendarParser, and
 * DesignerISODateType, which goes straight to CalendarParser and CalendarFormatter.
 * DesignerListType wraps a component type and derives its name and assignability from it. The
 * static lookups delegate to the shared objInfo, and the constants depend on textual
 * static-initialization order: objInfo first, scalar types next, list types after their
 * components.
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

/**
 * Represents the types that can be used in the designer
 */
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

	/**
	 * Hands the shared objInfo to EnumObject; no subclass in this class overrides it, so the date,
	 * ISO and list types all share it.
	 */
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
	 * The pattern matters only to the date types; every other type ignores it.
	 */
	public abstract boolean isValidValue(String value, String pattern);

	/**
	 * Declared above every type constant, so static initialization has set it before any of them
	 * is constructed.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(DesignerType.class);

	public boolean isNumeric() {
		return false;
	}

	/**
	 * The default rule is identity, so a type accepts only itself; numeric widening, the date
	 * families and lists override this below.
	 */
	public boolean isAssignableFrom(DesignerType srcType) {
		return this.equals(srcType);
	}

	@Override
	public boolean isValidFormat(String parsingFormat)  throws IllegalArgumentException{
		return true;
	}

	@Override
	public String getDefaultFormat() {
		// Non-date types have no format; getCanonicalFormat delegates here, so it throws the same
		// exception for them.
		throw new IllegalArgumentException("Format applicable only for date types; Not a date type - "+ this);
	}

	@Override
	public String getCanonicalFormat() {
		// ISO types override only getDefaultFormat, so for them the canonical format is the
		// zone-bearing default ISO pattern; the plain date types override both methods.
		return getDefaultFormat();
	}

	/**
	 * Base for the three non-ISO date constants; the SIMPLE_* patterns serve as their default
	 * formats and appear among the patterns returned by getDesignerDateFormats.
	 */
	abstract static class DesignerDateType extends DesignerTypeImpl {
		static final String SIMPLE_DATE_FORMAT = "yyyyMMdd";
		static final String SIMPLE_TIME_FORMAT = "HH:mm:ss";
		static final String SIMPLE_DATE_TIME_FORMAT = "yyyyMMdd-HH:mm:ss.SSS";

		protected DesignerDateType(String name) {
			super(name);
		}

		protected DesignerDateType(String name, int ordinal) {
			super(name, ordinal);
		}
		
		@Override
		public boolean isValidFormat(String parsingFormat)  throws IllegalArgumentException{
			// Aliases are normalized first, so MM/DD/YYYY is checked as MM/dd/yyyy; whenever this
			// method returns, the answer is true, and a rejection can only come out of
			// validateDatePattern as an exception.
			String designerDataFormat =	getDesignerDateFormat(parsingFormat);
			ValidationHelper.validateDatePattern(designerDataFormat);
			return true;
		}

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DATE;
		}

		public boolean isValidValue(String value, String pattern) {
			try {
				// A ParseException or IllegalArgumentException, including one from a pattern
				// SimpleDateFormat cannot apply, maps to false; the pattern must be non-null,
				// since a null pattern reaches isISOPattern unchanged.
				String designerDataFormat =	getDesignerDateFormat(pattern);
				parseDateFixMillis(value, designerDataFormat);				
				return true;
			} catch (IllegalArgumentException | ParseException e) {
				return false;
			}
		}

		/**
		 * Parses given arg with given pattern.
		 * If parsing fails and the pattern contains ".SSS", the millisecond part is
		 * removed from the pattern and parsing is retried.
		 * @param arg
		 * @param pattern
		 * @return Object array - [date, pattern]
		 * @throws ParseException
		 */
		public static Object[] parseDateAndPatternFixMillis(String arg, String pattern) throws ParseException {

			// Normalized here too, so callers may pass the uppercase aliases directly; normalizing
			// an already normalized pattern leaves it unchanged.
			pattern = getDesignerDateFormat(pattern);

			Date date;
			try {

				date = parseDate(arg, pattern);

			} catch (ParseException e) {
				// Retry without the millisecond part of the pattern.
				if(pattern.contains(".SSS")){
					pattern = StringUtils.replace(pattern, ".SSS", "");
				}
				// When the pattern had no .SSS this repeats the same parse, so the second
				// ParseException propagates. Example: yyyyMMdd-HH:mm:ss.SSS against a value ending
				// in whole seconds fails first, is retried as yyyyMMdd-HH:mm:ss, and that stripped
				// pattern is returned.
				date = parseDate(arg, pattern);
			}
			// The pattern actually used is returned so getPatternFixMillis can report whether the
			// millisecond part was dropped.
			return new Object[] {date, pattern};
		}

		/**
		 * Parses given arg with given pattern, retrying without the millisecond part if needed.
		 * @param arg
		 * @param pattern
		 * @return the parsed date
		 * @throws ParseException
		 */
		public static Date parseDateFixMillis(String arg, String pattern) throws ParseException {

			return (Date)parseDateAndPatternFixMillis(arg, pattern)[0];
		}

		/**
		 * Parses given arg with given pattern, retrying without the millisecond part if needed.
		 * @param arg
		 * @param pattern
		 * @return the pattern that parsed the value
		 * @throws ParseException
		 */
		public static String getPatternFixMillis(String arg, String pattern) throws ParseException {

			// Runs the full parse just to learn the pattern; a value that fits neither form throws
			// instead of producing a pattern.
			return (String)parseDateAndPatternFixMillis(arg, pattern)[1];
		}		

		private static Date parseDate(String arg, String pattern) throws ParseException {
			// A '%' anywhere selects CalendarParser; otherwise the pattern is read as
			// SimpleDateFormat syntax.
			if(isISOPattern(pattern)) {
				return CalendarParser.parseAsDate(pattern, arg);
			} else {
				// getDateInstance follows the default locale, which governs text fields such as
				// month names; a new instance is made per call, so no formatter state carries over
				// between calls.
				SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance();
				df.applyPattern(pattern);
				// Strict mode rejects out-of-range fields, so a month of 13 fails instead of
				// rolling into the next year.
				df.setLenient(false);
				ParsePosition position = new ParsePosition(0);
				// This form returns null on failure instead of throwing and leaves the index
				// unchanged, so a failed parse is caught by the null check, even of empty input.
				Date date = df.parse(arg, position);
				// Example: pattern HH:mm against 10:20:30 parses 10:20 and leaves the index at 5
				// instead of 8, so the value is rejected.
				if (date == null || arg.length() != position.getIndex()) {
					// Failed parse or additional unparsed characters present.
					throw new ParseException("Unexpected additional character", position.getIndex());
				}
				return date;
			}
		}

		/**
		 * Any non-ISO date type accepts any other, so DateOnly accepts TimeOnly or DateTime; ISO
		 * date types are not accepted.
		 */
		public boolean isAssignableFrom(DesignerType srcType) {
			return (srcType instanceof DesignerDateType);
		}

		public static boolean isISOPattern(String pattern) {
			return pattern.indexOf('%') != -1;
		}
		
		public static String formatDate(Date date, String pattern) {
			// Uses the same '%' test as parseDate, so a pattern is formatted by the same engine
			// that parses it.
			if(isISOPattern(pattern)) {
				return CalendarFormatter.format(pattern, date);
			} else {
				SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance();
				df.applyPattern(pattern);
				String formattedString = df.format(date);
				return formattedString;
			}
		}
		
		public static String formatDate(Calendar date, String pattern) {
			if(isISOPattern(pattern)) {
				return CalendarFormatter.format(pattern, date);
			} else {
				// Same as the Date overload, converting through getTime for SimpleDateFormat;
				// leniency is left unset because it affects only parsing.
				SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance();
				df.applyPattern(pattern);
				String formattedString = df.format(date.getTime());
				return formattedString;
			}
		}

		/**
		 * Maps three exact uppercase aliases to SimpleDateFormat syntax, where D means day in year
		 * and Y means week year; any other string, including null or a different case, comes back
		 * as given.
		 */
		public static String getDesignerDateFormat(String format){
			if(format != null) {
				if(format.equals( "YYYYMMDD")) {
					return "yyyyMMdd";
				} else if(format.equals("MM/DD/YYYY")) {
					return "MM/dd/yyyy";
				} else if(format.equals("DD/MM/YYYY")) {
					return "dd/MM/yyyy";
				}
			}
			return format;
		}

		public static String[] getDesignerDateFormats(){
			// A new array is built on every call.
			return new String[] {SIMPLE_DATE_FORMAT,"MM/dd/yyyy","dd/MM/yyyy",SIMPLE_TIME_FORMAT,"HH:mm:ss.SSS","HH:mm",SIMPLE_DATE_TIME_FORMAT,"yyyyMMdd-HH:mm:ss.SSS"};
		}
	}

	/**
	 * ISO date family: values are parsed and formatted with the format exactly as given, without
	 * the alias normalization of DesignerDateType.
	 */
	public static abstract class DesignerISODateType extends DesignerTypeImpl {

		protected DesignerISODateType(String name) {
			super(name);
		}

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DATE;
		}

		/**
		 * Re-declared abstract so each ISO constant must supply its own zone-bearing pattern
		 * instead of inheriting the base exception.
		 */
		@Override
		public abstract String getDefaultFormat();
		
		protected DesignerISODateType(String name, int ordinal) {
			super(name, ordinal);
		}

		public boolean isValidValue(String value, String pattern) {
			try {
				// Only IllegalArgumentException maps to false; any other exception from
				// CalendarParser propagates.
				parseISODate(value, pattern);
				return true;
			} catch (IllegalArgumentException e) {
				return false;
			}
		}


		public static Calendar parseISODate(String arg, String format) throws IllegalArgumentException {
			return CalendarParser.parse(format, arg);
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// ISO and non-ISO date types never accept each other.
			return srcType instanceof DesignerISODateType;
		}

		public static String formatISODate(Calendar date, String format) {
			return CalendarFormatter.format(format, date);
		}

	}

	static final DesignerType DESIGNER_STRING_TYPE = new DesignerTypeImpl("String") {

		// Any string passes and the pattern is ignored.
		public boolean isValidValue(String value, String pattern) {
			return true;
		}

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.TEXT;
		}
	};

	static final DesignerType DESIGNER_SCALED_DECIMAL_TYPE = new DesignerTypeImpl("ScaledDecimal") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DECIMAL;
		}

		public boolean isValidValue(String value, String pattern) {
			try {
				// Checked with Double.parseDouble, so forms such as 1e3, NaN or Infinity pass,
				// whereas the BigDecimal type rejects NaN and Infinity.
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

	static final DesignerType DESIGNER_INT_TYPE = new DesignerTypeImpl("Integer") {

		public boolean isValidValue(String value, String pattern) {
			try {
				// Bounded to int, so 2147483648 is rejected here while the BigInteger type accepts
				// it.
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

	static final DesignerType DESIGNER_CHAR_TYPE = new DesignerTypeImpl("Character") {

		public boolean isValidValue(String value, String pattern) {
			// Exactly one UTF-16 unit: an empty string fails, and so does a character stored as a
			// surrogate pair.
			return value.length() == 1;
		}

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.TEXT;
		}
	};

	static final DesignerType DESIGNER_FLOAT_TYPE = new DesignerTypeImpl("Float") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DECIMAL;
		}

		public boolean isValidValue(String value, String pattern) {
			try {
				Float.parseFloat(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Besides itself, Float accepts only Integer, not Long or Double.
			return (super.isAssignableFrom(srcType) || DESIGNER_INT_TYPE.equals(srcType));
		}

		public boolean isNumeric() {
			return true;
		}
	};

	static final DesignerType DESIGNER_DOUBLE_TYPE = new DesignerTypeImpl("Double") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DECIMAL;
		}

		public boolean isValidValue(String value, String pattern) {
			try {
				Double.parseDouble(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Accepts Integer and Float but not Long, BigInteger or BigDecimal, since only the
			// listed types widen.
			return (super.isAssignableFrom(srcType) || DESIGNER_INT_TYPE.equals(srcType) || DESIGNER_FLOAT_TYPE.equals(srcType));
		}

		public boolean isNumeric() {
			return true;
		}
	};

	public static final DesignerType DESIGNER_SECTION_TYPE = new DesignerTypeImpl("Section") {

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.MESSAGE;
		}

		public boolean isValidValue(String value, String pattern) {
			return true;
		}

		// Section is a section type but not a message type, unlike DataObject, which is both.
		public boolean isSectionType() {
			return true;
		}
	};

	static final DesignerType DESIGNER_LONG_TYPE = new DesignerTypeImpl("Long") {

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.INTEGRAL;
		}

		public boolean isValidValue(String value, String pattern) {
			try {
				Wrapper.parseLong(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Besides itself, Long accepts only Integer.
			return (super.isAssignableFrom(srcType) || DESIGNER_INT_TYPE.equals(srcType));
		}

		public boolean isNumeric() {
			return true;
		}
	};

	static final DesignerType DESIGNER_BOOLEAN_TYPE = new DesignerTypeImpl("Boolean") {

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.BOOLEAN;
		}

		public boolean isValidValue(String value, String pattern) {
			// Case-sensitive, so TRUE or True fails.
			return (value.equals("true") || value.equals("false"));
		}
	};

	/**
	 * List types share the outer objInfo; each is named after its component plus List, for example
	 * IntegerList.
	 */
	public static final class DesignerListType extends DesignerTypeImpl {

		private DesignerType componentType;

		protected DesignerListType(DesignerType componentType) {
			// componentType must be non-null and already constructed, because its name is read
			// here.
			super(componentType.getName() + "List");
			this.componentType = componentType;
		}

		public DesignerType getComponentType() {
			return componentType;
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			if (srcType instanceof DesignerListType) {
				DesignerListType srcListType = (DesignerListType) srcType;
				// Follows the component rule: DoubleList accepts IntegerList because Double
				// accepts Integer, but IntegerList rejects DoubleList; a non-list source is never
				// accepted.
				return componentType.isAssignableFrom(srcListType.componentType);
			}
			return false;
		}

		public boolean isListType() {
			return true;
		}

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.LIST;
		}

		public boolean isValidValue(String value, String pattern) {
			// can not convert a String value to a list.
			return false;
		}
	}

	static final DesignerType DESIGNER_VOID_TYPE = new DesignerTypeImpl("Void") {

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.VOID;
		}

		public boolean isValidValue(String value, String pattern) {
			// No string is a valid Void value.
			return false;
		}
	};

	/**
	 * Default and canonical formats use different syntaxes, a SimpleDateFormat pattern and a '%'
	 * ISO pattern without zone, so parseDate sends each to a different engine.
	 */
	static final DesignerType DESIGNER_DATE_TIME_TYPE = new DesignerDateType("DateTime") {
		@Override
		public String getDefaultFormat() {
			return  SIMPLE_DATE_TIME_FORMAT;
		}
		
		@Override
		public String getCanonicalFormat() {
			return ISO_DATE_TIME_FORMAT_NO_TZ;
		}

	};

	static final DesignerType DESIGNER_TIME_ONLY_TYPE = new DesignerDateType("TimeOnly") {
		@Override
		public String getDefaultFormat() {
			return  SIMPLE_TIME_FORMAT;
		}

		@Override
		public String getCanonicalFormat() {
			return ISO_TIME_FORMAT_NO_TZ;
		}
	};

	static final DesignerType DESIGNER_DATE_ONLY_TYPE =	new DesignerDateType("DateOnly") {
		@Override
		public String getDefaultFormat() {
			return  SIMPLE_DATE_FORMAT;
		}
		
		@Override
		public String getCanonicalFormat() {
			return ISO_DATE_FORMAT_NO_TZ;
		}
	};

	/**
	 * The ISO constants keep the inherited getCanonicalFormat, which returns this same
	 * zone-bearing pattern.
	 */
	public static final DesignerISODateType DESIGNER_ISO_DATE_TIME_TYPE = new DesignerISODateType("ISODateTime") {
		@Override
		public String getDefaultFormat() {
			return ISO_DATE_TIME_FORMAT;
		}
	};
	
	public static final DesignerISODateType DESIGNER_ISO_TIME_TYPE = new DesignerISODateType("ISOTime") {
		@Override
		public String getDefaultFormat() {
			return ISO_TIME_FORMAT;
		}
	};
	
	public static final DesignerISODateType DESIGNER_ISO_DATE_TYPE = new DesignerISODateType("ISODate") {
		@Override
		public String getDefaultFormat() {
			return ISO_DATE_FORMAT;
		}
	};

	/**
	 * Binary type. Value represented as HEX format
	 */
	static final DesignerType DESIGNER_BINARY_TYPE = new DesignerTypeImpl("Binary") {

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.RAW;
		}

		public boolean isValidValue(String value, String pattern) {
			// Requires an even count of hex digits in either case: 0aF1 passes, ABC fails on
			// length, and an empty string passes.
			if (value.length() % 2 != 0)
				return false;

			for (int i = 0; i < value.length(); i++) {
				char c = Character.toUpperCase(value.charAt(i));
				if (!(Character.isDigit(c) || ((c >= 'A') && (c <= 'F'))))
					return false;
			}
			return true;
		}
	};

	/**
	 * Represents raw data of message
	 */
	static final DesignerType DESIGNER_RAW_MESSAGE_TYPE = new DesignerTypeImpl("RawMessage") {

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.RAW;
		}

		public boolean isValidValue(String value, String pattern) {
			// Same digit check as Binary without the even-length rule, so ABC passes here.
			for (int i = 0; i < value.length(); i++) {
				char c = Character.toUpperCase(value.charAt(i));
				if (!(Character.isDigit(c) || ((c >= 'A') && (c <= 'F'))))
					return false;
			}
			return true;
		}
	};

	static final DesignerType DESIGNER_MAP_TYPE = new DesignerTypeImpl("Map") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.MAP;
		}

		public boolean isValidValue(String value, String typePattern) {
			return true;
		}
	};

	/**
	 * Generic Object of any type will be stored in this type
	 */
	static final DesignerType DESIGNER_OBJECT_TYPE = new DesignerTypeImpl("Object") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.ANY;
		}

		public boolean isValidValue(String value, String typePattern) {
			return true;
		}
	};

	static final DesignerType DESIGNER_BIG_INT_TYPE = new DesignerTypeImpl("BigInteger") {
		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.INTEGRAL;
		}

		public boolean isValidValue(String value, String pattern) {
			try {
				// BigInteger has no fixed width, so values beyond the long range pass.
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

	public static final DesignerType DESIGNER_BIG_DECIMAL_TYPE = new DesignerTypeImpl("BigDecimal") {

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.DECIMAL;
		}

		public boolean isValidValue(String value, String pattern) {
			try {
				// BigDecimal syntax accepts 1e3 and 1.50 but rejects NaN and Infinity.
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
	
	/**
	 * Represents a dataobject which contains nested sections as fields
	 */
	static final DesignerType DESIGNER_DATAOBJECT_TYPE = new DesignerTypeImpl("DataObject") {

		public DesignerTypeCategory getTypeCategory() {
			return DesignerTypeCategory.MESSAGE;
		}

		public boolean isValidValue(String value, String pattern) {
			// Nested sections cannot be written as a single string, so every value fails.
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
	 * Each list follows its component constant in the class; placing one above its component would
	 * pass null to DesignerListType during static initialization.
	 */
	static final DesignerListType DESIGNER_BIG_DECIMAL_LIST_TYPE = new DesignerListType(DESIGNER_BIG_DECIMAL_TYPE);
	
	static final DesignerListType DESIGNER_BIG_INT_LIST_TYPE = new DesignerListType(DESIGNER_BIG_INT_TYPE);
	
	static final DesignerListType DESIGNER_BINARY_LIST_TYPE = new DesignerListType(DESIGNER_BINARY_TYPE);
	
	static final DesignerListType DESIGNER_BOOLEAN_LIST_TYPE = new DesignerListType(DESIGNER_BOOLEAN_TYPE);
	
	static final DesignerListType DESIGNER_CHAR_LIST_TYPE = new DesignerListType(DESIGNER_CHAR_TYPE);
	
	static final DesignerListType DESIGNER_SCALED_DECIMAL_LIST_TYPE = new DesignerListType(DESIGNER_SCALED_DECIMAL_TYPE);
	
	static final DesignerListType DESIGNER_DATE_ONLY_LIST_TYPE = new DesignerListType(DESIGNER_DATE_ONLY_TYPE);
	
	static final DesignerListType DESIGNER_DATE_TIME_LIST_TYPE = new DesignerListType(DESIGNER_DATE_TIME_TYPE);
	
	static final DesignerListType DESIGNER_DOUBLE_LIST_TYPE = new DesignerListType(DESIGNER_DOUBLE_TYPE);
	
	static final DesignerListType DESIGNER_FLOAT_LIST_TYPE = new DesignerListType(DESIGNER_FLOAT_TYPE);
	
	static final DesignerListType DESIGNER_INT_LIST_TYPE = new DesignerListType(DESIGNER_INT_TYPE);
	
	static final DesignerListType DESIGNER_ISO_DATE_LIST_TYPE = new DesignerListType(DESIGNER_ISO_DATE_TYPE);
	
	static final DesignerListType DESIGNER_ISO_DATE_TIME_LIST_TYPE = new DesignerListType(DESIGNER_ISO_DATE_TIME_TYPE);
	
	static final DesignerListType DESIGNER_ISO_TIME_LIST_TYPE = new DesignerListType(DESIGNER_ISO_TIME_TYPE);
	
	static final DesignerListType DESIGNER_LONG_LIST_TYPE = new DesignerListType(DESIGNER_LONG_TYPE);
	
	static final DesignerListType DESIGNER_STRING_LIST_TYPE = new DesignerListType(DESIGNER_STRING_TYPE);
	
	static final DesignerListType DESIGNER_TIME_ONLY_LIST_TYPE = new DesignerListType(DESIGNER_TIME_ONLY_TYPE);
	
	static final DesignerListType DESIGNER_RAW_MESSAGE_LIST_TYPE = new DesignerListType(DESIGNER_RAW_MESSAGE_TYPE);
	
	static final DesignerListType DESIGNER_OBJECT_LIST_TYPE = new DesignerListType(DESIGNER_OBJECT_TYPE);
	
	static final DesignerListType DESIGNER_MAP_LIST_TYPE = new DesignerListType(DESIGNER_MAP_TYPE);

	/**
	 * These are compile-time constants, so the date types above that return them see their values
	 * even though they are declared later; the '%' marks them as ISO patterns for isISOPattern.
	 */
	public static final String ISO_DATE_TIME_FORMAT = "%Y-%M-%DT%h:%m:%s%z";	
	public static final String ISO_DATE_FORMAT = "%Y-%M-%D%z";
	public static final String ISO_TIME_FORMAT = "%h:%m:%s%z";
	public static final String ISO_DATE_TIME_FORMAT_NO_TZ = "%Y-%M-%DT%h:%m:%s";	
	public static final String ISO_DATE_FORMAT_NO_TZ = "%Y-%M-%D";
	public static final String ISO_TIME_FORMAT_NO_TZ = "%h:%m:%s";

}
