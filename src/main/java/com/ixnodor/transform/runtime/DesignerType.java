/*
 * Defines the designer-facing value types. Each one pairs a name with a value class, a boxed
 * object class and a list class for holding many values, and converts between text and values in
 * both directions. Every concrete type is a private nested subclass, created once as a public
 * static constant. The list constants wrap a component constant and reuse its parse and format for
 * each item. Callers read text with parse (with or without a pattern), write values with format,
 * and check candidate text with isValidValue. Legacy date types produce Date values and ISO types
 * produce Calendar values; assignability stays within each family, plus a few numeric widenings.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.cache.Map;
import com.ixnodor.transform.runtime.collection.ValueList;
import com.ixnodor.transform.runtime.collection.VariantList;
import com.ixnodor.transform.runtime.formula.FormatFunctions;
import com.ixnodor.transform.util.CalendarFormatter;
import com.ixnodor.transform.util.CalendarParser;
import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A description for a {@link Type} in terms that are appropriate for designers.
 */
public abstract class DesignerType extends Type {

    /**
     * Class of the values, often primitive such as int.class; getValueClass returns it unchanged.
     */
    Class valueClass;
    /**
     * Class whose no-arg constructor createValueList calls; list types pass null here, and
     * listClass yields null when the named class is not found.
     */
    Class valueListClass;
    /**
     * Boxed class checked by isValueAssignable, e.g. Integer.class for the Integer type while
     * valueClass is int.class.
     */
    Class valueObjectClass;

    
    /**
     * The list class is derived from the name: "Long" loads
     * com.ixnodor.transform.runtime.collection.LongList. Types whose list class is named differently
     * use the String overload, e.g. "Integer" with "IntList".
     */
    protected DesignerType(String name, Class valueClass, Class valueObjectClass) {
        this(name, valueClass, valueObjectClass, name + "List");
    }
    protected DesignerType(String name, Class valueClass, Class valueObjectClass, String listClassName) {
        // Resolves the simple list name inside the runtime collection package through listClass,
        // then delegates to the constructor that takes a Class.
        this(name, valueClass, valueObjectClass, listClass(listClassName));
    }
    
    /**
     * End of the constructor chain; the section, data object, object, map and list types call it
     * directly with an explicit list class or null.
     */
    protected DesignerType(String name, Class valueClass, Class valueObjectClass, Class valueListClass) {
        super(name);
        this.valueClass = valueClass;
        this.valueListClass = valueListClass;
        this.valueObjectClass = valueObjectClass;
    }
    
    
    /**
     * @return Returns A class for Value. <code>Integer.TYPE</code>
     */
    public Class getValueClass() {
        return this.valueClass;
    }    
    
    /**
     * @return Returns Correspondent list class.
     */
    public Class getValueListClass() {
        return this.valueListClass;
    }
    
    /**
     * @return Returns a new instance of the correspondent list class.
     */
    public List createValueList() {
        try {
            // Reflective no-arg construction gives a fresh list on each call;
            // DesignerListType.parse collects parsed items into it. Both reflective failures are
            // caught and replaced by an UnknownError.
            return (List)valueListClass.newInstance(); 
        }
        catch(InstantiationException e) {} 
        catch(IllegalAccessException e) {}
        throw new UnknownError("");
    }
    
    /**
     * @return Returns correspondent value object class.
     */
    public Class getValueObjectClass() {
        return this.valueObjectClass;
    }
    
    public boolean isValueAssignable(Object o) {
        // Null counts as a value of every type. Otherwise only instances of the boxed class pass,
        // so the Integer type rejects a Long instance.
        if ( o == null )
            return true;
        if ( this.valueObjectClass.isInstance(o) )
            return true;
        return false;
    }
    
    /////////////
    // ENUM CONVENIENCE FUNCTIONS
    
    public static DesignerType[] values() { return (DesignerType[]) objInfo.values(); }
    /**
     * These static helpers delegate to objInfo, the registry built for DesignerType.class, to list
     * the types, list their names, and look one up by name or ordinal.
     */
    public static String[] names() { return objInfo.names(); }
    public static DesignerType valueOf(String name) { return (DesignerType)objInfo.valueOf(name); }
    public static DesignerType valueOf(int ordinal) { return (DesignerType)objInfo.valueOf(ordinal); }
    
    /////////////
    // VALUE CONVERSION
    
    public abstract Object parse(String v) throws TransformException;
    /**
     * The default ignores the pattern and uses the unpatterned parse; the date, ISO and Double
     * types override this to apply a non-null pattern.
     */
    public Object parse(String v, String format) throws TransformException { return parse(v); }

    public abstract String format(Object v);
    /**
     * The default ignores the pattern as well; the date, ISO, BigDecimal and Double types override
     * this to apply a non-null pattern.
     */
    public String format(Object v, String format) {
        return format(v);
    }
    
    
    /**
     * Always throws, with message key SRT127, the offending text and this type as arguments, and
     * the text passed again as the last argument. Callers follow it with return null only to
     * satisfy the compiler.
     */
    protected void throwConversionException(String s) throws TransformException {
        throw TransformException.createFormattedWithValue(
            "SRT127", 
            new Object[] { s, this }, 
            s
        );
    }
    /**
     * Builds the same exception as the single-argument form; the pattern does not enter the
     * message arguments.
     */
    protected void throwConversionException(String s, String format) throws TransformException {
        throw TransformException.createFormattedWithValue(
            "SRT127", 
            new Object[] { s, this }, 
            s
        );
    }

    /**
     * Unchecked counterpart for format methods, which declare no checked exceptions; it reuses key
     * SRT127 with the value and the type's string form.
     */
    protected void throwIllegalStringConversionException(Object v) {
        throw StandardRuntimeResource.createIllegalArgumentExceptionFormatted(
            "SRT127",
            new Object[] { v, this.toString() }
        );
    }
    
    /////////////
    // ENUM INFO
    
    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * These defaults describe a plain scalar; the section, data object, object, map, variant and
     * list types override some of these flags.
     */
    public boolean isPrimitiveType() { return true; }
    public boolean isListType() { return false; }
    public boolean isSectionType() { return false; }
    public boolean isMessageType() { return false; }

    /**
     * Each subclass decides what text is valid; only the date and ISO types look at the format
     * argument.
     */
    public abstract boolean isValidValue(String value, String format);
    
    /**
     * Registry behind the enum helpers. Static fields initialise in textual order, so declaring it
     * above the constants means it exists before any constant is constructed.
     */
    private static final EnumObject.EnumClassObjectInfo objInfo = 
        new EnumObject.EnumClassObjectInfo(DesignerType.class);
    
    /**
     * Only the Integer, Long, BigInteger, ScaledDecimal, BigDecimal, Float and Double types
     * override this to return true.
     */
    public boolean isNumeric() {
    	return false;
    }
    
    /**
     * The base rule is equality. Long and Float also accept Integer, Double accepts Integer and
     * Float, and each date family accepts any member of its own family.
     */
    public boolean isAssignableFrom(DesignerType srcType) {
    	if (equals(srcType)) {
    		return true;
    	}
    	return false;
    }

	public boolean isValidFormat(String parsingFormat) 
		throws IllegalArgumentException {
		
		return true;
	}

	/**
	 * Types without a default pattern fail here with key SRT138; the legacy date subclasses and
	 * every ISO subclass return their FORMAT constant instead.
	 */
	public String getDefaultFormat() {
		throw StandardRuntimeResource.createIllegalArgumentExceptionFormatted(
			"SRT138",	new Object[] { this });
	}
	
	/**
	 * Base for the legacy date types, whose values are java.util.Date and whose list class is
	 * DateList. Subclasses supply parse0 for the default text form and format for output.
	 */
	abstract static class AbstractDesignerDateType extends DesignerType {
		// see java.text.DateFormat
		static final String SIMPLE_DATE_FORMAT = "yyyyMMdd";
		static final String SIMPLE_TIME_FORMAT = "HH:mm:ss";
		/**
		 * Date and time joined by a hyphen, with milliseconds; this is the same pattern the compat
		 * helpers below write as a literal.
		 */
		static final String SIMPLE_DATE_TIME_FORMAT = "yyyyMMdd-HH:mm:ss.SSS";
		
		protected AbstractDesignerDateType(String name, Class valueClass, 
			Class valueObjectClass) {
			
			super(name, valueClass, valueObjectClass, "DateList");
		}

		/**
		 * Final, so every legacy date type sends parse0 failures through the checked conversion
		 * exception. Both runtime kinds are caught because DesignerDateTimeType.parse0 can let an
		 * IllegalArgumentException escape.
		 */
		public final Object parse(String str) throws TransformException {
			try {
				return parse0(str);
			}
			catch (TransformRuntimeException tex) {
				throwConversionException(str);
			} 
			catch (IllegalArgumentException iae) {
				throwConversionException(str);
			}
			return null;
		}
		
		protected abstract Object parse0(String str) 
			throws TransformException;
		
		/**
		 * A null pattern falls back to the default text form. Patterns accepted by
		 * Parsing.isISOPattern go to CalendarParser, whose Calendar is reduced to a Date with
		 * getTime, so these types still return a Date. Any other pattern goes to
		 * Parsing.parseDate.
		 */
		public Object parse(String str, String format) throws TransformException {
			if (format == null) {
				return parse(str);
			}
			try { 
			    if (Parsing.isISOPattern(format)) {
					return CalendarParser.parse(format, str).getTime();
	            }
	            else {
					return Parsing.parseDate(str, format);
				}
			}
			catch (IllegalArgumentException iae) {
				throwConversionException(str, format);
			} 
			catch (TransformRuntimeException tex) {
				throwConversionException(str, format);
			}
			return null;
		}
		
		/**
		 * Mirrors the dispatch in the patterned parse, so text written with a pattern is read back
		 * through the same engine; the value must be a Date or the cast fails.
		 */
		public String format(Object v, String format) {
			if (format == null) {
				return format(v);
			}
			Date date = (Date)v;
            if (Parsing.isISOPattern(format)) {
            	return CalendarFormatter.format(format, date);
            }
            else {
                return Parsing.formatDate(date, format);
            }
		}


		/**
		 * The type argument is not consulted. getDesignerDateFormat throws NullPointerException
		 * for a null pattern and otherwise returns, so any non-null pattern gives true.
		 */
		public boolean isValidFormat(DesignerType type, String parsingFormat) 
			throws IllegalArgumentException {
			
			getDesignerDateFormat(parsingFormat);
			return true;
		}

		/**
		 * Tests if the specified date string is a date 
		 * string in the specified format.
		 */
		public boolean isValidValue(String str, String format) {
			// Translates designer spellings first, e.g. "DD/MM/YYYY" to "dd/MM/yyyy", then tries
			// the strict parseDate below. A ParseException or either runtime exception means the
			// text is invalid.
			try {
				format = getDesignerDateFormat(format);

				try {
					parseDate(str, format);
					return true;
				}
				catch (IllegalArgumentException iae) {
				}
				catch (TransformRuntimeException e) {
				}

			}
			catch (ParseException pe) {
			}

			return false;
		}

		/**
		 * Tries to parse the arg string to a date.
		 */
		public static Date parseDate(String arg, String format) 
			throws ParseException {
			
            // Starts from the default-locale date instance and replaces its pattern. Leniency is
            // off, so out-of-range fields, such as a month of 13 under yyyyMMdd, raise
            // ParseException instead of rolling over into the next year.
            SimpleDateFormat df = 
                (SimpleDateFormat)DateFormat.getDateInstance();
            df.applyPattern(format);
            df.setLenient(false);
            return df.parse(arg);
		}
		/**
		 * Any legacy date type accepts any other, since all of them hold Date values; the ISO
		 * types form a separate family.
		 */
		public boolean isAssignableFrom(DesignerType srcType) {
			return srcType instanceof AbstractDesignerDateType;
		}

		/**
		 * The format datetime method.
		 * 
		 * @param date 
		 *            the date instant to be formatted
		 * @param format 
		 *            the format string
		 */
		public static String formatDate(Date date, String format) {
			// Uses the same default-locale SimpleDateFormat setup as parseDate; leniency plays no
			// part in output.
			SimpleDateFormat df = 
				(SimpleDateFormat)DateFormat.getDateInstance();
            df.applyPattern(format);
			String formattedString = df.format(date);
			return formattedString;
		}
		public static String getDesignerDateFormat(String format) {
			// Maps the three upper-case designer spellings to SimpleDateFormat letters, in which
			// lower-case d and y mean day and year. Unrecognised patterns pass through unchanged,
			// and a null pattern throws NullPointerException.
			if (format.equals("YYYYMMDD")) 
				return SIMPLE_DATE_FORMAT;
			if (format.equals("MM/DD/YYYY")) 
				return "MM/dd/yyyy";
			if (format.equals("DD/MM/YYYY")) 
				return "dd/MM/yyyy";
			
			return format;
		}
		public static String[] getDesignerDateFormats() {
			// The array initializer builds a new array on every call, so a caller that changes the
			// result does not affect later calls. The entries cover date-only, time-only and
			// combined patterns.
			String[] formats = {
				SIMPLE_DATE_FORMAT,
				"MM/dd/yyyy",
				"dd/MM/yyyy",
				SIMPLE_TIME_FORMAT,
				"HH:mm:ss.SSS",
				"HH:mm",
				"yyyyMMdd-HH:mm:ss",
				"yyyyMMdd-HH:mm:ss.SSS",
			};
			return formats;
		}
	}
	// handles ISO standard data: date, time, or date-time
	public abstract static class AbstractDesignerISODateType extends DesignerType {
		/**
		 * Base for the ISO types, whose values are Calendar objects held in CalendarList; unlike
		 * the legacy base, its unpatterned parse is not final.
		 */
		protected AbstractDesignerISODateType(String name, Class valueClass, 
			Class valueObjectClass) {
			
			super(name, valueClass, valueObjectClass, "CalendarList");
		}

		/**
		 * Uses the same wrapping as the legacy base: runtime failures from parse0 become the
		 * checked conversion exception.
		 */
		public Object parse(String str) throws TransformException {
			try {
				return parse0(str);
			}
			catch (TransformRuntimeException tex) {
				throwConversionException(str);
			} 
			catch (IllegalArgumentException iae) {
				throwConversionException(str);
			}
			return null;
		}
		
		/**
		 * Patterned parsing goes through FormatFunctions.parseISODate. Only
		 * TransformRuntimeException is converted, and the conversion exception reports that
		 * exception's message rather than the input text.
		 */
		public Object parse(String str, String format) throws TransformException {
			if (format == null) {
				return parse(str);
			}
			try {
				return FormatFunctions.parseISODate(str, format);
			}
			catch (TransformRuntimeException tex) {
				throwConversionException(tex.getMessage(), format);
			} 
			return null;
		}
		
		public String format(Object v, String format) {
			if (format == null) {
				return format(v);
			}
			// format may affect "shape" of output!
			Calendar date = (Calendar)v;
            // Values must be Calendar instances; a Date value makes the cast throw
            // ClassCastException.
            return Parsing.formatISODate(date, format);
		}
		protected abstract Object parse0(String str) 
			throws TransformException;
		
		/**
		 * Declared abstract here so every ISO subclass must name its default pattern instead of
		 * inheriting the throwing base version.
		 */
		public abstract String getDefaultFormat();
		
		public boolean isValidValue(String str, String format) {
			try {
				// Delegates to the static parseISODate below, which is CalendarParser with the
				// given pattern; either runtime exception counts as invalid text.
				parseISODate(str, format);
				return true;
			}
			catch (TransformRuntimeException tex) {
			} 
			catch (IllegalArgumentException iae) {
			}
			
			return false;
		}

		public static Calendar parseISODate(String arg, String format) 
			throws IllegalArgumentException {
			
			// CalendarParser takes the pattern first, so the arguments are passed in reverse
			// order.
			return CalendarParser.parse(format, arg);
		}

		public boolean isAssignableFrom(DesignerType srcType) {
			// Accepts only other ISO types, so a Date-valued legacy type cannot feed a
			// Calendar-valued one.
			return srcType instanceof AbstractDesignerISODateType;
		}

		public static String formatISODate(Calendar date, String format) {
			return CalendarFormatter.format(format, date);
		}
	}
	/**
	 * Picks a pattern from the local-time fields of the Date. getYear counts from 1900, so 70 with
	 * month 0 and day 1 is the epoch day, which selects time-only. A non-zero hour, minute or
	 * second selects the full date-time pattern, and anything else is date-only; milliseconds
	 * alone do not select the full pattern.
	 */
	private static String formatCompatMode(Date value) {
		String format = "yyyyMMdd";
		if (value.getYear() == 70 && value.getMonth() == 0 && 
			value.getDate() == 1) {
			
			format = "HH:mm:ss";
		}
		else if (value.getHours() != 0 || value.getMinutes() != 0 ||
			 	value.getSeconds() != 0) {
			 	
			format = "yyyyMMdd-HH:mm:ss.SSS";
		}
		return Parsing.formatDate(value, format);
	}
	
	/**
	 * Picks a pattern from punctuation: "12:30:00" contains ':' and reads as HH:mm:ss, text with
	 * both ':' and '-' reads as date-time with milliseconds, and anything else as yyyyMMdd. If
	 * that pattern fails, one retry with yyyyMMdd follows, and its FieldParsingException
	 * propagates.
	 */
	private static Object parseCompatMode(String fieldValue) 
		throws FieldParsingException {
		
		String format = "yyyyMMdd";
		if ( fieldValue.indexOf(':') != -1 ) {
			format = "HH:mm:ss";
			if ( fieldValue.indexOf('-') != -1 )
				format = "yyyyMMdd-HH:mm:ss.SSS";
		}
		try { 
			return Parsing.parseDate(fieldValue, format);
		}
		catch (FieldParsingException fpe) {
			// fall back to the plain date format
			return Parsing.parseDate(fieldValue, "yyyyMMdd");
		}
	}

    /////////////
    // DESIGNER TYPE DECLARATIONS
    
    /**
     * Class variable for designer type {@link #String String}.
     */
    public static final DesignerType DESIGNER_STRING_TYPE = new DesignerStringType();
    
    /**
     * Class variable for designer type {@link #Integer Integer}.
     */
    public static final DesignerType DESIGNER_INT_TYPE = new DesignerIntegerType();
    
    /**
     * Class variable for designer type {@link #Character Character}.
     */
    public static final DesignerType DESIGNER_CHAR_TYPE = new DesignerCharacterType();
    
    /**
     * Class variable for designer type {@link #Float Float}.
     */
    public static final DesignerType DESIGNER_FLOAT_TYPE = new DesignerFloatType();
    
    /**
     * Class variable for designer type {@link #Double Double}.
     */
    public static final DesignerType DESIGNER_DOUBLE_TYPE = new DesignerDoubleType();
    
    /**
     * Class variable for designer type {@link #Long Long}.
     */
    public static final DesignerType DESIGNER_LONG_TYPE = new DesignerLongType();
    
    /**
     * Class variable for designer type {@link #Boolean Boolean}.
     */
    public static final DesignerType DESIGNER_BOOLEAN_TYPE = new DesignerBooleanType();
    
    /**
     * Class variable for designer type {@link #DateTime DateTime}.
     */
    public static final DesignerType DESIGNER_DATE_TIME_TYPE = new DesignerDateTimeType();
    /**
     * Date-valued time-only and date-only constants; the ISO constants below are declared with the
     * ISO base type, so callers reach its members without a cast.
     */
    public static final DesignerType DESIGNER_TIME_ONLY_TYPE = new DesignerTimeOnlyType();
    public static final DesignerType DESIGNER_DATE_ONLY_TYPE = new DesignerDateOnlyType();
    public static final AbstractDesignerISODateType DESIGNER_ISO_DATE_TIME_TYPE = new DesignerISODateTimeType();
    public static final AbstractDesignerISODateType DESIGNER_ISO_TIME_TYPE = new DesignerISOTimeType();
    public static final AbstractDesignerISODateType DESIGNER_ISO_DATE_TYPE = new DesignerISODateType();
    
    /**
     * Class variable for designer type {@link #Binary Binary}.
     */
    public static final DesignerType DESIGNER_BINARY_TYPE = new DesignerBinaryType();
    /**
     * Raw message values use a RawMessage array as value class and parse text the same way as
     * Binary.
     */
    public static final DesignerType DESIGNER_RAW_MESSAGE_TYPE = new DesignerRawMessageType();
    
    /**
     * Class variable for designer type {@link #BigInteger BigInteger}.
     */
    public static final DesignerType DESIGNER_BIG_INT_TYPE = new DesignerBigIntegerType();
   
   /**
    * Both decimal constants trim their input before handing it to Parsing.
    */
   public static final DesignerType DESIGNER_BIG_DECIMAL_TYPE = new DesignerBigDecimalType();
       
   public static final DesignerType DESIGNER_SCALED_DECIMAL_TYPE = new DesignerScaledDecimalType();
    
   /**
     * Class variable for designer type {@link #Section Section}.
     */
    public static final DesignerType DESIGNER_SECTION_TYPE = new DesignerSectionType();

    /**
     * Class variable for designer type {@link #DataObject DataObject}.
     */
    public static final DesignerType DESIGNER_DATAOBJECT_TYPE = new DesignerDataObjectType();
    
    /**
     * Class variable for designer type {@link #Object Object}.
     */
    public static final DesignerType DESIGNER_OBJECT_TYPE = new DesignerObjectType();
    
    /**
     * Class variable for designer type {@link #Map Map}.
     */
    public static final DesignerType MAP_TYPE = new DesignerMapType();
    
    /**
     * Class variable for designer type {@link #StringList StringList}.
     */
    public static final DesignerListType DESIGNER_STRING_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_STRING_TYPE);

    /**
     * Class variable for designer type {@link #IntList IntList}.
     */
    public static final DesignerListType DESIGNER_INT_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_INT_TYPE);

    /**
     * Class variable for designer type {@link #CharList CharList}.
     */
    public static final DesignerListType DESIGNER_CHAR_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_CHAR_TYPE);

    /**
     * Class variable for designer type {@link FloatList}.
     */
    public static final DesignerListType DESIGNER_FLOAT_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_FLOAT_TYPE);

    /**
     * Class variable for designer type {@link DoubleList}.
     */
    public static final DesignerListType DESIGNER_DOUBLE_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_DOUBLE_TYPE);

    /**
     * Class variable for designer type {@link LongList}.
     */
    public static final DesignerListType DESIGNER_LONG_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_LONG_TYPE);

    /**
     * Class variable for designer type {@link BooleanList}.
     */
    public static final DesignerListType DESIGNER_BOOLEAN_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_BOOLEAN_TYPE);

    /**
     * Class variable for designer type {@link DateTimeList}.
     */
    public static final DesignerListType DESIGNER_DATE_TIME_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_DATE_TIME_TYPE);

    /**
     * Each list constant must come after its component constant. Static fields initialise in
     * textual order, and the DesignerListType constructor reads the component's name and list
     * class, so a forward reference would pass null.
     */
    public static final DesignerListType DESIGNER_TIME_ONLY_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_TIME_ONLY_TYPE);
    public static final DesignerListType DESIGNER_DATE_ONLY_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_DATE_ONLY_TYPE);
    public static final DesignerListType DESIGNER_ISO_DATE_TIME_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_ISO_DATE_TIME_TYPE);
    public static final DesignerListType DESIGNER_ISO_TIME_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_ISO_TIME_TYPE);
    public static final DesignerListType DESIGNER_ISO_DATE_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_ISO_DATE_TYPE);

    /**
     * Class variable for designer type {@link BinaryList}.
     */
    public static final DesignerListType DESIGNER_BINARY_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_BINARY_TYPE);
    /**
     * The component's list class was resolved from the derived name RawMessageList.
     */
    public static final DesignerListType DESIGNER_RAW_MESSAGE_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_RAW_MESSAGE_TYPE);

    /**
     * Class variable for designer type {@link BigIntegerList}.
     */
    public static final DesignerListType DESIGNER_BIG_INT_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_BIG_INT_TYPE);
    
    /**
     * Class variable for designer type {@link BigDecimalList}.
     */
    public static final DesignerListType DESIGNER_BIG_DECIMAL_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_BIG_DECIMAL_TYPE);
    
    public static final DesignerListType DESIGNER_SCALED_DECIMAL_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_SCALED_DECIMAL_TYPE);

    /**
     * Class variable for designer type {@link #Variant Variant}.
     */
    public static final DesignerListType DESIGNER_OBJECT_LIST_TYPE = new DesignerListType(DesignerType.DESIGNER_OBJECT_TYPE);

    /**
     * Binary values are byte arrays for both the value class and the object class, so no boxing is
     * involved; text conversion goes through Parsing.
     */
    private static class DesignerBinaryType extends DesignerType {
        public DesignerBinaryType() {
            super("Binary", byte[].class, byte[].class); 
        }
        
        public Object parse(String str) throws TransformException {
			return Parsing.parseBinary(str);
        }
        
        public String format(Object v) {
            byte[] data = (byte[])v;
            return Parsing.formatBinary(data);
		}

		/**
		 * Accepts only hexadecimal characters in either case, checked one by one after
		 * upper-casing: "0aFf" passes and "0g" fails. An empty string passes because the loop
		 * never runs, and the length is not checked.
		 */
		public boolean isValidValue(String str, String format) {
			char ch;
			for (int i = 0; i < str.length(); i++) {
				ch = Character.toUpperCase(str.charAt(i));
				if (Character.isDigit(ch) || (ch >= 'A' && ch <= 'F')) {
					continue;
				}
				return false;
			}
			return true;
		}
    }
    
    private static class DesignerRawMessageType extends DesignerType {
        public DesignerRawMessageType() {
        	super("RawMessage", RawMessage[].class, RawMessage[].class);
        }
        
        public Object parse(String str) throws TransformException {
			// default is binary conversion
			return Parsing.parseBinary(str);
        }
        
        /**
         * Reads the bytes of a RawInputMessage and renders them as Binary does; a
         * TransformException while reading gives an empty string.
         */
        public String format(Object v) {
        	RawInputMessage im = (RawInputMessage)v;
			try {
				return Parsing.formatBinary(im.getAsBytes());
			}
			catch (TransformException e) {
				return "";
			}
		}

		/**
		 * Applies the same hexadecimal check as the binary type.
		 */
		public boolean isValidValue(String str, String format) {
			char ch;
			for (int i = 0; i < str.length(); i++) {
				ch = Character.toUpperCase(str.charAt(i));
				if (Character.isDigit(ch) || (ch >= 'A' && ch <= 'F')) {
					continue;
				}
				return false;
			}
			return true;
		}
    }
    
    /**
     * Identity conversion: parse returns the text unchanged and format casts it back, so every
     * string is valid.
     */
    private static class DesignerStringType extends DesignerType {
        public DesignerStringType() {
            super("String", String.class, String.class); 
        }
        
        public Object parse(String str) throws TransformException {
			return str;
        }

        public String format(Object str) {
			return (String)str;
		}
		
		public boolean isValidValue(String str, String format) {
			return true;
		}
    }
    
    private static class DesignerCharacterType extends DesignerType {
        public DesignerCharacterType() {
            // Passes CharList explicitly because the derived name would be CharacterList.
            super("Character", char.class, Character.class, "CharList"); 
        }

        /**
         * Only text of exactly one character converts, boxed through Wrapper; empty or longer text
         * always throws the conversion exception.
         */
        public Object parse(String str) throws TransformException {
			if (str.length() == 1) {
				return Wrapper.box(str.charAt(0));
			}
			throwConversionException(str);
			return null;
        }

        public String format(Object v) {
            return v.toString();
        }
        
		public boolean isValidValue(String str, String format) {
			if (str.length() != 1) {
				return false;
			}
			return true;
		}
    }   
    
    private static class DesignerIntegerType extends DesignerType {
        public DesignerIntegerType() {
            // Passes IntList explicitly because the derived name would be IntegerList.
            super("Integer", int.class, Integer.class, "IntList"); 
        }
        
        /**
         * A NumberFormatException from Wrapper.parseInt becomes the checked conversion exception;
         * the trailing return is only reached if that helper returns.
         */
        public Object parse(String str) throws TransformException {
			try {
				return Wrapper.box(Wrapper.parseInt(str));
			}
			catch (NumberFormatException nfe) {
				throwConversionException(str);
			}
			return null;
        }
        
        public String format(Object v) {
            return v.toString();
        }
        
		public boolean isValidValue(String str, String format) {
			return true;
		}
		
		public boolean isNumeric() {
			return true;
		}
    }
    
    private static class DesignerLongType extends DesignerType {
        public DesignerLongType() {
            super("Long", long.class, Long.class); 
        }       
        public Object parse(String str) throws TransformException {
			try {
				return Wrapper.box(Wrapper.parseLong(str));
			}
			catch (NumberFormatException nfe) {
				throwConversionException(str);
			}
			return null;
		}
        
        public String format(Object v) {
            return v.toString();
		}

		/**
		 * Validity mirrors parse by calling the same Wrapper.parseLong.
		 */
		public boolean isValidValue(String str, String format) {
			try {
				Wrapper.parseLong(str);
				return true;
			}
			catch (NumberFormatException nfe) {
			}
			
			return false;
		}
		
		/**
		 * Accepts Integer in addition to itself.
		 */
		public boolean isAssignableFrom(DesignerType srcType) {
			if (super.isAssignableFrom(srcType))
				return true;
			if (DESIGNER_INT_TYPE.equals(srcType))
				return true;
			return false;
		}
	
		public boolean isNumeric() {
			return true;
		}
    }
    
    private static class DesignerBigIntegerType extends DesignerType {
        public DesignerBigIntegerType() {
            super("BigInteger", BigInteger.class, BigInteger.class); 
        }       
		/**
		 * Trims surrounding whitespace before delegating to Parsing.
		 */
		public Object parse(String str) throws TransformException {
			return Parsing.parseBigInteger(str.trim());
		}
		public boolean isNumeric() {
			return true;
		}
        public String format(Object v) {
            return Parsing.formatBigInteger((BigInteger)v);
        }
		
		/**
		 * Validates with the BigInteger constructor, which accepts an optional sign and decimal
		 * digits, so "-42" passes and "4.2" fails.
		 */
		public boolean isValidValue(String str, String format) {
			try {
				new BigInteger(str);
				return true;
			}
			catch (NumberFormatException nfe) {
			}
			
			return false;
		}
    }

   private static class DesignerScaledDecimalType extends DesignerType {
       public DesignerScaledDecimalType() {
           super("ScaledDecimal", ScaledDecimal.class, ScaledDecimal.class); 
       }       
      /**
       * Trims before delegating; output goes through Parsing.formatScaledDecimal.
       */
      public Object parse(String str) throws TransformException {
         return Parsing.parseScaledDecimal(str.trim());
      }
      public String format(Object v) {
         return Parsing.formatScaledDecimal((ScaledDecimal)v);
      }
      public boolean isNumeric() {
         return true;
      }
      /**
       * Any text the ScaledDecimal constructor accepts without NumberFormatException counts as
       * valid.
       */
      public boolean isValidValue(String str, String format) {
         try {
            new ScaledDecimal(str);
            return true;
         }
         catch (NumberFormatException nfe) {}
         return false;
      }
   }
   
    private static class DesignerBigDecimalType extends DesignerType {
        public DesignerBigDecimalType() {
            super("BigDecimal", BigDecimal.class, BigDecimal.class); 
        }       
		public Object parse(String str) throws TransformException {
			return Parsing.parseBigDecimal(str.trim());
		}
        public String format(Object v) {
			return Parsing.formatBigDecimal((BigDecimal)v);
		}
        /**
         * A non-null pattern goes to the patterned Parsing helper, and null uses the plain form.
         */
        public String format(Object v, String format) {
			if (format != null) {
				return Parsing.formatBigDecimal((BigDecimal)v, format);
			}
			return format(v);
		}
		
		/**
		 * The BigDecimal constructor accepts forms such as "1.5E3", so exponent notation counts as
		 * valid.
		 */
		public boolean isValidValue(String str, String format) {
			try {
				new BigDecimal(str);
				return true;
			}
			catch (NumberFormatException nfe) {
			}
			return false;
		}
		
		public boolean isNumeric() {
			return true;
		}
    }
    
    
    private static class DesignerFloatType extends DesignerType {
        public DesignerFloatType() {
            super("Float", float.class, Float.class); 
        }       
        /**
         * Float.parseFloat ignores surrounding whitespace and accepts suffixes such as "1.5f"; a
         * failure becomes the conversion exception.
         */
        public Object parse(String str) throws TransformException {
			try {
				return new Float(Float.parseFloat(str));
			}
			catch (NumberFormatException nfe) {
				throwConversionException(str);
			}
			return null;
		}
        
        /**
         * Accepts any Number and narrows it with floatValue before rendering.
         */
        public String format(Object v) {
            Number f = (Number)v;
            return Parsing.toString(f.floatValue());
		}

		public boolean isValidValue(String str, String format) {
			try {
				Float.parseFloat(str);
				return true;
			}
			catch (NumberFormatException nfe) {
			}
			
			return false;
		}
		/**
		 * Accepts Integer in addition to itself; Long and Double are not accepted.
		 */
		public boolean isAssignableFrom(DesignerType srcType) {
			if (super.isAssignableFrom(srcType))
				return true;
			if (DESIGNER_INT_TYPE.equals(srcType))
				return true;
			return false;
		}
	
		public boolean isNumeric() {
			return true;
		}
    }
    
    private static class DesignerDoubleType extends DesignerType {
        public DesignerDoubleType() {
            super("Double", double.class, Double.class); 
        }     

		/**
		 * With a pattern, the text is read through a DecimalFormat carrying that pattern, so
		 * grouping is honoured: "1,234.50" under "#,##0.00" yields 1234.5 where the default locale
		 * groups with ','. A parse failure raises a TransformException directly, not the SRT127
		 * conversion exception.
		 */
		public Object parse(String str, String format) throws TransformException {
			if (format == null) {
				return parse(str);
			}
			NumberFormat nf = getNumberFormat(format);
			try {
				Number n = nf.parse(str);
				return new Double(n.doubleValue());    
			}
			catch (ParseException e) {
				throw new TransformException("Error parsing double value " + str, e);
			}
		}

		/**
		 * NumberFormat.getInstance uses the default locale. The pattern is applied only when the
		 * instance is a DecimalFormat; otherwise the locale's default format is used. Each call
		 * builds a new instance, so calls share no formatter state.
		 */
		private NumberFormat getNumberFormat(String format) {
			NumberFormat nf = NumberFormat.getInstance();
			if (nf instanceof DecimalFormat) {
				DecimalFormat df = (DecimalFormat)nf;
				df.applyPattern(format);
			}
			return nf;
		}

		public Object parse(String str) throws TransformException {
			try {
				return new Double(Double.parseDouble(str));
			}
			catch (NumberFormatException nfe) {
				throwConversionException(str);
			}
			return null;
		}

        /**
         * Formats through the same patterned instance that parse uses, e.g. 1234.5 with "#,##0.00"
         * gives "1,234.50" where the default locale uses ',' grouping and '.' decimals.
         */
        public String format(Object v, String format) {
			if (format == null) {
				return format(v);
			}
			NumberFormat nf = getNumberFormat(format);
			Number n = (Number)v;			
			return nf.format(n.doubleValue());
        }
        
        public String format(Object v) {
            Number n = (Number)v;
            return Parsing.toString(n.doubleValue());
		}

		public boolean isValidValue(String str, String format) {
			try {
				Double.parseDouble(str);
				return true;
			}
			catch (NumberFormatException nfe) {
			}
			
			return false;
		}
		/**
		 * Accepts Integer and Float in addition to itself; Long is not accepted.
		 */
		public boolean isAssignableFrom(DesignerType srcType) {
			if (super.isAssignableFrom(srcType))
				return true;
			if (DESIGNER_INT_TYPE.equals(srcType))
				return true;
			if (DESIGNER_FLOAT_TYPE.equals(srcType))
				return true;
			return false;
		}

		public boolean isNumeric() {
			return true;
		}
    }
    
    private static class DesignerBooleanType extends DesignerType {
        public DesignerBooleanType() {
            super("Boolean", boolean.class, Boolean.class); 
        }       
        public Object parse(String str) throws TransformException {
			// Maps the Parsing result onto the shared Boolean constants instead of allocating new
			// objects.
			return Parsing.parseBoolean(str) ? Boolean.TRUE : Boolean.FALSE;
		}
        
        public String format(Object v) {
            return v.toString();
		}

		/**
		 * Only the exact lower-case words are valid, so "TRUE" and " true" fail.
		 */
		public boolean isValidValue(String str, String format) {
			if (str.equals("true") || str.equals("false"))
				return true;
			return false;
		}

    }
    
    /**
     * Resolves a simple name against the runtime collection package; a missing class yields null
     * instead of an exception.
     */
    private static Class listClass(String listClassName) {
        try {
            return Class.forName("com.ixnodor.transform.runtime.collection."+listClassName);
        } 
		catch(ClassNotFoundException e) {}
		return null;        
    }
    
    /**
     * Default text form is ISO date-time, and FORMAT is the designer pattern that getDefaultFormat
     * reports.
     */
    private static class DesignerDateTimeType extends AbstractDesignerDateType {
		public static final String FORMAT = "%Y-%M-%DT%h:%m:%s";
        public DesignerDateTimeType() {
            super("DateTime", Date.class, Date.class);
        }  
		/**
		 * Tries ISO first, then the compat reader. If that also fails, the original ISO exception
		 * is rethrown, so the caller sees the ISO error, which the final base parse turns into the
		 * conversion exception.
		 */
		public Object parse0(String str) throws TransformException {
			try { 
				return Parsing.parseISODateTimeAsDate(str);
			}
			catch (IllegalArgumentException iae) { 
				// to support old format for compatibility
				try {
					return parseCompatMode(str);
				}
				catch (FieldParsingException e) {
					throw iae;
				}
			}
		}
		
		/**
		 * Output always uses the ISO form, so text read in compat mode is written back in ISO
		 * form.
		 */
		public String format(Object v) {
			Date date = (Date)v;
			return Parsing.formatISODateTime(date);
		}
		public String getDefaultFormat() {
			return FORMAT;
		}
    }   
    
    /**
     * Date-only variant; both directions use the ISO date helpers, with no compat fallback.
     */
    private static class DesignerDateOnlyType extends AbstractDesignerDateType {
		public static final String FORMAT = "%Y-%M-%D";
        public DesignerDateOnlyType() {
            super("DateOnly", Date.class, Date.class);
        }  
		public Object parse0(String str) throws TransformException {
			return Parsing.parseISODateAsDate(str);
		}
		
		public String format(Object v) {
			Date date = (Date)v;
			return Parsing.formatISODate(date);
		}
		
		public String getDefaultFormat() {
			return FORMAT;
		}
    }
    
    /**
     * Time-only variant, mirroring DateOnly with the ISO time helpers.
     */
    private static class DesignerTimeOnlyType extends AbstractDesignerDateType {
		public static final String FORMAT = "%h:%m:%s";
        public DesignerTimeOnlyType() {
            super("TimeOnly", Date.class, Date.class);
        }  
        
		public Object parse0(String str) throws TransformException {
			return Parsing.parseISOTimeAsDate(str);
		}
		
		public String format(Object v) {
			Date date = (Date)v;
			return Parsing.formatISOTime(date);
		}
		public String getDefaultFormat() {
			return FORMAT;
		}
    }
    
    /**
     * Calendar-valued date-time; the %z in FORMAT adds a zone part that the legacy DateTime
     * pattern lacks.
     */
    private static class DesignerISODateTimeType extends AbstractDesignerISODateType {
		public static final String FORMAT = "%Y-%M-%DT%h:%m:%s%z";
        public DesignerISODateTimeType() {
            super("ISODateTime", Calendar.class, Calendar.class);
        }  
        
		public String getDefaultFormat() {
			return FORMAT;
		}
   
		public Object parse0(String str) throws FieldParsingException {
			return Parsing.parseISODateTime(str);
		}
		
		public String format(Object v) {
			return Parsing.formatISODateTime((Calendar)v);
		}

    }   
    
    /**
     * Calendar-valued time; its pattern carries a zone part.
     */
    private static class DesignerISOTimeType extends AbstractDesignerISODateType {
		public static final String FORMAT = "%h:%m:%s%z";
        public DesignerISOTimeType() {
            super("ISOTime", Calendar.class, Calendar.class);
        }       
		public Object parse0(String str) throws TransformException {
			return Parsing.parseISOTime(str);
		}
		
		public String format(Object v) {
			return Parsing.formatISOTime((Calendar)v);
		}
		public String getDefaultFormat() {
			return FORMAT;
		}
    }
    
    private static class DesignerISODateType extends AbstractDesignerISODateType {
		public static final String FORMAT = "%Y-%M-%D%z";
        public DesignerISODateType() {
            super("ISODate", Calendar.class, Calendar.class);
        }       
		public Object parse0(String str) throws TransformException {
			return Parsing.parseISODate(str);
		}
		
		public String format(Object v) {
			return Parsing.formatISODate((Calendar)v);
		}
		public String getDefaultFormat() {
			return FORMAT;
		}
	}


    /**
     * Sections hold DataObjectSection values and also name that class as their list class. Text
     * cannot become a section, so parse always throws the conversion exception.
     */
    private static class DesignerSectionType extends DesignerType {
        public DesignerSectionType() {
            super("Section", DataObjectSection.class, DataObjectSection.class, DataObjectSection.class);
        }
        
        public Object parse(String str) throws TransformException {
			throwConversionException(str);
			return null;
        }
        
        /**
         * Renders a section or a data object as XML; any other value throws the unchecked
         * conversion exception with an empty value argument.
         */
        public String format(Object v) {
			if (v instanceof DataObjectSection) {
				DataObjectSection s = (DataObjectSection)v;
				return s.toXMLString();
			}
			else if (v instanceof DataObject) {
				DataObject dob = (DataObject)v;
				return dob.toXMLString();
			}
			throwIllegalStringConversionException("");
			return null;
        }
        public boolean isValidValue(String str, String format) {
			return true;
		}
	
        public boolean isPrimitiveType() {
			return false; 
		}
		
        public boolean isSectionType() {
			return true; 
		}
    }

    /**
     * Data objects render with toString rather than XML, reject text in both parse and
     * isValidValue, and report themselves as message types.
     */
    private static class DesignerDataObjectType extends DesignerType {
        public DesignerDataObjectType() {
            super("DataObject", DataObject.class, DataObject.class, DataObjectSection.class);
        }
        
        public Object parse(String str) throws TransformException {
			throwConversionException(str);
			return null;
        }
        
        public String format(Object v) {
			DataObject dob = (DataObject)v;
			return dob.toString();
        }
        public boolean isValidValue(String str, String format) {
			return false;
		}
	
        public boolean isPrimitiveType() {
			return false; 
		}
        public boolean isMessageType() {
			return true; 
		}
    }
    
    private static class DesignerObjectType extends DesignerType {
        public DesignerObjectType() {
            // Object values are Variants stored in a VariantList, and text is parsed through
            // Parsing.toVariant.
            super("Object", Variant.class, Variant.class, VariantList.class);
        }
        
        public Object parse(String str) throws TransformException {
			return Parsing.toVariant(str);
        }
        
        /**
         * Formats by asking the variant for its own designer type and letting that type format the
         * contained value, so a Variant holding an Integer prints as the Integer type would print
         * it.
         */
        public String format(Object v) {
			Variant variant = (Variant)v;
            DesignerType type = variant.getType();
            return type.format(variant.getValue());
        }
        public boolean isValidValue(String str, String format) {
			return true;
		}
	
        public boolean isPrimitiveType() {
			return false; 
		}
        public boolean isMessageType() {
			return true; 
		}
    }
    
    private static class DesignerMapType extends DesignerType {
        public DesignerMapType() {
            super("Map", Map.class, Map.class, VariantList.class);
        }
        
        /**
         * Maps cannot be read from text: parse always throws a plain TransformException, and
         * isValidValue is false for any text.
         */
        public Object parse(String str) throws TransformException {
            throw new TransformException("Not supported");
        }
        
        public String format(Object v) {
			return v.toString();
        }
        public boolean isValidValue(String str, String format) {
			return false;
		}
	
        public boolean isPrimitiveType() {
			return false; 
		}
        public boolean isMessageType() {
			return false; 
		}
    }
    
    /**
     * Refuses every conversion: parse throws the conversion exception, format throws the unchecked
     * one, and isValidValue is false.
     */
    private static class DesignerVariantType extends DesignerType {
        public DesignerVariantType() {
            super("Object", Variant.class, Variant.class, VariantList.class);
        }
        
        public Object parse(String str) throws TransformException {
			throwConversionException(str);
			return null;
        }
        
        public String format(Object v) {
			throwIllegalStringConversionException(""+v);
			return null;
        }
        public boolean isValidValue(String str, String format) {
			return false;
		}
	
        public boolean isPrimitiveType() {
			return false; 
		}
        public boolean isMessageType() {
			return true; 
		}
    }
    
    /**
     * Wraps a component type. The name is the component name plus List, the value and object
     * classes are both the component's list class, and no list class of its own is set.
     */
    private static class DesignerListType extends DesignerType {
        private DesignerType componentType;
        
        public DesignerListType(DesignerType componentType) {
            super(componentType.getName()+"List", 
                componentType.getValueListClass(), 
                componentType.getValueListClass(),
                (Class)null
            );
            this.componentType = componentType;
        }
        
        /**
         * Null text yields an empty list. Otherwise one leading '[' and one trailing ']' are
         * stripped, the rest is split on commas, and each trimmed piece is parsed by the
         * component, so "[1, 2]" gives the Integer list 1, 2. The first item that fails stops
         * parsing with its exception.
         */
        public Object parse(String str) throws TransformException {
            List obj = componentType.createValueList();
            if ( str != null ) {
            	str = str.trim();
            	if (str.startsWith("[")) {
            		str = str.substring(1);
            	}
            	if (str.endsWith("]")) {
            		str = str.substring(0,str.length()-1);
            	}
            	String[] items = StringUtils.split(str, ",");
            	for(int i = 0; i < items.length; i++) {
            		String sItem = items[i];
            		Object item = componentType.parse(sItem.trim());
                    obj.add(item);
                }
            }
            return obj;
        }
        
        /**
         * Writes each item through the component's format, between brackets and separated by a
         * comma and a space, so two items print as "[1, 2]" and an empty list as "[]".
         */
        public String format(Object v) {
        	ValueList vl = (ValueList)v;
            StringBuffer buf = new StringBuffer();
            int count = vl.size();
            buf.append("[");
            for(int i = 0; i < count; i++) {
            	Object item = vl.get(i);
                buf.append(componentType.format(item));
                if ( i < count-1 )
                    buf.append(", ");
            }
            buf.append("]");
            return buf.toString();
        }
        public boolean isValidValue(String str, String format) {
			return true;
		}
        
        public DesignerType getComponentType() {
            return this.componentType;
        }
        
        public boolean isPrimitiveType() {
			return false; 
		}
        public boolean isSectionType() {
			return false; 
		}
        public boolean isListType() {
			return true; 
		}
    }
}
