/*
 * Converts values between strings, boxed and primitive Java types, byte arrays, dates and the
 * runtime's Variant and RawMessage wrappers. Bad input is mostly reported as
 * FieldParsingException, keyed SRT120 for date patterns or SRT127 for a value and target type.
 * Date patterns containing '%' go to CalendarParser and CalendarFormatter. All other patterns go
 * to a non-lenient SimpleDateFormat from a per-thread cache built by getDateFormatCache and
 * getDateFormat. toRuntimeObject is the central dispatcher: it picks a conversion by comparing the
 * target DesignerType by identity with DesignerTypes constants, and it reuses parseDate,
 * parseBoolean and the ISO parsers. Most other methods are thin static wrappers; the mutable
 * shared state is the thread-local format cache and two static number-format objects.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.lang.DoubleUtils;
import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.collection.ValueList;
import com.ixnodor.transform.runtime.formula.BinaryFunctions;
import com.ixnodor.transform.util.CalendarFormatter;
import com.ixnodor.transform.util.CalendarParser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for parsing and formatting to and from string.
 * <p>
 * {@link #getDateFormat(String)} caches the {@link DateFormat} per thread using
 * {@link ThreadLocal}.
 */

public class Parsing {
    /**
     * Per-thread map from pattern string to SimpleDateFormat, held in a raw ThreadLocal and filled
     * lazily by getDateFormatCache, so each thread builds its own formatters and no formatter is
     * handed to two threads.
     */
    static ThreadLocal dateFormatCacheLocal = new ThreadLocal();

    /**
     * Pattern strings taken from the designer types' default formats. These three serve the
     * Calendar formatters, formatDateOnly, formatTimeOnly, formatDateTime and every ISO parser.
     */
    public static final String ISO_DATE_TIME_FORMAT = DesignerType.DESIGNER_ISO_DATE_TIME_TYPE.getDefaultFormat();
    public static final String ISO_DATE_FORMAT = DesignerType.DESIGNER_ISO_DATE_TYPE.getDefaultFormat();
    public static final String ISO_TIME_FORMAT = DesignerType.DESIGNER_ISO_TIME_TYPE.getDefaultFormat();

    /**
     * Patterns from the non-ISO designer types, used only by the three java.util.Date ISO
     * formatters formatISODateTime, formatISODate and formatISOTime.
     */
    public static final String ISO_DATE_TIME_FORMAT_NO_TZ = DesignerType.DESIGNER_DATE_TIME_TYPE.getDefaultFormat();
    public static final String ISO_DATE_FORMAT_NO_TZ = DesignerType.DESIGNER_DATE_ONLY_TYPE.getDefaultFormat();
    public static final String ISO_TIME_FORMAT_NO_TZ = DesignerType.DESIGNER_TIME_ONLY_TYPE.getDefaultFormat();

    /**
     * Fixed patterns with no '%', so they always take the SimpleDateFormat path; toRuntimeObject
     * uses them for the plain date, time and date-time types.
     */
    public static final String SIMPLE_DATE_FORMAT = "yyyyMMdd";
    public static final String SIMPLE_TIME_FORMAT = "HH:mm:ss.SSS";
    public static final String SIMPLE_DATE_TIME_FORMAT = "yyyyMMdd-HH:mm:ss.SSS";

    /**
     * Returns the calling thread's cache, creating and registering an empty HashMap on first use
     * so later calls on the same thread see the same map.
     */
    static Map getDateFormatCache() {
        Map dateFormatCache = (Map) dateFormatCacheLocal.get();
        if (dateFormatCache == null) {
            dateFormatCache = new HashMap();
            dateFormatCacheLocal.set(dateFormatCache);
        }
        return dateFormatCache;
    }

    /**
     * Looks the pattern up in the calling thread's cache and, on a miss, builds a strict
     * SimpleDateFormat and stores it, so each pattern is built once per thread. The instance is
     * shared by every later caller on that thread, so callers must not change its settings, such
     * as its time zone.
     */
    public static DateFormat getDateFormat(String pattern) {
        Map dateFormatCache = getDateFormatCache();
        SimpleDateFormat dateFormat = (SimpleDateFormat) dateFormatCache.get(pattern);
        if (dateFormat == null) {
            try {
                // HashMap lookups use equals, so later calls with an equal but distinct pattern
                // string still hit the entry stored under the interned key.
                pattern = pattern.intern();
                dateFormat = new SimpleDateFormat(pattern);
                // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
                // rolling them over into the next year.
                dateFormat.setLenient(false);
                dateFormatCache.put(pattern, dateFormat);
            } catch (IllegalArgumentException e) {
                // SimpleDateFormat rejected the pattern; the error becomes
                // TransformRuntimeException SRT451 with the original attached. Nothing is cached
                // in this case, so the same bad pattern fails again on every call.
                TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT451");
                tre.setDetail(e);
                throw tre;
            }
        }
        return dateFormat;
    }

    public static Object toStringTypeObject(Object obj) throws TransformException {
        // Only a RawMessage is changed, into its text via getAsString; callers cannot assume the
        // result is a String.
        if (obj instanceof String) {
            return obj;
        }
        if (obj instanceof RawMessage) {
            return ((RawMessage) obj).getAsString();
        }
        return obj; // Other types are returned unchanged
    }

    public static Object toBinaryTypeObject(Object obj) throws TransformException {
        // Only an InputSource is read into bytes via getAsBytes; the result is a byte[] only for
        // byte[] or InputSource input.
        if (obj instanceof byte[]) {
            return obj;
        }
        if (obj instanceof InputSource) {
            return ((InputSource) obj).getAsBytes();
        }
        return obj; // Other types are returned unchanged
    }

    public static Object toRawMessageTypeObject(Object obj) {
        // An existing RawMessage is kept, and a byte[] or String is wrapped in
        // ByteArrayInputSource or StringInputSource respectively.
        if (obj instanceof RawMessage) {
            return obj;
        }
        if (obj instanceof byte[]) {
            return new ByteArrayInputSource((byte[]) obj);
        }
        if (obj instanceof String) {
            return new StringInputSource((String) obj);
        }
        return obj; // Other types are returned unchanged
    }

    public static Variant toObjectTypeObject(Object obj) {
        // Never returns a bare value: anything that is not already a Variant, null included, is
        // wrapped in a new VariantGeneric.
        if (obj instanceof Variant) {
            return (Variant) obj;
        }
        return new VariantGeneric(obj);
    }

    /*
     * Date only functions.
     */

    public static String formatDate(java.util.Date date, String pattern) {
        // A null date gives null rather than an error.
        if (date == null) {
            return null;
        }
        // A pattern with '%' is formatted by CalendarFormatter; any other pattern uses the
        // thread's cached SimpleDateFormat from getDateFormat.
        if (isISOPattern(pattern)) {
            return CalendarFormatter.format(pattern, date);
        }
        DateFormat formatter = getDateFormat(pattern);
        return formatter.format(date);
    }

    public static String formatISODateOnly(Calendar date) {
        // The Calendar overloads route through formatISODate(Calendar, String), so the same '%'
        // test chooses the formatter.
        return formatISODate(date, ISO_DATE_FORMAT);
    }

    public static String formatISOTimeOnly(Calendar date) {
        return formatISODate(date, ISO_TIME_FORMAT);
    }

    public static String formatDateOnly(java.util.Date date) {
        // java.util.Date variants of the three ISO patterns. Each goes through formatDate and so
        // returns null for a null date.
        return formatDate(date, ISO_DATE_FORMAT);
    }

    public static String formatTimeOnly(java.util.Date date) {
        return formatDate(date, ISO_TIME_FORMAT);
    }

    public static String formatDateTime(java.util.Date date) {
        return formatDate(date, ISO_DATE_TIME_FORMAT);
    }

    public static java.util.Calendar parseISODateOnly(String arg) throws FieldParsingException {
        // Returns a Calendar through parseISODate(String, String), which maps a CalendarParser
        // IllegalArgumentException to SRT120.
        return parseISODate(arg, ISO_DATE_FORMAT);
    }

    public static java.util.Calendar parseISOTimeOnly(String arg) throws FieldParsingException {
        return parseISODate(arg, ISO_TIME_FORMAT);
    }

    public static java.util.Date parseDateOnly(String arg) throws FieldParsingException {
        // Returns a java.util.Date straight from CalendarParser.parseAsDate; unlike the Calendar
        // variants above, no exception is remapped here.
        return CalendarParser.parseAsDate(ISO_DATE_FORMAT, arg);
    }

    public static java.util.Date parseTimeOnly(String arg) throws FieldParsingException {
        return CalendarParser.parseAsDate(ISO_TIME_FORMAT, arg);
    }

    public static java.util.Date parseDateTime(String arg) throws FieldParsingException {
        return CalendarParser.parseAsDate(ISO_DATE_TIME_FORMAT, arg);
    }

    public static java.util.Date parseDate(String str, String pattern) throws FieldParsingException {
        try {

            // '%' patterns go to CalendarParser; anything else is parsed strictly by the cached
            // SimpleDateFormat.
            if (isISOPattern(pattern)) {
                return CalendarParser.parseAsDate(pattern, str);
            }

            // Parsing from a ParsePosition returns null on failure instead of throwing, and leaves
            // the index where parsing stopped.
            ParsePosition pos = new ParsePosition(0);
            DateFormat df = getDateFormat(pattern);
            Date date = df.parse(str, pos);
            if (date == null) {
                return conversionError(str, pattern);
            }
            // Rejects leftovers: a valid yyyyMMdd value followed by extra characters still parses,
            // but the index stops before the extras, so it differs from the length and
            // conversionError throws.
            if (pos.getIndex() != str.length()) {
                conversionError(str, pattern);
            }
            return date;
        } catch (Exception parse) {
            // This catch receives everything, including the SRT120 thrown by conversionError
            // inside the try and a NullPointerException for a null string, and replaces it with a
            // fresh SRT120; the return after it is never reached.
            conversionError(str, pattern);
            return null;
        }
    }

    /**
     * Always throws; the Date return type lets callers write return conversionError(...). The
     * message carries the value and the pattern, and the value is also attached to the exception.
     */
    private static java.util.Date conversionError(String str, String pattern) throws FieldParsingException {
        throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120", new Object[] { str, pattern }, str);
    }

    public static java.util.Calendar parseISODate(String str, String format) throws FieldParsingException {
        // Only an IllegalArgumentException from CalendarParser becomes SRT120; other exceptions
        // pass through unchanged.
        try {
            return CalendarParser.parse(format, str);
        } catch (IllegalArgumentException illArg) {
            conversionError(str, format);
            return null;
        }
    }

    /*
     * List and Map functions
     */

    public static ValueList parseList(String str, DesignerType designerType) throws TransformException {
        // The designer type does the parsing; the cast throws ClassCastException if that type
        // parses to something other than a ValueList.
        return (ValueList) designerType.parse(str);
    }

    public static com.ixnodor.transform.runtime.cache.Map parseMap(String str, DesignerType designerType) throws TransformException {
        // Returns the runtime cache Map type, not java.util.Map; the same cast rule as in
        // parseList applies.
        return (com.ixnodor.transform.runtime.cache.Map) designerType.parse(str);
    }

    /*
     * integer/numeric functions.
     */

    public static double parseDouble(String str) throws FieldParsingException {
        // Double.parseDouble trims surrounding whitespace and accepts forms such as NaN, Infinity
        // or 1e3. A null string raises NullPointerException, which is not caught here.
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            // A malformed string becomes SRT127 naming the value and DESIGNER_DOUBLE_TYPE; each
            // numeric parser below maps the same way and differs only in the designer type named.
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_DOUBLE_TYPE }, str);
        }
    }

    public static int parseInt(String str) throws FieldParsingException {
        try {
            // Only NumberFormatException from Wrapper is remapped; anything else it throws passes
            // through.
            return Wrapper.parseInt(str);
        } catch (NumberFormatException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_INT_TYPE }, str);
        }
    }

    public static long parseLong(String str) throws FieldParsingException {
        try {
            return Wrapper.parseLong(str);
        } catch (NumberFormatException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_LONG_TYPE }, str);
        }
    }

    public static BigInteger parseBigInteger(String str) throws FieldParsingException {
        try {
            return Wrapper.parseBigInteger(str);
        } catch (NumberFormatException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_BIG_INT_TYPE }, str);
        }
    }

    public static BigDecimal parseBigDecimal(String str) throws FieldParsingException {
        try {
            return Wrapper.toBigDecimal(str);
        } catch (NumberFormatException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_BIG_DECIMAL_TYPE }, str);
        }
    }

    public static BigDecimal toBigDecimal(String str) throws FieldParsingException {
        // Identical to parseBigDecimal.
        return parseBigDecimal(str);
    }

    public static BigDecimal toBigDecimal(int str) throws FieldParsingException {
        // The int and double overloads delegate to Wrapper and map no exceptions here.
        return Wrapper.toBigDecimal(str);
    }

    public static BigDecimal toBigDecimal(double str) throws FieldParsingException {
        return Wrapper.toBigDecimal(str);
    }

    public static ScaledDecimal parseScaledDecimal(String str) throws FieldParsingException {
        try {
            // ScaledDecimal's own constructor does the parsing, and a NumberFormatException from
            // it becomes SRT127.
            return new ScaledDecimal(str);
        } catch (NumberFormatException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_SCALED_DECIMAL_TYPE }, str);
        }
    }

    public static byte[] parseBinary(String str) throws FieldParsingException {
        try {
            // Decodes hexadecimal text via HexBinary. Only NumberFormatException is remapped; a
            // FieldParsingException from hexStringToBinary passes through as thrown.
            return hexStringToBinary(str);
        } catch (NumberFormatException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_BINARY_TYPE }, str);
        }
    }

    public static boolean parseBoolean(String str) throws FieldParsingException {
        // Accepts true and false in any letter case, and the exact strings 1 and 0. Anything else,
        // such as yes, an empty string or true with surrounding spaces, raises SRT127.
        if (str.equalsIgnoreCase("true")) {
            return true;
        } else if (str.equalsIgnoreCase("false")) {
            return false;
        } else if (str.equals("1")) {
            return true;
        } else if (str.equals("0")) {
            return false;
        } else {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_BOOLEAN_TYPE }, str);
        }
    }

    public static float parseFloat(String str) throws FieldParsingException {
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_FLOAT_TYPE }, str);
        }
    }

    public static char parseChar(String str) throws FieldParsingException {
        // Requires exactly one char, so both an empty string and a two-character string raise
        // SRT127.
        if (str.length() == 1) {
            return str.charAt(0);
        }
        throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { str, DesignerType.DESIGNER_CHAR_TYPE }, str);
    }

    // Convert object to primitive, failing on null
    public static int intValue(Number number) {
        // Null raises TransformNullValueException SRT133. A non-null value narrows through
        // Number.intValue, so a Long 4294967301 becomes 5.
        ensureNotNull(number);
        return number.intValue();
    }

    public static long longValue(Number number) {
        ensureNotNull(number);
        return number.longValue();
    }

    public static BigInteger bigIntegerValue(Number number) {
        ensureNotNull(number);
        // A cast, not a conversion: any Number that is not a BigInteger, such as an Integer,
        // raises ClassCastException. bigDecimalValue and scaledDecimalValue cast the same way.
        return (BigInteger) number;
    }

    /**
     * Shared null check for every strict accessor; it takes Object so it also serves Character and
     * Boolean.
     */
    private static void ensureNotNull(Object number) {
        if (number == null) {
            throw TransformNullValueException.createTransformNullValueExceptionFormatted("SRT133");
        }
    }

    public static BigDecimal bigDecimalValue(Number number) {
        ensureNotNull(number);
        return (BigDecimal) number;
    }

    public static ScaledDecimal scaledDecimalValue(Number number) {
        ensureNotNull(number);
        return (ScaledDecimal) number;
    }

    public static double doubleValue(Number number) {
        ensureNotNull(number);
        return number.doubleValue();
    }

    public static float floatValue(Number number) {
        ensureNotNull(number);
        return number.floatValue();
    }

    public static char charValue(Character charVal) {
        ensureNotNull(charVal);
        return charVal.charValue();
    }

    public static boolean booleanValue(Boolean boolVal) {
        ensureNotNull(boolVal);
        return boolVal.booleanValue();
    }

    // Convert object to primitive, null yields the default value
    public static int intValueWithNull(Number number) {
        // Null maps to the primitive default: 0 here, and 0L, 0.0, 0.0f, char 0 or false in the
        // siblings below.
        if (number == null) {
            return 0;
        }
        return number.intValue();
    }

    public static long longValueWithNull(Number number) {
        if (number == null) {
            return 0;
        }
        return number.longValue();
    }

    public static BigInteger bigIntegerValueWithNull(Number number) {
        // Object types have no default, so null passes through the cast as null, while a Number of
        // another class raises ClassCastException.
        return (BigInteger) number;
    }

    public static BigDecimal bigDecimalValueWithNull(Number number) {
        return (BigDecimal) number;
    }

    public static ScaledDecimal scaledDecimalValueWithNull(Number number) {
        return (ScaledDecimal) number;
    }

    public static double doubleValueWithNull(Number number) {
        if (number == null) {
            return 0.0d;
        }
        return number.doubleValue();
    }

    public static float floatValueWithNull(Number number) {
        if (number == null) {
            return 0.0f;
        }
        return number.floatValue();
    }

    public static char charValueWithNull(Character charVal) {
        if (charVal == null) {
            return 0;
        }
        return charVal.charValue();
    }

    public static boolean booleanValueWithNull(Boolean boolVal) {
        if (boolVal == null) {
            return false;
        }
        return boolVal.booleanValue();
    }

    // Miscellaneous functions.

    public static String runtimeObjectToString(Object obj, DesignerType designerType) {
        // With no designer type this falls back to the object's own toString, which raises
        // NullPointerException for a null object; otherwise formatting is the type's job.
        if (designerType == null) {
            return obj.toString();
        }
        return designerType.format(obj);
    }

    public static String runtimeObjectToString(Object obj, String type) {
        // A null type name yields null without looking at obj; any other name is resolved through
        // DesignerType.valueOf.
        if (type == null) {
            return null;
        }
        return runtimeObjectToString(obj, DesignerType.valueOf(type));
    }

    public static boolean hasTimePart(java.util.Date date) {
        // Checks hours, minutes and seconds only, read in the JVM default time zone by the
        // deprecated Date getters. Milliseconds are ignored, so 00:00:00.500 counts as having no
        // time part.
        return (date.getHours() != 0 || date.getMinutes() != 0 || date.getSeconds() != 0);
    }

    public static boolean hasDatePart(java.util.Date date) {
        // getYear counts from 1900 and getMonth from 0, so the test is false only on day 1 of
        // month 0 of year offset 70, the epoch day, in the default time zone; the time of day is
        // not considered.
        return (date.getYear() != 70 || date.getMonth() > 0 || date.getDate() > 1);
    }

    /**
     * Package-level formatters for the big number, scaled and binary types; formatBinary writes
     * hexadecimal, the encoding parseBinary reads back.
     */
    static String formatBigInteger(BigInteger value) {
        return value.toString();
    }

    static String formatBigDecimal(BigDecimal value) {
        return toString(value);
    }

    static String formatBigDecimal(BigDecimal value, String format) {
        return toString(value, format);
    }

    static String formatScaledDecimal(ScaledDecimal value) {
        return value.toString();
    }

    static String formatBinary(byte[] value) {
        return binaryToHexString(value);
    }

    public static String formatISODateTime(java.util.Date date) {
        // java.util.Date values format with the patterns that have no time zone, while the
        // Calendar overloads below use the ISO patterns.
        return CalendarFormatter.format(ISO_DATE_TIME_FORMAT_NO_TZ, date);
    }

    static String formatISODate(java.util.Date date) {
        return CalendarFormatter.format(ISO_DATE_FORMAT_NO_TZ, date);
    }

    static String formatISOTime(java.util.Date date) {
        return CalendarFormatter.format(ISO_TIME_FORMAT_NO_TZ, date);
    }

    static java.util.Date parseISOTimeAsDate(String str) {
        // These Date-returning parsers remap no exceptions, unlike parseISOTime, parseISODateTime
        // and parseISODate below, which return a Calendar and turn IllegalArgumentException into
        // SRT120.
        return CalendarParser.parseAsDate(ISO_TIME_FORMAT, str);
    }

    static java.util.Date parseISODateTimeAsDate(String str) {
        return CalendarParser.parseAsDate(ISO_DATE_TIME_FORMAT, str);
    }

    static java.util.Date parseISODateAsDate(String str) {
        return CalendarParser.parseAsDate(ISO_DATE_FORMAT, str);
    }

    public static String formatISODateTime(java.util.Calendar date) {
        return CalendarFormatter.format(ISO_DATE_TIME_FORMAT, date);
    }

    public static String toString(java.util.Calendar date) {
        // A Calendar's string form is its full ISO date-time rendering.
        return formatISODateTime(date);
    }

    public static String formatISODate(java.util.Calendar date) {
        return CalendarFormatter.format(ISO_DATE_FORMAT, date);
    }

    static String formatISOTime(java.util.Calendar date) {
        return CalendarFormatter.format(ISO_TIME_FORMAT, date);
    }

    public static String formatISODate(java.util.Calendar date, String format) {
        // '%' patterns keep the whole Calendar for CalendarFormatter. Other patterns format only
        // the instant from getTime, so the Calendar's own time zone is not applied and the cached
        // SimpleDateFormat's zone is used instead.
        if (isISOPattern(format)) {
            return CalendarFormatter.format(format, date);
        }

        DateFormat df = getDateFormat(format);
        return df.format(date.getTime());
    }

    public static boolean isISOPattern(String pattern) {
        // The single switch between the two date engines: a '%' anywhere in the pattern selects
        // CalendarParser and CalendarFormatter. A null pattern raises NullPointerException.
        return pattern.indexOf('%') != -1;
    }

    static java.util.Calendar parseISOTime(String str) throws FieldParsingException {
        try {
            // Same shape as parseISODate(String, String) but with a fixed pattern, throwing SRT120
            // directly rather than via conversionError.
            return CalendarParser.parse(ISO_TIME_FORMAT, str);
        } catch (IllegalArgumentException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120", new Object[] { str, ISO_TIME_FORMAT }, str);
        }
    }

    public static java.util.Calendar parseISODateTime(String str) throws FieldParsingException {
        try {
            return CalendarParser.parse(ISO_DATE_TIME_FORMAT, str);
        } catch (IllegalArgumentException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120", new Object[] { str, ISO_DATE_TIME_FORMAT }, str);
        }
    }

    static java.util.Calendar parseISODate(String str) throws FieldParsingException {
        try {
            return CalendarParser.parse(ISO_DATE_FORMAT, str);
        } catch (IllegalArgumentException e) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120", new Object[] { str, ISO_DATE_FORMAT }, str);
        }
    }

    public static Object toRuntimeObject(Object obj, String type) throws TransformException {
        // Resolves the type name through DesignerType.valueOf and then runs in non-strict mode, so
        // an empty string converts to null.
        return toRuntimeObject(obj, DesignerType.valueOf(type));
    }

    public static Object toRuntimeObject(Object obj, DesignerType type) throws TransformException {
        return toRuntimeObject(obj, type, false);
    }

    public static Object toRuntimeObject(Object obj, DesignerType designerType, boolean strict) throws TransformException {
        try {
            // Null input yields null, whatever the target type.
            if (obj == null) {
                return null;
            }
            // Outside strict mode an empty string means no value, so an empty string with INT_TYPE
            // gives null. In strict mode it reaches the type branch, where STRING_TYPE returns it
            // as is and the date, time and char branches still return null.
            if (!strict && (obj instanceof String) && ((String) obj).length() == 0) {
                return null;
            }
            // Each branch compares by identity with a DesignerTypes constant. A type with no
            // branch, or an object the matching branch does not handle, falls out of the chain to
            // the SRT127 throw at the end.
            if (designerType == DesignerTypes.STRING_TYPE) {
                if (obj instanceof String) {
                    return obj;
                }
                return obj.toString();
            } else if (designerType == DesignerTypes.INT_TYPE) {
                if (obj instanceof String) {
                    // A bad string surfaces as NumberFormatException and is caught below.
                    return Wrapper.box(Wrapper.parseInt((String) obj));
                }
                if (obj instanceof Number) {
                    // Numbers narrow through intValue, so a Double 2.9 becomes 2.
                    return Wrapper.box(((Number) obj).intValue());
                }
            } else if (designerType == DesignerTypes.LONG_TYPE) {
                if (obj instanceof String) {
                    return Wrapper.box(Wrapper.parseLong((String) obj));
                }
                if (obj instanceof Number) {
                    return Wrapper.box(((Number) obj).longValue());
                }
            } else if (designerType == DesignerTypes.BIG_INTEGER_TYPE) {
                if (obj instanceof String) {
                    return new BigInteger((String) obj);
                }
                if (obj instanceof BigInteger) {
                    return obj;
                }
                if (obj instanceof Number) {
                    // Numbers other than BigInteger go through longValue, so a Double 2.9 becomes
                    // 2.
                    return BigInteger.valueOf(((Number) obj).longValue());
                }
            } else if (designerType == DesignerTypes.BIG_DECIMAL_TYPE) {
                if (obj instanceof String) {
                    return new BigDecimal((String) obj);
                }
                if (obj instanceof BigDecimal) {
                    return obj;
                }
                if (obj instanceof Double || obj instanceof Float) {
                    // new BigDecimal(double) keeps the exact binary value, so a Double 0.1 becomes
                    // 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
                    return new BigDecimal(((Number) obj).doubleValue());
                }
                if (obj instanceof BigInteger) {
                    return new BigDecimal((BigInteger) obj);
                }
                if (obj instanceof ScaledDecimal) {
                    // Converted through ScaledDecimal's string form.
                    return new BigDecimal(obj.toString());
                }
                if (obj instanceof Number) {
                    // Other Number types go through longValue, so any fraction is dropped.
                    return new BigDecimal(((Number) obj).longValue());
                }
            } else if (designerType == DesignerTypes.SCALED_DECIMAL_TYPE) {
                if (obj instanceof String) {
                    return new ScaledDecimal((String) obj);
                }
                if (obj instanceof ScaledDecimal) {
                    return obj;
                }
                if (obj instanceof Double || obj instanceof Float) {
                    return new ScaledDecimal(((Number) obj).doubleValue());
                }
                if (obj instanceof BigDecimal) {
                    // toPlainString keeps exponent notation away from the ScaledDecimal parser, so
                    // a BigDecimal 1E+3 arrives as 1000.
                    return new ScaledDecimal(((BigDecimal) obj).toPlainString());
                }
                if (obj instanceof Number) {
                    // The remaining Numbers, BigInteger included, go through longValue.
                    return new ScaledDecimal(((Number) obj).longValue());
                }
            } else if (designerType == DesignerTypes.BINARY_TYPE) {
                if (obj instanceof String) {
                    String str = (String) obj;
                    // Strings go through BinaryFunctions.toASCIIBinary here, not the hexadecimal
                    // decoding that parseBinary uses.
                    return BinaryFunctions.toASCIIBinary(str);
                }
                if (obj instanceof byte[]) {
                    return obj;
                }
            } else if (designerType == DesignerTypes.RAW_MESSAGE_TYPE) {
                if (obj instanceof String) {
                    String str = (String) obj;
                    return new StringInputSource(str);
                }
                if (obj instanceof byte[]) {
                    return new ByteArrayInputSource((byte[]) obj);
                }
            } else if (designerType == DesignerTypes.FLOAT_TYPE) {
                if (obj instanceof String) {
                    // Returned autoboxed as a Float, and as a Double in the next branch.
                    return Float.parseFloat((String) obj);
                }
                if (obj instanceof Number) {
                    return ((Number) obj).floatValue();
                }
            } else if (designerType == DesignerTypes.DOUBLE_TYPE) {
                if (obj instanceof String) {
                    return Double.parseDouble((String) obj);
                }
                if (obj instanceof Number) {
                    return ((Number) obj).doubleValue();
                }
            } else if (designerType == DesignerTypes.DATE_TIME_TYPE && obj instanceof String) {
                String dateStr = (String) obj;
                // Reached only in strict mode, because non-strict mode has already returned null
                // for an empty string.
                if (dateStr.length() == 0) {
                    return null;
                }
                String format = SIMPLE_DATE_FORMAT;
                // The pattern is picked from the text: no colon gives yyyyMMdd, a colon without
                // '-' gives HH:mm:ss.SSS, and a colon with '-' gives yyyyMMdd-HH:mm:ss.SSS. For
                // example, 12:00:00.000 takes the time pattern.
                if (dateStr.indexOf(':') != -1) {
                    format = SIMPLE_TIME_FORMAT;
                    if (dateStr.indexOf('-') != -1) {
                        format = SIMPLE_DATE_TIME_FORMAT;
                    }
                }
                try {
                    // If the chosen pattern fails, the text is retried as a plain date. A failure
                    // there reaches the outer catch and ends as SRT127, so parseDate's SRT120
                    // never reaches the caller.
                    return parseDate(dateStr, format);
                } catch (FieldParsingException parse) {
                    // Try whether it is only date
                    return parseDate(dateStr, SIMPLE_DATE_FORMAT);
                }
            } else if (designerType == DesignerTypes.DATE_ONLY_TYPE && obj instanceof String) {
                String dateStr = (String) obj;
                if (dateStr.length() == 0) {
                    return null;
                }
                String format = SIMPLE_DATE_FORMAT;
                return parseDate(dateStr, format);
            } else if (designerType == DesignerTypes.TIME_ONLY_TYPE && obj instanceof String) {
                String dateStr = (String) obj;
                if (dateStr.length() == 0) {
                    return null;
                }
                String format = SIMPLE_TIME_FORMAT;
                return parseDate(dateStr, format);
            } else if (designerType == DesignerTypes.ISO_DATE_TIME_TYPE) {
                // The ISO types accept only Strings and return a Calendar from the fixed-pattern
                // parsers; their SRT120 is caught below and replaced by SRT127.
                if (obj instanceof String) {
                    String dateStr = (String) obj;
                    return parseISODateTime(dateStr);
                }
            } else if (designerType == DesignerTypes.ISO_DATE_TYPE) {
                if (obj instanceof String) {
                    String dateStr = (String) obj;
                    return parseISODate(dateStr);
                }
            } else if (designerType == DesignerTypes.ISO_TIME_TYPE) {
                if (obj instanceof String) {
                    String dateStr = (String) obj;
                    return parseISOTime(dateStr);
                }
            } else if (designerType == DesignerTypes.BOOLEAN_TYPE) {
                if (obj instanceof String) {
                    // Returns the shared Boolean constants rather than new instances.
                    return parseBoolean((String) obj) ? Boolean.TRUE : Boolean.FALSE;
                }
                if (obj instanceof Boolean) {
                    return obj;
                }
            } else if (designerType == DesignerTypes.CHAR_TYPE) {
                if (obj instanceof String) {
                    String str = (String) obj;
                    // An empty string gives null even in strict mode; longer strings fall through
                    // to the throw.
                    if (str.length() == 0) {
                        return null;
                    }
                    if (str.length() == 1) {
                        return str.charAt(0);
                    }
                }
                if (obj instanceof Character) {
                    return obj;
                }
            }
        } catch (NumberFormatException nfe) {
            // Reported below as a generic parsing error
        } catch (FieldParsingException pe) {
            // Reported below as a generic parsing error
        }
        // Reached both by a caught NumberFormatException or FieldParsingException and by falling
        // out of the branch chain; for example, Boolean TRUE with INT_TYPE ends here. Other
        // exception types, such as NullPointerException or ClassCastException, are not caught and
        // propagate as thrown.
        throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { obj, designerType }, obj);
    }

    /**
     * Shared DecimalFormat in the default locale. The static block below sets it to use no
     * grouping separators, allow up to 25 fraction digits and show no decimal point for whole
     * numbers.
     */
    static DecimalFormat decimalFormat = new DecimalFormat();

    static {
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setMaximumFractionDigits(25);
    }

    public static final String toString(int val) {
        return Wrapper.toString(val);
    }

    public static final String toString(long val) {
        return Long.toString(val);
    }

    public static final String toString(BigInteger val) {
        return val.toString();
    }

    public static String toString(BigDecimal val) {
        // BigDecimal text comes from Wrapper, with or without an explicit format pattern.
        return Wrapper.toString(val);
    }

    public static String toString(BigDecimal val, String format) {
        return Wrapper.toString(val, format);
    }

    public static String toString(ScaledDecimal val) {
        return val.toString();
    }

    public static String toString(byte[] val) {
        // A byte[] renders as hexadecimal, the same encoding that parseBinary reads.
        return binaryToHexString(val);
    }

    // Conversions from Variants
    public static String toText(Variant val) {
        // Each Variant accessor delegates to the Variant's own conversion, so the conversion rules
        // and failures belong to the Variant implementation; a null Variant raises
        // NullPointerException.
        return val.toText();
    }

    public static int toInt(Variant val) {
        return val.toInt();
    }

    public static long toLong(Variant val) {
        return val.toLong();
    }

    public static float toFloat(Variant val) {
        return val.toFloat();
    }

    public static double toDouble(Variant val) {
        return val.toDouble();
    }

    public static java.util.Date toDate(Variant val) {
        return val.toDate();
    }

    public static java.util.Calendar toISODate(Variant val) {
        return val.toISODate();
    }

    public static boolean toBoolean(Variant val) {
        return val.toBoolean();
    }

    public static RawMessage toRawMessage(Variant val) {
        return val.toRawMessage();
    }

    public static BigDecimal toBigDecimal(Variant val) {
        return val.toBigDecimal();
    }

    public static ScaledDecimal toScaledDecimalDecimal(Variant val) {
        return val.toScaledDecimal();
    }

    public static BigInteger toBigInteger(Variant val) {
        return val.toBigInteger();
    }

    public static byte[] toBinary(Variant val) {
        return val.toBinary();
    }

    public static DataObjectSection getSection(Variant val) {
        return val.getSection();
    }

    public static ValueList toList(Variant val) {
        return val.toList();
    }

    public static Variant nullVariant(DesignerType type) {
        // Builds a VariantGeneric from the designer type alone, whereas toVariant(Object,
        // DesignerType) also carries a value.
        return new VariantGeneric(type);
    }

    public static Variant toVariant(String value) {
        // The overload is picked at compile time from the argument's static type, so a primitive
        // and its boxed form reach their own VariantGeneric constructors; toVariant(Object) takes
        // anything without a closer match.
        return new VariantGeneric(value);
    }

    public static Variant toVariant(char value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(Character value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(int value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(Integer value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(long value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(Long value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(double value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(Double value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(float value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(Float value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(BigInteger value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(BigDecimal value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(boolean value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(Boolean value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(ScaledDecimal value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(java.util.Date value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(java.util.Calendar value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(Object value, DesignerType designerType) {
        return new VariantGeneric(value, designerType);
    }

    public static Variant toVariant(Object value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(ValueList value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(RawMessage value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(byte[] value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(DataObject value) {
        return new VariantGeneric(value);
    }

    public static Variant toVariant(DataObjectSection value) {
        return new VariantGeneric(value);
    }

    // Returns variables or values cast to object types

    public static String toObject(String value) {
        // Primitives are boxed through Wrapper.box; reference types come back as the same
        // reference.
        return value;
    }

    public static Character toObject(char value) {
        return Wrapper.box(value);
    }

    public static Integer toObject(int value) {
        return Wrapper.box(value);
    }

    public static Long toObject(long value) {
        return Wrapper.box(value);
    }

    public static Double toObject(double value) {
        return Wrapper.box(value);
    }

    public static Float toObject(float value) {
        return Wrapper.box(value);
    }

    public static BigInteger toObject(BigInteger value) {
        return value;
    }

    public static BigDecimal toObject(BigDecimal value) {
        return value;
    }

    public static Boolean toObject(boolean value) {
        return Wrapper.box(value);
    }

    public static ScaledDecimal toObject(ScaledDecimal value) {
        return value;
    }

    public static java.util.Date toObject(java.util.Date value) {
        return value;
    }

    public static java.util.Calendar toObject(java.util.Calendar value) {
        return value;
    }

    public static ValueList toObject(ValueList value) {
        return value;
    }

    public static RawMessage toObject(RawMessage value) {
        return value;
    }

    public static byte[] toObject(byte[] value) {
        return value;
    }

    public static DataObject toObject(DataObject value) {
        return value;
    }

    public static DataObjectSection toObject(DataObjectSection value) {
        return value;
    }

    /**
     * Settings handed to DoubleUtils.toString for the double and float overloads: at most 20
     * digits, '.' as the decimal point, and both always-use flags set. The object is public and
     * mutable, so changing it affects every caller.
     */
    public static final DoubleUtils.NumberFormatInfo DEFAULT_NUMBER_FORMAT = new DoubleUtils.NumberFormatInfo();

    static {
        DEFAULT_NUMBER_FORMAT.setMaxDigits(20);
        DEFAULT_NUMBER_FORMAT.setDecimalPoint('.');
        DEFAULT_NUMBER_FORMAT.setAlwaysUseDecimalPoint(true);
        DEFAULT_NUMBER_FORMAT.setAlwaysUseDecimalComponent(true);
    }

    public static String toString(double val) {
        return DoubleUtils.toString(val, DEFAULT_NUMBER_FORMAT);
    }

    public static String toString(float val) {
        return DoubleUtils.toString(val, DEFAULT_NUMBER_FORMAT);
    }

    public static String toString(boolean val) {
        return val ? "true" : "false";
    }

    public static String toString(char val) {
        return new String(new char[] { val });
    }

    public static String toString(java.util.Date val) {
        // Uses Date's default toString form in the JVM time zone, not any of the patterns above.
        return val.toString();
    }

    public static String toString(String val) {
        return val;
    }

    // XMLSchema encodings of binary to String.
    public static String binaryToBase64String(byte[] binary) {
        // The Base64 and hexadecimal conversions delegate to Base64Binary and HexBinary; the
        // decoders declare FieldParsingException.
        return Base64Binary.fromBinary(binary);
    }

    public static byte[] base64StringToBinary(String str) throws FieldParsingException {
        return Base64Binary.toBinary(str);
    }

    public static String binaryToHexString(byte[] binary) {
        return HexBinary.fromBinary(binary);
    }

    public static byte[] hexStringToBinary(String str) throws FieldParsingException {
        return HexBinary.toBinary(str);
    }

    public static byte[] asciiStringToBinary(String str) {
        try {
            // Encodes with the ascii charset; if that charset name is unsupported, an empty array
            // is returned instead of an error.
            return CharBinaryBuffer.stringToBytes(str, "ascii");
        } catch (UnsupportedEncodingException e) {
            return new byte[] {};
        }
    }

    public static void cmtmain(String[] args) throws FieldParsingException {
        parseDate("2011-02-10-10:29:40", "yyyy-MM-dd-HH:mm:SS");
    }

    static void reverseTest(String str) throws FieldParsingException {
        // Hexadecimal round trip printed to standard output: decode, list the signed bytes,
        // re-encode, and print FAILED when String.equals finds the re-encoded text differs from
        // the input.
        byte[] bytes = hexStringToBinary(str);
        String newStr = binaryToHexString(bytes);
        System.out.println("Input Str = " + str);
        System.out.println("bytes = " + byteToString(bytes));
        System.out.println("Output Str = " + newStr);
        if (!newStr.equals(str)) {
            System.out.println("FAILED");
        }
    }

    static String byteToString(byte[] bytes) {
        // Writes signed decimal values, each followed by a comma, so bytes 0x0A and 0xFF give
        // 10,-1, with a trailing comma; the capacity is only a starting size.
        FastStringBuffer toRet = new FastStringBuffer(bytes.length * 2 + 10);
        for (byte aByte : bytes) {
            toRet.append(aByte);
            toRet.append(",");
        }
        return toRet.toString();
    }

    /*
     * equal for boxed types: compares values rather than references, and two
     * nulls are equal.
     */

    public static boolean equal(Boolean val1, Boolean val2) {
        // One null and one non-null gives false; otherwise the unboxed values decide, so two
        // distinct Boolean objects holding true are equal.
        if (val1 == null || val2 == null) {
            return val1 == val2;
        }
        return val1.booleanValue() == val2.booleanValue();
    }

    public static boolean equal(Character val1, Character val2) {
        if (val1 == null || val2 == null) {
            return val1 == val2;
        }
        return val1.charValue() == val2.charValue();
    }

    public static boolean equal(Double val1, Double val2) {
        if (val1 == null || val2 == null) {
            return val1 == val2;
        }
        // Uses primitive == rules, so two NaN values are unequal and 0.0 equals -0.0, unlike
        // Double.equals.
        return val1.doubleValue() == val2.doubleValue();
    }

    public static boolean equal(Float val1, Float val2) {
        if (val1 == null || val2 == null) {
            return val1 == val2;
        }
        // Both Floats widen to double before comparing, which keeps their values exact; NaN again
        // never equals NaN.
        return val1.doubleValue() == val2.doubleValue();
    }

    public static boolean equal(Long val1, Long val2) {
        if (val1 == null || val2 == null) {
            return val1 == val2;
        }
        return val1.longValue() == val2.longValue();
    }

    public static boolean equal(Integer val1, Integer val2) {
        if (val1 == null || val2 == null) {
            return val1 == val2;
        }
        // Integer.equals compares the int values, giving the same result as comparing intValue.
        return val1.equals(val2);
    }

    public static boolean equal(Number val1, Number val2) {
        if (val1 == null || val2 == null) {
            return val1 == val2;
        }
        // Mixed types compare by double value, so Integer 2 equals Double 2.0 and Long 3 equals
        // Float 3.0; a NaN on either side gives false.
        return val1.doubleValue() == val2.doubleValue();
    }
}
