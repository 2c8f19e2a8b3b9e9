package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FormulaTypeConstants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Class DataTypeConstants.
 */
public abstract class DataTypeConstants {
	
	/** The Constant DESIGNER_BIG_DECIMAL_TYPE. */
	public final static DesignerType DESIGNER_BIG_DECIMAL_TYPE = DesignerTypeImpl.DESIGNER_BIG_DECIMAL_TYPE;  

	/** The Constant DESIGNER_BIG_INT_TYPE. */
	public final static  DesignerType DESIGNER_BIG_INT_TYPE = DesignerTypeImpl.DESIGNER_BIG_INT_TYPE;  

	/** The Constant DESIGNER_BINARY_TYPE. */
	public final static  DesignerType DESIGNER_BINARY_TYPE = DesignerTypeImpl.DESIGNER_BINARY_TYPE;  

	/** The Constant DESIGNER_BOOLEAN_TYPE. */
	public final static  DesignerType DESIGNER_BOOLEAN_TYPE = DesignerTypeImpl.DESIGNER_BOOLEAN_TYPE;  
	
	/** The Constant DESIGNER_VOID_TYPE. */
	public final static DesignerType DESIGNER_VOID_TYPE = DesignerTypeImpl.DESIGNER_VOID_TYPE;

	/** The Constant DESIGNER_CHAR_TYPE. */
	public final static  DesignerType DESIGNER_CHAR_TYPE = DesignerTypeImpl.DESIGNER_CHAR_TYPE;  

	/** The Constant DESIGNER_DATAOBJECT_TYPE. */
	public final static  DesignerType DESIGNER_DATAOBJECT_TYPE = DesignerTypeImpl.DESIGNER_DATAOBJECT_TYPE;  

	/** The Constant DESIGNER_SCALED_DECIMAL_TYPE. */
	public final static  DesignerType DESIGNER_SCALED_DECIMAL_TYPE = DesignerTypeImpl.DESIGNER_SCALED_DECIMAL_TYPE;  

	/** The Constant DESIGNER_DATE_ONLY_TYPE. */
	public final static  DesignerType DESIGNER_DATE_ONLY_TYPE = DesignerTypeImpl.DESIGNER_DATE_ONLY_TYPE;  

	/** The Constant DESIGNER_DATE_TIME_TYPE. */
	public final static  DesignerType DESIGNER_DATE_TIME_TYPE = DesignerTypeImpl.DESIGNER_DATE_TIME_TYPE;  

	/** The Constant DESIGNER_DOUBLE_TYPE. */
	public final static  DesignerType DESIGNER_DOUBLE_TYPE = DesignerTypeImpl.DESIGNER_DOUBLE_TYPE;  

	/** The Constant DESIGNER_FLOAT_TYPE. */
	public final static  DesignerType DESIGNER_FLOAT_TYPE = DesignerTypeImpl.DESIGNER_FLOAT_TYPE;  

	/** The Constant DESIGNER_INT_TYPE. */
	public final static  DesignerType DESIGNER_INT_TYPE = DesignerTypeImpl.DESIGNER_INT_TYPE;  

	/** The Constant DESIGNER_ISO_DATE_TYPE. */
	public final static  DesignerType DESIGNER_ISO_DATE_TYPE = DesignerTypeImpl.DESIGNER_ISO_DATE_TYPE;  

	/** The Constant DESIGNER_ISO_DATE_TIME_TYPE. */
	public final static  DesignerType DESIGNER_ISO_DATE_TIME_TYPE = DesignerTypeImpl.DESIGNER_ISO_DATE_TIME_TYPE;  

	/** The Constant DESIGNER_ISO_TIME_TYPE. */
	public final static  DesignerType DESIGNER_ISO_TIME_TYPE = DesignerTypeImpl.DESIGNER_ISO_TIME_TYPE;  

	/** The Constant DESIGNER_LONG_TYPE. */
	public final static  DesignerType DESIGNER_LONG_TYPE = DesignerTypeImpl.DESIGNER_LONG_TYPE;  

	/** The Constant DESIGNER_SECTION_TYPE. */
	public final static  DesignerType DESIGNER_SECTION_TYPE = DesignerTypeImpl.DESIGNER_SECTION_TYPE;  

	/** The Constant DESIGNER_STRING_TYPE. */
	public final static  DesignerType DESIGNER_STRING_TYPE = DesignerTypeImpl.DESIGNER_STRING_TYPE;  

	/** The Constant DESIGNER_TIME_ONLY_TYPE. */
	public final static  DesignerType DESIGNER_TIME_ONLY_TYPE = DesignerTypeImpl.DESIGNER_TIME_ONLY_TYPE;  

	/** The Constant DESIGNER_RAW_MESSAGE_TYPE. */
	public final static  DesignerType DESIGNER_RAW_MESSAGE_TYPE = DesignerTypeImpl.DESIGNER_RAW_MESSAGE_TYPE;  
	
	/** The Constant DESIGNER_OBJECT_TYPE. */
	public final static  DesignerType DESIGNER_OBJECT_TYPE = DesignerTypeImpl.DESIGNER_OBJECT_TYPE;  

	/** The Constant DESIGNER_MAP_TYPE. */
	public final static  DesignerType DESIGNER_MAP_TYPE = DesignerTypeImpl.DESIGNER_MAP_TYPE;  

	/** The Constant DESIGNER_BIG_DECIMAL_LIST_TYPE. */
	public final static DesignerType DESIGNER_BIG_DECIMAL_LIST_TYPE = DesignerTypeImpl.DESIGNER_BIG_DECIMAL_LIST_TYPE;

	/** The Constant DESIGNER_BIG_INT_LIST_TYPE. */
	public final static DesignerType DESIGNER_BIG_INT_LIST_TYPE = DesignerTypeImpl.DESIGNER_BIG_INT_LIST_TYPE;

	/** The Constant DESIGNER_BINARY_LIST_TYPE. */
	public final static DesignerType DESIGNER_BINARY_LIST_TYPE = DesignerTypeImpl.DESIGNER_BINARY_LIST_TYPE;

	/** The Constant DESIGNER_BOOLEAN_LIST_TYPE. */
	public final static DesignerType DESIGNER_BOOLEAN_LIST_TYPE = DesignerTypeImpl.DESIGNER_BOOLEAN_LIST_TYPE;

	/** The Constant DESIGNER_CHAR_LIST_TYPE. */
	public final static DesignerType DESIGNER_CHAR_LIST_TYPE = DesignerTypeImpl.DESIGNER_CHAR_LIST_TYPE;

	/** The Constant DESIGNER_SCALED_DECIMAL_LIST_TYPE. */
	public final static DesignerType DESIGNER_SCALED_DECIMAL_LIST_TYPE = DesignerTypeImpl.DESIGNER_SCALED_DECIMAL_LIST_TYPE;

	/** The Constant DESIGNER_DATE_ONLY_LIST_TYPE. */
	public final static DesignerType DESIGNER_DATE_ONLY_LIST_TYPE = DesignerTypeImpl.DESIGNER_DATE_ONLY_LIST_TYPE;

	/** The Constant DESIGNER_DATE_TIME_LIST_TYPE. */
	public final static DesignerType DESIGNER_DATE_TIME_LIST_TYPE = DesignerTypeImpl.DESIGNER_DATE_TIME_LIST_TYPE;

	/** The Constant DESIGNER_DOUBLE_LIST_TYPE. */
	public final static DesignerType DESIGNER_DOUBLE_LIST_TYPE = DesignerTypeImpl.DESIGNER_DOUBLE_LIST_TYPE;

	/** The Constant DESIGNER_FLOAT_LIST_TYPE. */
	public final static DesignerType DESIGNER_FLOAT_LIST_TYPE = DesignerTypeImpl.DESIGNER_FLOAT_LIST_TYPE;

	/** The Constant DESIGNER_INT_LIST_TYPE. */
	public final static DesignerType DESIGNER_INT_LIST_TYPE = DesignerTypeImpl.DESIGNER_INT_LIST_TYPE;

	/** The Constant DESIGNER_ISO_DATE_LIST_TYPE. */
	public final static DesignerType DESIGNER_ISO_DATE_LIST_TYPE = DesignerTypeImpl.DESIGNER_ISO_DATE_LIST_TYPE;

	/** The Constant DESIGNER_ISO_DATE_TIME_LIST_TYPE. */
	public final static DesignerType DESIGNER_ISO_DATE_TIME_LIST_TYPE = DesignerTypeImpl.DESIGNER_ISO_DATE_TIME_LIST_TYPE;

	/** The Constant DESIGNER_ISO_TIME_LIST_TYPE. */
	public final static DesignerType DESIGNER_ISO_TIME_LIST_TYPE = DesignerTypeImpl.DESIGNER_ISO_TIME_LIST_TYPE;

	/** The Constant DESIGNER_LONG_LIST_TYPE. */
	public final static DesignerType DESIGNER_LONG_LIST_TYPE = DesignerTypeImpl.DESIGNER_LONG_LIST_TYPE;

	/** The Constant DESIGNER_STRING_LIST_TYPE. */
	public final static DesignerType DESIGNER_STRING_LIST_TYPE = DesignerTypeImpl.DESIGNER_STRING_LIST_TYPE;

	/** The Constant DESIGNER_TIME_ONLY_LIST_TYPE. */
	public final static DesignerType DESIGNER_TIME_ONLY_LIST_TYPE = DesignerTypeImpl.DESIGNER_TIME_ONLY_LIST_TYPE;

	/** The Constant DESIGNER_RAW_MESSAGE_LIST_TYPE. */
	public final static DesignerType DESIGNER_RAW_MESSAGE_LIST_TYPE = DesignerTypeImpl.DESIGNER_RAW_MESSAGE_LIST_TYPE;

	/** The Constant DESIGNER_OBJECT_LIST_TYPE. */
	public final static DesignerType DESIGNER_OBJECT_LIST_TYPE = DesignerTypeImpl.DESIGNER_OBJECT_LIST_TYPE;

	/** The Constant DESIGNER_MAP_LIST_TYPE. */
	public final static DesignerType DESIGNER_MAP_LIST_TYPE = DesignerTypeImpl.DESIGNER_MAP_LIST_TYPE;
	
	/**
	 * Maps legacy type names ("Date", "Message") to their current names.
	 */
	public static String fixDesignerType(String type) {
		// Matching is exact and case-sensitive, so null or any other name passes through
		// unchanged. The two checks are independent, since "DateTime" never equals "Message".
		if ("Date".equals(type)) {
			type = "DateTime";
		}

		if ("Message".equals(type)) {
			type = "DataObject";
		}

		return type;
	}

	/**
	 * A subset of fieldDataTypes that has only one date type, the date-time type.
	 */
	private static final DesignerType[] basicFieldDataTypes = {
			DESIGNER_BOOLEAN_TYPE, DESIGNER_CHAR_TYPE, DESIGNER_DATE_TIME_TYPE, DESIGNER_DOUBLE_TYPE, DESIGNER_FLOAT_TYPE,
			DESIGNER_INT_TYPE, DESIGNER_LONG_TYPE, DESIGNER_STRING_TYPE
    };

	/**
	 * Scalar field types only. fieldDataTypesNoISODATE is this list without the three ISO types,
	 * so the two must be edited together.
	 */
	private static final DesignerType[] fieldDataTypes = {
	            DESIGNER_BIG_DECIMAL_TYPE, DESIGNER_BIG_INT_TYPE, DESIGNER_BINARY_TYPE, DESIGNER_BOOLEAN_TYPE, DESIGNER_CHAR_TYPE,
	            DESIGNER_DATE_ONLY_TYPE, DESIGNER_DATE_TIME_TYPE, DESIGNER_DOUBLE_TYPE, DESIGNER_FLOAT_TYPE, 
	            DESIGNER_ISO_DATE_TYPE, DESIGNER_ISO_DATE_TIME_TYPE, DESIGNER_ISO_TIME_TYPE, DESIGNER_INT_TYPE, 
	            DESIGNER_LONG_TYPE, DESIGNER_STRING_TYPE, DESIGNER_TIME_ONLY_TYPE, DESIGNER_SCALED_DECIMAL_TYPE
	    };

	/**
	 * The first 17 entries follow the order of the first 17 in allDataTypes, and each entry lines
	 * up by index with formulaListTypes. An entry added or moved here must be added or moved at
	 * the same index in those arrays.
	 */
	private static final DesignerType[] listDataTypes = {
            DESIGNER_BIG_DECIMAL_LIST_TYPE, DESIGNER_BIG_INT_LIST_TYPE, DESIGNER_BINARY_LIST_TYPE, DESIGNER_BOOLEAN_LIST_TYPE, DESIGNER_CHAR_LIST_TYPE,
            DESIGNER_DATE_ONLY_LIST_TYPE, DESIGNER_DATE_TIME_LIST_TYPE, DESIGNER_DOUBLE_LIST_TYPE, DESIGNER_FLOAT_LIST_TYPE, 
            DESIGNER_ISO_DATE_LIST_TYPE, DESIGNER_ISO_DATE_TIME_LIST_TYPE, DESIGNER_ISO_TIME_LIST_TYPE, DESIGNER_INT_LIST_TYPE, 
            DESIGNER_LONG_LIST_TYPE, DESIGNER_STRING_LIST_TYPE, DESIGNER_TIME_ONLY_LIST_TYPE, DESIGNER_SCALED_DECIMAL_LIST_TYPE,
            DESIGNER_RAW_MESSAGE_LIST_TYPE, DESIGNER_OBJECT_LIST_TYPE, DESIGNER_MAP_LIST_TYPE
    };
	
	/** The Constant fieldDataTypesNoISODATE. */
	private static final DesignerType[] fieldDataTypesNoISODATE = {
	            DESIGNER_BIG_DECIMAL_TYPE, DESIGNER_BIG_INT_TYPE, DESIGNER_BINARY_TYPE, DESIGNER_BOOLEAN_TYPE, DESIGNER_CHAR_TYPE,
	            DESIGNER_DATE_ONLY_TYPE, DESIGNER_DATE_TIME_TYPE, DESIGNER_DOUBLE_TYPE, DESIGNER_FLOAT_TYPE,
	            DESIGNER_INT_TYPE, DESIGNER_LONG_TYPE, DESIGNER_STRING_TYPE, DESIGNER_TIME_ONLY_TYPE, DESIGNER_SCALED_DECIMAL_TYPE
	    };

	/** The Constant allDataTypes. */
	private static final DesignerType[] allDataTypes = {
	            DESIGNER_BIG_DECIMAL_TYPE, DESIGNER_BIG_INT_TYPE, DESIGNER_BINARY_TYPE, DESIGNER_BOOLEAN_TYPE, DESIGNER_CHAR_TYPE,
	            DESIGNER_DATE_ONLY_TYPE, DESIGNER_DATE_TIME_TYPE, DESIGNER_DOUBLE_TYPE, DESIGNER_FLOAT_TYPE, 
	            DESIGNER_ISO_DATE_TYPE, DESIGNER_ISO_DATE_TIME_TYPE, DESIGNER_ISO_TIME_TYPE, DESIGNER_INT_TYPE, 
	            DESIGNER_LONG_TYPE, DESIGNER_STRING_TYPE, DESIGNER_TIME_ONLY_TYPE, DESIGNER_SCALED_DECIMAL_TYPE,
	            DESIGNER_VOID_TYPE, DESIGNER_SECTION_TYPE, DESIGNER_DATAOBJECT_TYPE, DESIGNER_RAW_MESSAGE_TYPE, DESIGNER_OBJECT_TYPE, DESIGNER_MAP_TYPE
	    };
	 

	/** The Constant formulaTypes. */
	public static final Object[] formulaTypes = {
        FormulaTypeConstants.BIG_DECIMAL_TYPE,  FormulaTypeConstants.BIG_INTEGER_TYPE,  FormulaTypeConstants.BINARY_TYPE,     FormulaTypeConstants.BOOLEAN_TYPE,      FormulaTypeConstants.CHAR_TYPE,
        FormulaTypeConstants.DATE_TYPE,         FormulaTypeConstants.DATE_TYPE,         FormulaTypeConstants.DOUBLE_TYPE,       FormulaTypeConstants.FLOAT_TYPE,        FormulaTypeConstants.ISO_DATE_TYPE,
        FormulaTypeConstants.ISO_DATE_TYPE,     FormulaTypeConstants.ISO_DATE_TYPE,     FormulaTypeConstants.INT_TYPE,          FormulaTypeConstants.LONG_TYPE,         FormulaTypeConstants.STRING_TYPE,
        FormulaTypeConstants.DATE_TYPE,         FormulaTypeConstants.SCALED_DECIMAL_TYPE, FormulaTypeConstants.VOID_TYPE, FormulaTypeConstants.SECTION_TYPE, FormulaTypeConstants.MESSAGE_TYPE, FormulaTypeConstants.RAW_MESSAGE_TYPE,  FormulaTypeConstants.OBJECT_TYPE, FormulaTypeConstants.MAP_TYPE
    };
	
	/** The Constant formulaListTypes. */
	public static final Object[] formulaListTypes = {
	        FormulaTypeConstants.BIG_DECIMAL_LIST,  FormulaTypeConstants.BIG_INTEGER_LIST,  FormulaTypeConstants.BINARY_LIST,     FormulaTypeConstants.BOOLEAN_LIST,      FormulaTypeConstants.CHAR_LIST,
	        FormulaTypeConstants.DATE_LIST,         FormulaTypeConstants.DATE_LIST,         FormulaTypeConstants.DOUBLE_LIST,       FormulaTypeConstants.FLOAT_LIST,
	        FormulaTypeConstants.CALENDAR_LIST,     FormulaTypeConstants.CALENDAR_LIST,     FormulaTypeConstants.CALENDAR_LIST,     FormulaTypeConstants.INT_LIST,          FormulaTypeConstants.LONG_LIST,
	        FormulaTypeConstants.STRING_LIST,       FormulaTypeConstants.DATE_LIST,         FormulaTypeConstants.SCALED_DECIMAL_LIST,
            FormulaTypeConstants.RAW_MESSAGE_LIST, FormulaTypeConstants.OBJECT_LIST, FormulaTypeConstants.MAP_TYPE_LIST
    };

	/**
	 * Checks if is section type.
	 * 
	 * @param type the type
	 * @return true, if is section type
	 */
	public static boolean isSectionType(DesignerType type) {
		return DESIGNER_SECTION_TYPE.equals(type);
	}

	public static boolean isSectionType(String type) {
		// Compares against the constant's string form directly. Legacy names are not passed
		// through fixDesignerType here, so "Date" or "Message" is compared as given.
		return DESIGNER_SECTION_TYPE.toString().equals(type);
	}

	/**
	 * Gets the default format.
	 * 
	 * @param type the type
	 * 
	 * @return the default format
	 */
	public static String getDefaultFormat(DesignerType type) {
		return type.getDefaultFormat();
	}

	/**
	 * Returns the default format for date or time types, otherwise null.
	 */
	public final static String getDefaultFormatOrNull(DesignerType type) {
		// Returning null for any non-date type lets callers tell "no format applies" apart from an
		// actual format.
		if (DataTypeConstants.isDateOrTimeType(type)) {
			return DataTypeConstants.getDefaultFormat(type);
		}
		return null;
	}
	
	/**
	 * Returns the canonical format for date or time types, otherwise null.
	 */
	public final static String getCanonicalFormatOrNull(DesignerType type) {
		if (DataTypeConstants.isDateOrTimeType(type)) {
			return DataTypeConstants.getCanonicalDateFormat(type);
		}
		return null;
	}

	/**
	 * Gets the default date format.
	 * 
	 * @param type the type
	 * 
	 * @return the default date format
	 */
	public static String getDefaultDateFormat(DesignerType type) {
		return type.getDefaultFormat();
	}
	
	public static String getCanonicalDateFormat(DesignerType type) {
		return type.getCanonicalFormat();
	}

	/**
	 * Checks if is date or time type.
	 * 
	 * @param type the type
	 * @return true, if is date or time type
	 */
	public static boolean isDateOrTimeType(DesignerType type) {
		// True for the three simple types (date-time, date-only, time-only) and for the three ISO
		// types.
		return isSimpleDateOrTimeType(type) || isISODateOrTimeType(type);
	}
	
	/**
	 * Checks if is decimal type.
	 * 
	 * @param type the type
	 * @return true, if is decimal type
	 */
	public static boolean isDecimalType(DesignerType type) {
		// Calls equals on the argument, so a null type throws NullPointerException. The
		// constant-first checks below return false for null instead.
		return type.equals(DESIGNER_FLOAT_TYPE) || type.equals(DESIGNER_DOUBLE_TYPE)
				|| type.equals(DESIGNER_BIG_DECIMAL_TYPE) || type.equals(DESIGNER_SCALED_DECIMAL_TYPE);
	}
	
	/**
	 * Checks if is integral type.
	 * 
	 * @param type the type
	 * @return true, if is integral type
	 */
	public static boolean isIntegralType(DesignerType type) {
		// Same null behaviour as isDecimalType. Compare isIntegerType, which accepts int alone.
		return type.equals(DESIGNER_INT_TYPE) || type.equals(DESIGNER_LONG_TYPE) || type.equals(DESIGNER_BIG_INT_TYPE);
	}

	/**
	 * Checks if is simple date or time type.
	 * 
	 * @param type the type
	 * @return true, if is simple date or time type
	 */
	public static boolean isSimpleDateOrTimeType(DesignerType type) {
		return DESIGNER_DATE_TIME_TYPE.equals(type) || DESIGNER_DATE_ONLY_TYPE.equals(type)
				|| DESIGNER_TIME_ONLY_TYPE.equals(type);
	}
	
	/**
	 * Checks if is iso date or time type.
	 * 
	 * @param type the type
	 * @return true, if is iso date or time type
	 */
	public static boolean isISODateOrTimeType(DesignerType type) {
		return DESIGNER_ISO_DATE_TIME_TYPE.equals(type) || DESIGNER_ISO_DATE_TYPE.equals(type) || DESIGNER_ISO_TIME_TYPE.equals(type);
	}

	/**
	 * Checks if is string type.
	 * 
	 * @param type the type
	 * 
	 * @return true, if is string type
	 */
	public static boolean isStringType(DesignerType type) {
		return DESIGNER_STRING_TYPE.equals(type);
	}

	/**
	 * Checks if is integer type.
	 * 
	 * @param type the type
	 * @return true, if is integer type
	 */
	public static boolean isIntegerType(DesignerType type) {
		// Only int counts; long and big integer are left to isIntegralType.
		return DESIGNER_INT_TYPE.equals(type);
	}

	/**
	 * Checks if is numeric type.
	 * 
	 * @param type the type
	 * @return true, if is numeric type
	 */
	public static boolean isNumericType(DesignerType type) {
		return type.isNumeric();
	}

	/**
	 * Checks if is assignable type.
	 * 
	 * @param destinationType the destination type
	 * @param srcType the src type
	 * @return true, if is assignable type
	 */
	public static boolean isAssignableType(DesignerType destinationType, DesignerType srcType) {
		return destinationType.isAssignableFrom(srcType);
	}

	public static String getDesignerDateFormat(String format) {
		return DesignerTypeImpl.DesignerDateType.getDesignerDateFormat(format);
	}
	
	/**
	 * Returns the pattern adjusted to the value's milliseconds, or the
	 * designer pattern if the value cannot be parsed.
	 */
	public static String getDesignerDateFormatFixMillis(String arg, String pattern) {
		// The pattern is normalised first, so on a parse failure the normalised pattern is
		// returned, not the caller's.
		pattern = getDesignerDateFormat(pattern);
		try {
			return DesignerTypeImpl.DesignerDateType.getPatternFixMillis(arg, pattern);
		} catch (ParseException e) {
			return pattern;
		}
	}

	/**
	 * Parses the value with the pattern, retrying without milliseconds on failure.
	 */
	public static Date getDateForValue(String arg, String pattern) throws ParseException {
		// Normalised before the ".SSS" check, so the retry works on the same pattern the first
		// parse used.
		pattern = DesignerTypeImpl.DesignerDateType.getDesignerDateFormat(pattern);
		Date date;
		try {
			date = parseDate(arg, pattern);
		}
		catch (ParseException e) {
			// Every ".SSS" is removed, e.g. "HH:mm:ss.SSS" becomes "HH:mm:ss". A pattern without
			// ".SSS" is retried unchanged. A second failure propagates to the caller.
			if (pattern.contains(".SSS")) {
				pattern = pattern.replace(".SSS", "");
			}
			date = parseDate(arg, pattern);
		}
		return date;
	}

	public static String[] getDesignerDateFormats() {
		return DesignerTypeImpl.DesignerDateType.getDesignerDateFormats();
	}
	
	public static boolean isValidFormat(DesignerType type, String format) {
		return type.isValidFormat(format);
	}
	
	public static boolean isValidValue(DesignerType type, String value, String format) {
		return type.isValidValue(value, format);
	}

	/**
	 * Designer type to formula type.
	 * 
	 * @param designerType the designer type
	 * 
	 * @return the formula type
	 */
	public static Object toFormulaType(DesignerType designerType) {
		// formulaTypes[i] is the formula type for allDataTypes[i], so both arrays must keep the
		// same length and order. Several designer types share one formula type. Date-only,
		// date-time and time-only all map to DATE_TYPE, and the three ISO types all map to
		// ISO_DATE_TYPE.
		for (int i = 0; i < allDataTypes.length; ++i) {
			if (allDataTypes[i].equals(designerType)) {
				return formulaTypes[i];
			}
		}
		// List types map the same way, by index between listDataTypes and formulaListTypes.
		for (int i = 0; i < listDataTypes.length; ++i) {
			if (listDataTypes[i].equals(designerType)) {
				return formulaListTypes[i];
			}
		}
		// Only reached for types found in neither table; anything else ends in
		// IllegalArgumentException.
		if (designerType instanceof FormulaTypeWrapper) {
			return ((FormulaTypeWrapper)designerType).getFormulaType();
		}
		throw new IllegalArgumentException("Not a designer type " + designerType);
	}
	
	public static boolean isDesignerType(DesignerType designerType) {
		// Only members of the two tables count. A FormulaTypeWrapper that toFormulaType accepts
		// gives false here.
		for (DesignerType allDataType : allDataTypes) {
			if (allDataType.equals(designerType)) {
				return true;
			}
		}
		for (DesignerType listDataType : listDataTypes) {
			if (listDataType.equals(designerType)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSectionFormulaType(Object formulaType) {
		return formulaType instanceof DataFieldSection;
	}
	
	public static boolean isPredefinedFormulaType(Object formulaType) {
		// Checks scalar formula types only, so every list formula type gives false.
		for (Object type : formulaTypes) {
			if (type.equals(formulaType)) {
				return true;
			}
		}
		return false;
	}
	
	public static DesignerType designerTypetoListDesignerType(DesignerType designerType) throws DataTypeException {
		// Relies on the first 17 entries of allDataTypes and listDataTypes sharing one order. For
		// example, index 3 is boolean in both arrays.
		for (int i = 0; i < fieldDataTypes.length; ++i) {
			if (allDataTypes[i].equals(designerType)) {
				return listDataTypes[i];
			}
		}
		throw new DataTypeException("No matching designer type '" + designerType + "'");
	}
	
	public static DesignerType listDesignerTypetoDesignerType(DesignerType designerType) throws DataTypeException {
		// The component type is read from the list type itself, not from the tables.
		if (designerType instanceof DesignerTypeImpl.DesignerListType) {
			DesignerTypeImpl.DesignerListType designerListType = (DesignerTypeImpl.DesignerListType)designerType;
			return designerListType.getComponentType();
		}
		throw new DataTypeException("Not a list designer type '" + designerType + "'");
	}

	/**
	 * Formula type to designer type.
	 * 
	 * @param formulaType the formula type
	 * 
	 * @return the designer type
	 */
	public static DesignerType toDesignerType(Object formulaType) throws DataTypeException {
		// The first match wins, so a formula type shared by several designer types always yields
		// the earliest one. DATE_TYPE gives date-only (index 5), and ISO_DATE_TYPE gives ISO date
		// (index 9). Converting to a formula type and back therefore turns date-time, time-only,
		// ISO date-time and ISO time into those two types.
		for (int i = 0; i < formulaTypes.length; ++i) {
			if (formulaTypes[i].equals(formulaType) && i < allDataTypes.length) {
				return allDataTypes[i];
			}
		}
		for (int i = 0; i < formulaListTypes.length; ++i) {
			// formulaListTypes and listDataTypes both have 20 entries. The bound check keeps the
			// index within listDataTypes. As with scalars, CALENDAR_LIST yields the ISO date list and DATE_LIST
			// yields the date-only list.
			if (formulaListTypes[i].equals(formulaType)  && i < listDataTypes.length) {
				return listDataTypes[i];
			}
		}
		// The tables are searched first. These instanceof checks handle sections and data formats
		// that are not predefined values.
		if (formulaType instanceof DataFieldSection) {
			return DESIGNER_SECTION_TYPE;
		}
		if (formulaType instanceof DataFormat) {
			return DESIGNER_DATAOBJECT_TYPE;
		}
		throw new DataTypeException("No matching designer type for '" + formulaType + "'");
	}
	
	public static boolean isVoidFormulaType(Object formulaType) {
		return FormulaTypeConstants.VOID_TYPE.equals(formulaType);
	}

	/**
	 * Gets the designer type, falling back to the string type for unknown names.
	 * 
	 * @param type the type
	 * 
	 * @return the designer type
	 */
	public static DesignerType getDesignerType(String type) {
		try {
			// Legacy names are mapped before lookup, so "Date" resolves to the date-time type. Any
			// name that valueOf rejects with IllegalArgumentException becomes the string type
			// rather than an error.
			type = fixDesignerType(type);
			return DesignerTypeImpl.valueOf(type);
		} catch (IllegalArgumentException e) {
			return DESIGNER_STRING_TYPE;
		}
	}
	
	public static boolean isDesignerType(String type) {
		try {
			// Uses the same legacy mapping as getDesignerType, so "Message" counts as a designer
			// type.
			type = fixDesignerType(type);
			DesignerTypeImpl.valueOf(type);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Parses the date.
	 * 
	 * @param arg the value to parse
	 * @param pattern the date pattern
	 * @return the date
	 * @throws ParseException the parse exception
	 */
	public static Date parseDate(String arg, String pattern) throws ParseException {
		return DesignerTypeImpl.DesignerDateType.parseDateFixMillis(arg, pattern);
	}

	/**
	 * Format date.
	 * 
	 * @param date the date
	 * @return the string
	 */
	public static String formatDate(Date date, String pattern) {
		return DesignerTypeImpl.DesignerDateType.formatDate(date, pattern);
	}
	
	/**
	 * Format date.
	 * 
	 * @param date the date
	 * @return the string
	 */
	public static String formatISODate(Calendar date, String pattern) {
		return DesignerTypeImpl.DesignerDateType.formatDate(date, pattern);
	}

	public static DesignerType[] getBasicFieldDataTypes() {
	    return basicFieldDataTypes;
	}

	public static DesignerType[] getFieldDataTypes() {
        return fieldDataTypes;
    }
	
	public static DesignerType[] getListDataTypes() {
	    return listDataTypes;
	}
	
	public static DesignerType[] getFieldDataTypesNoISODATE() {
        return fieldDataTypesNoISODATE;
    }
	
	public static DesignerType[] getAllDataTypes() {
        return allDataTypes;
    }

    public static DesignerType[] getAllTypes(boolean voidType, boolean rawMessageType, boolean listType) {
        // Arrays.asList gives a fixed-size view of the shared table. Copying it into an ArrayList
        // allows removal and leaves the table itself untouched.
        List<DesignerType> paramTypeList = new ArrayList<>(Arrays.asList(getAllDataTypes()));
        if (!voidType) {
            // remove(Object) drops the first equal entry, and each type appears once in
            // allDataTypes. The result lists scalar types first, followed by the list types when
            // requested.
            paramTypeList.remove(DESIGNER_VOID_TYPE);
        }
        if (!rawMessageType) {
            paramTypeList.remove(DESIGNER_RAW_MESSAGE_TYPE);
        }
        if (listType) {
            paramTypeList.addAll(Arrays.asList(getListDataTypes()));
        }
        DesignerType[] dataTypes = paramTypeList.toArray(new DesignerType[paramTypeList.size()]);
        return dataTypes;
    }
    
    public static DesignerType[] getFieldTypes(boolean rawMessageType, boolean listType) {
        List<DesignerType> paramTypeList = new ArrayList<>(Arrays.asList(getFieldDataTypes()));
        // All three types are added together under this one flag, after the scalar field types and
        // before any list types.
        if (rawMessageType) {
            paramTypeList.add(DESIGNER_RAW_MESSAGE_TYPE);
            paramTypeList.add(DESIGNER_OBJECT_TYPE);
            paramTypeList.add(DESIGNER_MAP_TYPE);
        }
        if (listType) {
            paramTypeList.addAll(Arrays.asList(getListDataTypes()));
        }
        DesignerType[] dataTypes = paramTypeList.toArray(new DesignerType[paramTypeList.size()]);
        return dataTypes;
    }

}
