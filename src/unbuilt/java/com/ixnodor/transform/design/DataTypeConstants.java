/*
 * Holds the designer type constants in fixed tables and converts between designer types, their
 * list forms, formula types and type-name strings. The pairs allDataTypes/formulaTypes and
 * listDataTypes/formulaListTypes are matched by position: toFormulaType and toDesignerType find an
 * index in one array and read the same index in the other. designerTypetoListDesignerType pairs
 * fieldDataTypes with listDataTypes the same way. Predicates classify types as date/time, decimal,
 * integral or numeric, partly by equality with the constants and partly by asking the type itself.
 * Date helpers convert a pattern with getDesignerDateFormat before parsing, and can retry without
 * ".SSS" when parsing fails.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class DataTypeConstants {

    /**
     * Each constant is assigned the matching DesignerTypeImpl field, so equality checks in this
     * class compare against the same references the implementation exposes.
     */
    public static final DesignerType DESIGNER_BIG_DECIMAL_TYPE = DesignerTypeImpl.DESIGNER_BIG_DECIMAL_TYPE;

    public static final DesignerType DESIGNER_BIG_INT_TYPE = DesignerTypeImpl.DESIGNER_BIG_INT_TYPE;

    public static final DesignerType DESIGNER_BINARY_TYPE = DesignerTypeImpl.DESIGNER_BINARY_TYPE;

    public static final DesignerType DESIGNER_BOOLEAN_TYPE = DesignerTypeImpl.DESIGNER_BOOLEAN_TYPE;

    public static final DesignerType DESIGNER_VOID_TYPE = DesignerTypeImpl.DESIGNER_VOID_TYPE;

    public static final DesignerType DESIGNER_CHAR_TYPE = DesignerTypeImpl.DESIGNER_CHAR_TYPE;

    public static final DesignerType DESIGNER_DATAOBJECT_TYPE = DesignerTypeImpl.DESIGNER_DATAOBJECT_TYPE;

    public static final DesignerType DESIGNER_SCALED_DECIMAL_TYPE = DesignerTypeImpl.DESIGNER_SCALED_DECIMAL_TYPE;

    public static final DesignerType DESIGNER_DATE_ONLY_TYPE = DesignerTypeImpl.DESIGNER_DATE_ONLY_TYPE;

    public static final DesignerType DESIGNER_DATE_TIME_TYPE = DesignerTypeImpl.DESIGNER_DATE_TIME_TYPE;

    public static final DesignerType DESIGNER_DOUBLE_TYPE = DesignerTypeImpl.DESIGNER_DOUBLE_TYPE;

    public static final DesignerType DESIGNER_FLOAT_TYPE = DesignerTypeImpl.DESIGNER_FLOAT_TYPE;

    public static final DesignerType DESIGNER_INT_TYPE = DesignerTypeImpl.DESIGNER_INT_TYPE;

    public static final DesignerType DESIGNER_ISO_DATE_TYPE = DesignerTypeImpl.DESIGNER_ISO_DATE_TYPE;

    public static final DesignerType DESIGNER_ISO_DATE_TIME_TYPE = DesignerTypeImpl.DESIGNER_ISO_DATE_TIME_TYPE;

    public static final DesignerType DESIGNER_ISO_TIME_TYPE = DesignerTypeImpl.DESIGNER_ISO_TIME_TYPE;

    public static final DesignerType DESIGNER_LONG_TYPE = DesignerTypeImpl.DESIGNER_LONG_TYPE;

    public static final DesignerType DESIGNER_SECTION_TYPE = DesignerTypeImpl.DESIGNER_SECTION_TYPE;

    public static final DesignerType DESIGNER_STRING_TYPE = DesignerTypeImpl.DESIGNER_STRING_TYPE;

    public static final DesignerType DESIGNER_TIME_ONLY_TYPE = DesignerTypeImpl.DESIGNER_TIME_ONLY_TYPE;

    public static final DesignerType DESIGNER_RAW_MESSAGE_TYPE = DesignerTypeImpl.DESIGNER_RAW_MESSAGE_TYPE;

    public static final DesignerType DESIGNER_OBJECT_TYPE = DesignerTypeImpl.DESIGNER_OBJECT_TYPE;

    public static final DesignerType DESIGNER_MAP_TYPE = DesignerTypeImpl.DESIGNER_MAP_TYPE;

    public static final DesignerType DESIGNER_BIG_DECIMAL_LIST_TYPE = DesignerTypeImpl.DESIGNER_BIG_DECIMAL_LIST_TYPE;

    public static final DesignerType DESIGNER_BIG_INT_LIST_TYPE = DesignerTypeImpl.DESIGNER_BIG_INT_LIST_TYPE;

    public static final DesignerType DESIGNER_BINARY_LIST_TYPE = DesignerTypeImpl.DESIGNER_BINARY_LIST_TYPE;

    public static final DesignerType DESIGNER_BOOLEAN_LIST_TYPE = DesignerTypeImpl.DESIGNER_BOOLEAN_LIST_TYPE;

    public static final DesignerType DESIGNER_CHAR_LIST_TYPE = DesignerTypeImpl.DESIGNER_CHAR_LIST_TYPE;

    public static final DesignerType DESIGNER_SCALED_DECIMAL_LIST_TYPE = DesignerTypeImpl.DESIGNER_SCALED_DECIMAL_LIST_TYPE;

    public static final DesignerType DESIGNER_DATE_ONLY_LIST_TYPE = DesignerTypeImpl.DESIGNER_DATE_ONLY_LIST_TYPE;

    public static final DesignerType DESIGNER_DATE_TIME_LIST_TYPE = DesignerTypeImpl.DESIGNER_DATE_TIME_LIST_TYPE;

    public static final DesignerType DESIGNER_DOUBLE_LIST_TYPE = DesignerTypeImpl.DESIGNER_DOUBLE_LIST_TYPE;

    public static final DesignerType DESIGNER_FLOAT_LIST_TYPE = DesignerTypeImpl.DESIGNER_FLOAT_LIST_TYPE;

    public static final DesignerType DESIGNER_INT_LIST_TYPE = DesignerTypeImpl.DESIGNER_INT_LIST_TYPE;

    public static final DesignerType DESIGNER_ISO_DATE_LIST_TYPE = DesignerTypeImpl.DESIGNER_ISO_DATE_LIST_TYPE;

    public static final DesignerType DESIGNER_ISO_DATE_TIME_LIST_TYPE = DesignerTypeImpl.DESIGNER_ISO_DATE_TIME_LIST_TYPE;

    public static final DesignerType DESIGNER_ISO_TIME_LIST_TYPE = DesignerTypeImpl.DESIGNER_ISO_TIME_LIST_TYPE;

    public static final DesignerType DESIGNER_LONG_LIST_TYPE = DesignerTypeImpl.DESIGNER_LONG_LIST_TYPE;

    public static final DesignerType DESIGNER_STRING_LIST_TYPE = DesignerTypeImpl.DESIGNER_STRING_LIST_TYPE;

    public static final DesignerType DESIGNER_TIME_ONLY_LIST_TYPE = DesignerTypeImpl.DESIGNER_TIME_ONLY_LIST_TYPE;

    public static final DesignerType DESIGNER_RAW_MESSAGE_LIST_TYPE = DesignerTypeImpl.DESIGNER_RAW_MESSAGE_LIST_TYPE;

    public static final DesignerType DESIGNER_OBJECT_LIST_TYPE = DesignerTypeImpl.DESIGNER_OBJECT_LIST_TYPE;

    public static final DesignerType DESIGNER_MAP_LIST_TYPE = DesignerTypeImpl.DESIGNER_MAP_LIST_TYPE;

    /**
     * Rewrites two alias names before a lookup: "Date" becomes "DateTime" and "Message" becomes
     * "DataObject". Any other string, null included, comes back unchanged. Both string lookups
     * below run it before DesignerTypeImpl.valueOf.
     */
    public static String fixDesignerType(String type){
        if("Date".equals(type)){
            type = "DateTime";
        }
        if("Message".equals(type)){
            type = "DataObject";
        }
        return type;
    }
    
    /**
     * Only eight common scalar types. It has no big-number, binary, ISO, date-only, time-only or
     * scaled decimal types.
     */
    private static final DesignerType[] basicFieldDataTypes = new DesignerType[] {
            DESIGNER_BOOLEAN_TYPE, DESIGNER_CHAR_TYPE, DESIGNER_DATE_TIME_TYPE, DESIGNER_DOUBLE_TYPE,
            DESIGNER_FLOAT_TYPE, DESIGNER_INT_TYPE, DESIGNER_LONG_TYPE, DESIGNER_STRING_TYPE

    };

    /**
     * The seventeen scalar field types. Order matters: entry i stays paired with listDataTypes[i]
     * for the list mapping and matches allDataTypes[i] for the formula mapping.
     */
    private static final DesignerType[] fieldDataTypes = new DesignerType[] { DESIGNER_BIG_DECIMAL_TYPE,
            DESIGNER_BIG_INT_TYPE, DESIGNER_BINARY_TYPE, DESIGNER_BOOLEAN_TYPE, DESIGNER_CHAR_TYPE,
            DESIGNER_DATE_ONLY_TYPE, DESIGNER_DATE_TIME_TYPE, DESIGNER_DOUBLE_TYPE, DESIGNER_FLOAT_TYPE,
            DESIGNER_ISO_DATE_TYPE, DESIGNER_ISO_DATE_TIME_TYPE, DESIGNER_ISO_TIME_TYPE, DESIGNER_INT_TYPE,
            DESIGNER_LONG_TYPE, DESIGNER_STRING_TYPE, DESIGNER_TIME_ONLY_TYPE, DESIGNER_SCALED_DECIMAL_TYPE

    };

    /**
     * Nineteen list types: the seventeen counterparts of fieldDataTypes in the same order, then
     * the raw message and object lists. There is no map list entry, so the map list formula type
     * has no designer partner by position.
     */
    private static final DesignerType[] listDataTypes = new DesignerType[] { DESIGNER_BIG_DECIMAL_LIST_TYPE,
            DESIGNER_BIG_INT_LIST_TYPE, DESIGNER_BINARY_LIST_TYPE, DESIGNER_BOOLEAN_LIST_TYPE, DESIGNER_CHAR_LIST_TYPE,
            DESIGNER_DATE_ONLY_LIST_TYPE, DESIGNER_DATE_TIME_LIST_TYPE, DESIGNER_DOUBLE_LIST_TYPE,
            DESIGNER_FLOAT_LIST_TYPE, DESIGNER_ISO_DATE_LIST_TYPE, DESIGNER_ISO_DATE_TIME_LIST_TYPE,
            DESIGNER_ISO_TIME_LIST_TYPE, DESIGNER_INT_LIST_TYPE, DESIGNER_LONG_LIST_TYPE, DESIGNER_STRING_LIST_TYPE,
            DESIGNER_TIME_ONLY_LIST_TYPE, DESIGNER_SCALED_DECIMAL_LIST_TYPE, DESIGNER_RAW_MESSAGE_LIST_TYPE,
            DESIGNER_OBJECT_LIST_TYPE };

    /**
     * fieldDataTypes without the three ISO date and time types, fourteen entries. No mapping in
     * this class indexes it, so its order is not tied to the other tables.
     */
    private static final DesignerType[] fieldDataTypesNoISODATE = new DesignerType[] { DESIGNER_BIG_DECIMAL_TYPE,
            DESIGNER_BIG_INT_TYPE, DESIGNER_BINARY_TYPE, DESIGNER_BOOLEAN_TYPE, DESIGNER_CHAR_TYPE,
            DESIGNER_DATE_ONLY_TYPE, DESIGNER_DATE_TIME_TYPE, DESIGNER_DOUBLE_TYPE, DESIGNER_FLOAT_TYPE,
            DESIGNER_INT_TYPE, DESIGNER_LONG_TYPE, DESIGNER_STRING_TYPE, DESIGNER_TIME_ONLY_TYPE, DESIGNER_SCALED_DECIMAL_TYPE

    };

    /**
     * Index-aligned with formulaTypes: entry i here maps to formulaTypes[i] in both directions.
     * Reordering, inserting or removing an entry in one array without the other breaks
     * toFormulaType and toDesignerType. The first seventeen entries match fieldDataTypes, which
     * lines up with listDataTypes for designerTypetoListDesignerType.
     */
    private static final DesignerType[] allDataTypes = { DESIGNER_BIG_DECIMAL_TYPE, DESIGNER_BIG_INT_TYPE,
            DESIGNER_BINARY_TYPE, DESIGNER_BOOLEAN_TYPE, DESIGNER_CHAR_TYPE, DESIGNER_DATE_ONLY_TYPE,
            DESIGNER_DATE_TIME_TYPE, DESIGNER_DOUBLE_TYPE, DESIGNER_FLOAT_TYPE, DESIGNER_ISO_DATE_TYPE,
            DESIGNER_ISO_DATE_TIME_TYPE, DESIGNER_ISO_TIME_TYPE, DESIGNER_INT_TYPE, DESIGNER_LONG_TYPE,
            DESIGNER_STRING_TYPE, DESIGNER_TIME_ONLY_TYPE, DESIGNER_SCALED_DECIMAL_TYPE, DESIGNER_VOID_TYPE,
            DESIGNER_SECTION_TYPE, DESIGNER_DATAOBJECT_TYPE, DESIGNER_RAW_MESSAGE_TYPE, DESIGNER_OBJECT_TYPE,
            DESIGNER_MAP_TYPE };

    /**
     * Twenty-three entries, one for each allDataTypes entry. Several designer types share one
     * formula type: date-only, date-time and time-only all map to DATE_TYPE, and the three ISO
     * types map to ISO_DATE_TYPE. The reverse lookup therefore cannot tell which of them was
     * meant.
     */
    public static final Object[] formulaTypes = new Object[] { FormulaTypeConstants.BIG_DECIMAL_TYPE,
            FormulaTypeConstants.BIG_INTEGER_TYPE, FormulaTypeConstants.BINARY_TYPE,
            FormulaTypeConstants.BOOLEAN_TYPE, FormulaTypeConstants.CHAR_TYPE, FormulaTypeConstants.DATE_TYPE,
            FormulaTypeConstants.DATE_TYPE, FormulaTypeConstants.DOUBLE_TYPE, FormulaTypeConstants.FLOAT_TYPE,
            FormulaTypeConstants.ISO_DATE_TYPE, FormulaTypeConstants.ISO_DATE_TYPE,
            FormulaTypeConstants.ISO_DATE_TYPE, FormulaTypeConstants.INT_TYPE, FormulaTypeConstants.LONG_TYPE,
            FormulaTypeConstants.STRING_TYPE, FormulaTypeConstants.DATE_TYPE,
            FormulaTypeConstants.SCALED_DECIMAL_TYPE, FormulaTypeConstants.VOID_TYPE,
            FormulaTypeConstants.SECTION_TYPE, FormulaTypeConstants.MESSAGE_TYPE,
            FormulaTypeConstants.RAW_MESSAGE_TYPE, FormulaTypeConstants.OBJECT_TYPE,
            FormulaTypeConstants.MAP_TYPE };

    /**
     * Twenty entries paired with listDataTypes by position. The three ISO list types share
     * CALENDAR_LIST, and the three simple date lists share DATE_LIST. The last entry,
     * MAP_TYPE_LIST at index 19, lies past the end of listDataTypes, which is why toDesignerType
     * checks the index.
     */
    public static final Object[] formulaListTypes = new Object[] { FormulaTypeConstants.BIG_DECIMAL_LIST,
            FormulaTypeConstants.BIG_INTEGER_LIST, FormulaTypeConstants.BINARY_LIST,
            FormulaTypeConstants.BOOLEAN_LIST, FormulaTypeConstants.CHAR_LIST, FormulaTypeConstants.DATE_LIST,
            FormulaTypeConstants.DATE_LIST, FormulaTypeConstants.DOUBLE_LIST, FormulaTypeConstants.FLOAT_LIST,
            FormulaTypeConstants.CALENDAR_LIST, FormulaTypeConstants.CALENDAR_LIST,
            FormulaTypeConstants.CALENDAR_LIST, FormulaTypeConstants.INT_LIST, FormulaTypeConstants.LONG_LIST,
            FormulaTypeConstants.STRING_LIST, FormulaTypeConstants.DATE_LIST,
            FormulaTypeConstants.SCALED_DECIMAL_LIST, FormulaTypeConstants.RAW_MESSAGE_LIST,
            FormulaTypeConstants.OBJECT_LIST, FormulaTypeConstants.MAP_TYPE_LIST };

    public static boolean isSectionType(DesignerType type) {
        return DESIGNER_SECTION_TYPE.equals(type);
    }

    /**
     * Compares the string form of the section constant, so the result depends on that toString
     * output; a null string gives false.
     */
    public static boolean isSectionType(String type) {
        return DESIGNER_SECTION_TYPE.toString().equals(type);
    }

	/**
	 * Delegates with no null check, so a null type throws NullPointerException.
	 */
	public static String getDefaultFormat(DesignerType type) {
		return type.getDefaultFormat();
	}

    /**
     * Returns a format only for the six simple and ISO date/time types. Numbers, strings and the
     * rest give null, even if the type itself reports a default format.
     */
    public static final String getDefaultFormatOrNull(DesignerType type) {
        if (isDateOrTimeType(type)) {
            return getDefaultFormat(type);
        }
        return null;
    }

	/**
	 * Same gate as getDefaultFormatOrNull, but it returns the canonical format the type supplies,
	 * which can differ from its default format.
	 */
	public static final String getCanonicalFormatOrNull(DesignerType type) {
		if (isDateOrTimeType(type)) {
			return getCanonicalDateFormat(type);
		}
		return null;
	}

    public static String getDefaultDateFormat(DesignerType type) {
	    return type.getDefaultFormat();
    }

	public static String getCanonicalDateFormat(DesignerType type) {
		return type.getCanonicalFormat();
	}

	/**
	 * True for exactly six types: date-time, date-only, time-only and their three ISO
	 * counterparts.
	 */
	public static boolean isDateOrTimeType(DesignerType type) {
        return isSimpleDateOrTimeType(type) || isISODateOrTimeType(type);
    }

    /**
     * Calls equals on the argument, so type must not be null here, unlike the date checks below,
     * which call equals on the constants. Integral types such as int give false; see
     * isIntegralType.
     */
    public static boolean isDecimalType(DesignerType type) {
        return type.equals(DESIGNER_FLOAT_TYPE) || type.equals(DESIGNER_DOUBLE_TYPE) ||
                type.equals(DESIGNER_BIG_DECIMAL_TYPE) || type.equals(DESIGNER_SCALED_DECIMAL_TYPE);
    }

    /**
     * Same non-null precondition as isDecimalType. Only int, long and big integer count; char is
     * not integral here.
     */
    public static boolean isIntegralType(DesignerType type) {
        return type.equals(DESIGNER_INT_TYPE) || type.equals(DESIGNER_LONG_TYPE) ||
                type.equals(DESIGNER_BIG_INT_TYPE);
    }

    public static boolean isSimpleDateOrTimeType(DesignerType type) {
        return DESIGNER_DATE_TIME_TYPE.equals(type) || DESIGNER_DATE_ONLY_TYPE.equals(type) ||
               DESIGNER_TIME_ONLY_TYPE.equals(type);
    }

    public static boolean isISODateOrTimeType(DesignerType type) {
        return DESIGNER_ISO_DATE_TIME_TYPE.equals(type) || DESIGNER_ISO_DATE_TYPE.equals(type) ||
               DESIGNER_ISO_TIME_TYPE.equals(type);
    }

    public static boolean isStringType(DesignerType type) {
        return DESIGNER_STRING_TYPE.equals(type);
    }

    /**
     * Only the plain int type. Long and big integer give false, unlike isIntegralType.
     */
    public static boolean isIntegerType(DesignerType type) {
        return DESIGNER_INT_TYPE.equals(type);
    }

    /**
     * Delegates to the type, so DesignerType decides which types are numeric, not the decimal and
     * integral checks above.
     */
    public static boolean isNumericType(DesignerType type) {
        return type.isNumeric();
    }

    /**
     * Argument order matters: this asks whether a value of srcType may be stored in
     * destinationType.
     */
    public static boolean isAssignableType(DesignerType destinationType, DesignerType srcType) {
        return destinationType.isAssignableFrom(srcType);
    }

    public static String getDesignerDateFormat(String format) {
        return DesignerTypeImpl.DesignerDateType.getDesignerDateFormat(format);
    }

    /**
     * Converts the pattern first, then asks for a variant adjusted to the milliseconds in arg. If
     * that throws ParseException, the converted pattern is returned, so callers get a pattern
     * rather than an exception.
     */
    public static String getDesignerDateFormatFixMillis(String arg, String pattern) {
        pattern = getDesignerDateFormat(pattern);
        try {
            return DesignerTypeImpl.DesignerDateType.getPatternFixMillis(arg, pattern);
        } catch (ParseException e) {
            // fall back to the pattern without the millisecond fix
        }
        return pattern;
    }

    /**
     * Unlike parseDate, this converts the pattern with getDesignerDateFormat before parsing.
     */
    public static Date getDateForValue(String arg, String pattern) throws ParseException {
        pattern = DesignerTypeImpl.DesignerDateType.getDesignerDateFormat(pattern);
        Date date;
        try {
            date = parseDate(arg, pattern);
        } catch (ParseException e) {
            // Example: if the converted pattern contains ".SSS" and arg has no milliseconds, the
            // first parse fails, ".SSS" is stripped and the second parse can succeed. If the
            // pattern has no ".SSS", the retry uses the same pattern, and its ParseException
            // reaches the caller.
            if (pattern.indexOf(".SSS") != -1)
                pattern = StringUtils.replace(pattern, ".SSS", "");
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
     * Searches the scalar table first, then the list table, and accepts a FormulaTypeWrapper only
     * after both. A wrapper equal to a table entry is therefore resolved by the table. Example:
     * DESIGNER_ISO_TIME_TYPE is allDataTypes[11], giving formulaTypes[11], ISO_DATE_TYPE. Anything
     * unmatched throws IllegalArgumentException, not DataTypeException.
     */
    public static Object toFormulaType(DesignerType designerType) {
        for (int i = 0; i < allDataTypes.length; i++) {
            if (allDataTypes[i].equals(designerType)) {
                return formulaTypes[i];
            }
        }
        for (int i = 0; i < listDataTypes.length; i++) {
            if (listDataTypes[i].equals(designerType)) {
                return formulaListTypes[i];
            }
        }
        if (designerType instanceof FormulaTypeWrapper) {
            FormulaTypeWrapper dt = (FormulaTypeWrapper) designerType;
            return dt.getFormulaType();
        }
        throw new IllegalArgumentException("Not a designer type " + designerType);
    }
    
    /**
     * Checks membership in the two tables only. A FormulaTypeWrapper that toFormulaType would
     * accept still gives false here unless it equals a table entry.
     */
    public static boolean isDesignerType(DesignerType designerType) {
        for (int i = 0; i < allDataTypes.length; i++) {
            if (allDataTypes[i].equals(designerType)) {
                return true;
            }
        }
        for (int i = 0; i < listDataTypes.length; i++) {
            if (listDataTypes[i].equals(designerType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A section is recognised by its class alone; formulaTypes is not searched.
     */
    public static boolean isSectionFormulaType(Object formulaType) {
        if (formulaType instanceof DataFieldSection) {
            return true;
        }
        return false;
    }

    /**
     * Scans formulaTypes only, so list formula types such as STRING_LIST give false.
     */
    public static boolean isPredefinedFormulaType(Object formulaType) {
        for (int i = 0; i < formulaTypes.length; i++) {
            if (formulaTypes[i].equals(formulaType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a scalar type to its list type by array position for the field types. This only holds
     * while fieldDataTypes and the first seventeen entries of listDataTypes stay in the same order.
     * Any other type throws DataTypeException.
     */
    public static DesignerType designerTypetoListDesignerType(DesignerType designerType) throws DataTypeException {
        // Example: DESIGNER_INT_TYPE is fieldDataTypes[12], so the result is listDataTypes[12],
        // DESIGNER_INT_LIST_TYPE. Void, section, data object, raw message, object and map types
        // are not in fieldDataTypes, so they reach the throw below.
        for (int i = 0; i < fieldDataTypes.length; i++) {
            if (fieldDataTypes[i].equals(designerType)) {
                return listDataTypes[i];
            }
        }
        throw new DataTypeException("No matching designer type '" + designerType + "'");
    }

    public static DesignerType listDesignerTypetoDesignerType(DesignerType designerType) throws DataTypeException {
        // Works by class, not by table: any DesignerListType yields its component type, whether or
        // not it is in listDataTypes.
        if (designerType instanceof DesignerTypeImpl.DesignerListType) {
            DesignerTypeImpl.DesignerListType designerListType = (DesignerTypeImpl.DesignerListType) designerType;
            return designerListType.getComponentType();
        }
        throw new DataTypeException("Not a list designer type '" + designerType + "'");
    }
    
    //Returns corresponding DesignerType for the given formulaType
    public static DesignerType toDesignerType(Object formulaType) throws DataTypeException {
        // The first equal entry wins, so a shared formula type returns the earliest designer type.
        // DATE_TYPE matches index 5 and yields DESIGNER_DATE_ONLY_TYPE; ISO_DATE_TYPE matches
        // index 9 and yields DESIGNER_ISO_DATE_TYPE. A date-time type thus comes back as date-only
        // after a round trip through toFormulaType.
        for (int i = 0; i < formulaTypes.length; i++) {
            if (formulaTypes[i].equals(formulaType)) {
                // Skips a formula entry with no designer partner at the same index; the loop goes
                // on to the next entry.
                if (i < allDataTypes.length) {
                    return allDataTypes[i];
                }
            }
        }
        for (int i = 0; i < formulaListTypes.length; i++) {
            if (formulaListTypes[i].equals(formulaType)) {
                // With the current tables, only MAP_TYPE_LIST at index 19 fails this check. It
                // then goes on to the instanceof tests below, and otherwise to the exception.
                if (i < listDataTypes.length) {
                    return listDataTypes[i];
                }
            }
        }
        // Checked after both tables, so a section or data format object equal to a table entry is
        // resolved by the table first.
        if(formulaType instanceof DataFieldSection){
            return DESIGNER_SECTION_TYPE;
        }
        if (formulaType instanceof DataFormat) {
            return DESIGNER_DATAOBJECT_TYPE;
        }
        throw new DataTypeException("No matching designer type for '" + formulaType + "'");
    }
    
    public static boolean isVoidFormulaType(Object formulaType){
        return FormulaTypeConstants.VOID_TYPE.equals(formulaType);
    }

    /**
     * After the alias rewrite, an unknown name falls back to the string type instead of failing.
     * Only IllegalArgumentException from valueOf is caught.
     */
    public static DesignerType getDesignerType(String type) {
	    try {
	        type = fixDesignerType(type);
		    return DesignerTypeImpl.valueOf(type);
	    } catch (IllegalArgumentException e) {
		    return DESIGNER_STRING_TYPE;
	    }
    }
    /**
     * Same lookup as getDesignerType, but it reports success instead of falling back, so "Date"
     * and "Message" count as valid names.
     */
    public static boolean isDesignerType(String type) {
 	    try {
 	        type = fixDesignerType(type);
 		    DesignerTypeImpl.valueOf(type);
 		    return true;
 	    } catch (IllegalArgumentException e) {
 		    return false;
 	    }	       
    }

	/**
	 * Passes the pattern through as given, with no getDesignerDateFormat conversion, unlike
	 * getDateForValue.
	 */
	public static Date parseDate(String arg, String pattern) throws ParseException {
		return DesignerTypeImpl.DesignerDateType.parseDateFixMillis(arg, pattern);
	}

	public static String formatDate(Date date, String pattern){
		return DesignerTypeImpl.DesignerDateType.formatDate(date, pattern);
	}

	/**
	 * Takes a Calendar rather than a Date and calls the formatDate overload chosen by that
	 * argument type.
	 */
	public static String formatISODate(Calendar date, String pattern) {
		return DesignerTypeImpl.DesignerDateType.formatDate(date, pattern);
	}

    /**
     * Returns the private array itself, not a copy, as do the getters below. A caller that writes
     * into a returned array changes the tables that the mappings and predicates in this class
     * read.
     */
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
        // Works on a copy, so removals here leave allDataTypes unchanged; List.remove(Object)
        // drops the first equal element. Example: getAllTypes(false, false, false) gives 23 minus
        // void and raw message, 21 types. With listType true it gives 40: scalars first, then the
        // nineteen lists.
        List paramTypeList = new ArrayList(Arrays.asList(getAllDataTypes()));
        if (!voidType) {
            paramTypeList.remove(DESIGNER_VOID_TYPE);
        }
        if (!rawMessageType) {
            paramTypeList.remove(DESIGNER_RAW_MESSAGE_TYPE);
        }
        if (listType) {
            paramTypeList.addAll(Arrays.asList(getListDataTypes()));
        }
        DesignerType[] dataTypes = (DesignerType[]) paramTypeList.toArray(new DesignerType[paramTypeList.size()]);

        return dataTypes;
    }

    public static DesignerType[] getFieldTypes(boolean rawMessageType, boolean listType) {
        // Starts from the seventeen field types. rawMessageType adds raw message, object and map,
        // giving 20, and listType appends the nineteen list types, for up to 39. Void, section and
        // data object never appear in the result.
        List paramTypeList = new ArrayList(Arrays.asList(getFieldDataTypes()));
        if (rawMessageType) {
            paramTypeList.add(DESIGNER_RAW_MESSAGE_TYPE);
            paramTypeList.add(DESIGNER_OBJECT_TYPE);
            paramTypeList.add(DESIGNER_MAP_TYPE);
        }
        if (listType) {
            paramTypeList.addAll(Arrays.asList(getListDataTypes()));
        }
        DesignerType[] dataTypes = (DesignerType[]) paramTypeList.toArray(new DesignerType[paramTypeList.size()]);

        return dataTypes;
    }
}
