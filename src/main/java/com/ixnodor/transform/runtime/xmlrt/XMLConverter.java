package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.Base64Binary;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.HexBinary;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.xml.WhiteSpaceProcessor;
import com.ixnodor.transform.util.CalendarFormatter;
import com.ixnodor.transform.util.CalendarParser;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.NamespaceContext;
import com.ixnodor.transform.util.xml.QName;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A utility class to parse Java objects from XML data and to print strings from Java objects.
 *
 */
public class XMLConverter
{
	/**
	 * The same pattern string drives both CalendarParser and CalendarFormatter. Editing one
	 * constant changes both what is accepted and what is printed.
	 */
	public static final String ISO_DATE_FORMAT = "%Y-%M-%D%z" ;
	public static final String ISO_TIME_FORMAT = "%h:%m:%s%z"  ;
	public static final String ISO_DATE_TIME_FORMAT = "%Y-%M-%DT%h:%m:%s%z"  ;
	public static final String ISO_GDAY_FORMAT = "---%D%z"  ;
	public static final String ISO_GYEAR_FORMAT = "%Y%z"  ;
	public static final String ISO_GMONTH_FORMAT = "--%M%z"  ;
	/** 2nd format for gMonth, with a trailing "--" */
	public static final String ISO_GMONTH_DEPRECATED_FORMAT = "--%M--%z"  ;
	public static final String ISO_GYEARMONTH_FORMAT = "%Y-%M%z"  ;
	public static final String ISO_GMONTHDAY_FORMAT = "--%M-%D%z"  ;
	
	/**
	 * Same as the three-argument form, with the "24:00:00" end-of-day time not accepted.
	 */
	public static Object toRuntimeObject (String obj, DesignerType type)
		throws TransformException
	{
		return toRuntimeObject(obj, type, false) ;	
	}
	
	/**
	 * Converts a DesignerType object to its runtime Java type. <br>The values supported for converting DesignerTypes to Java runtime object are
	 * <ul><li><b>STRING_TYPE : </b> To java.lang.String</li>
	 * <li><b>BIG_DECIMAL_TYPE : </b> java.math.BigDecimal</li>
	 * <li><b>SCALED_DECIMAL_TYPE : </b> com.ixnodor.transform.lang.ScaledDecimal</li>
	 * <li><b>BIG_INTEGER_TYPE : </b> java.math.BigInteger</li>
	 * <li><b>LONG_TYPE : </b> java.lang.Long</li>
	 * <li><b>BINARY_TYPE : </b> byte[]</li>
	 * <li><b>DOUBLE_TYPE : </b> java.lang.Double</li>
	 * <li><b>FLOAT_TYPE : </b> java.lang.Float</li>
	 * <li><b>BOOLEAN_TYPE : </b> java.lang.Boolean</li>
	 * <li><b>INT_TYPE : </b> java.lang.Integer</li>
	 * <li><b>CHAR_TYPE : </b> java.lang.Character</li>
	 * <li><b>DATE_TIME_TYPE : </b> java.util.Date</li>
	 * <li><b>DATE_ONLY_TYPE : </b> java.util.Date</li>
	 * <li><b>TIME_ONLY_TYPE : </b> java.util.Date</li>
	 * <li><b>ISO_DATE_TIME_TYPE : </b> java.util.Calendar</li>
	 * <li><b>ISO_DATE_TYPE : </b> java.util.Calendar</li>
	 * <li><b>ISO_TIME_TYPE : </b> java.util.Calendar</li> </ul>
	 * 
	 * @param obj The input string value
	 * @param type The target Java object type
	 * @param allowEndOfDay allow the special xsd:datetime 0 time of next day, e.g. "2003-01-01T24:00:00" is next day midnight
	 * @return The converted Java object corresponding to the input string value
	 * @throws TransformException if the input object cannot be converted to the target Java object type
	 */
	public static Object toRuntimeObject (String obj, DesignerType type, boolean allowEndOfDay)
		throws TransformException
	{
		try
		{
			// Null input gives null for every type. The check comes before type is used.
			if (obj == null)
				return null;

			// Strings are returned as given, without trimming.
			if (type == DesignerTypes.STRING_TYPE)
				return obj;


			// The numeric parsers below skip surrounding whitespace themselves. A numeric type not
			// listed here leaves this block and ends in XML104.
			if (type.isNumeric())
			{
				if (type == DesignerTypes.INT_TYPE)
				{
					return Wrapper.box(theInstance.parseInt(obj));
				}

				if (type == DesignerTypes.LONG_TYPE)
				{
					return Wrapper.box(theInstance.parseLong(obj));
				}


				if (type == DesignerTypes.BIG_INTEGER_TYPE)
				{
					return theInstance.parseInteger(obj);
				}

				if (type == DesignerTypes.BIG_DECIMAL_TYPE)
				{
					return theInstance.parseDecimal(obj);
				}
				if (type == DesignerTypes.SCALED_DECIMAL_TYPE)
				{
					return theInstance.parseScaledDecimal(obj);
				}

                if (type == DesignerTypes.FLOAT_TYPE)
                    return new Float(theInstance.parseFloat(obj));

                if (type == DesignerTypes.DOUBLE_TYPE)
                    return new Double(theInstance.parseDouble(obj));
			}

			else
			{
				if (type == DesignerTypes.BINARY_TYPE)
				{
					return theInstance.parseHexBinary(obj);
				}

				// The TIME_ONLY_TYPE and DATE_ONLY_TYPE take Date and not Calendar as the runtime object
				if (type == DesignerTypes.DATE_TIME_TYPE)
				{
					// The legacy date types keep only the instant, and the zone written in the
					// text is not kept. This branch always parses without end-of-day support,
					// whatever allowEndOfDay says.
					Calendar cal = theInstance.parseDateTime(obj);
					return cal.getTime();
				}

				else if (type == DesignerTypes.DATE_ONLY_TYPE)
				{
					Calendar cal = theInstance.parseDate(obj);
					return cal.getTime();
				}
				
				else if (type == DesignerTypes.TIME_ONLY_TYPE)
				{
					Calendar cal = theInstance.parseTime(obj);
					return cal.getTime();
				}

				// ISO types keep the parsed Calendar as the runtime object
				else if (type == DesignerTypes.ISO_DATE_TIME_TYPE)
				{
					// Only the ISO dateTime and ISO time branches pass allowEndOfDay on. The ISO
					// date branch has no end-of-day form.
					return theInstance.parseDateTime(obj, allowEndOfDay);
				}

				else if (type == DesignerTypes.ISO_DATE_TYPE)
				{
					return theInstance.parseDate(obj);
				}
				
				else if (type == DesignerTypes.ISO_TIME_TYPE)
				{
					return theInstance.parseTime(obj, allowEndOfDay);
				}


				if (type ==  DesignerTypes.BOOLEAN_TYPE)
				{
					// Shared Boolean constants are returned, so no new Boolean is created per
					// value.
					return theInstance.parseBoolean(obj) ? Boolean.TRUE : Boolean.FALSE;
				}

				if (type == DesignerTypes.CHAR_TYPE)
				{
                    String str = theInstance.parseString(obj);
                    
                    // An empty string gives null rather than an error. Longer text falls through
                    // to the XML104 at the end.
                    if (str.length() == 0)
                        return null;
                    
                    if (str.length() == 1)
                        return Wrapper.box(str.charAt(0));
				}
			}
		}
		
		catch (NumberFormatException ex)
		{
                    XMLParseException xml104 = XMLResource.createXMLParseExceptionFormatted("XML104", obj, type.toString());
            xml104.initCause(ex);
            
            
            xml104.setFieldValue(obj);
            throw xml104;
		}

		catch (RuntimeException ex)
		{
                    XMLParseException xml104 = XMLResource.createXMLParseExceptionFormatted("XML104", obj, type.toString());
            xml104.initCause(ex);
            
            
            xml104.setFieldValue(obj);
            throw xml104;
		}

		catch (TransformException ex)
		{
                    XMLParseException xml104 = XMLResource.createXMLParseExceptionFormatted("XML104", obj, type.toString());
            xml104.initCause(ex);
            
            
            xml104.setFieldValue(obj);
            throw xml104;
		}
		
                // This is reached only when no branch returned: a type not handled above, or a
                // CHAR value longer than one character. No cause is attached.
                XMLParseException xml104 = XMLResource.createXMLParseExceptionFormatted("XML104", obj, type.toString());
            
            
            xml104.setFieldValue(obj);
            throw xml104;
	}

	static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

	/**
	 * Returns a string by converting a designer object by using the
	 * default string representation of the specified DesignerType.
	 * @param obj object to be converted to a string.
	 * @param type DesignerType of the object.
	 * @return string representation of the obj.
	 */
	public static String runtimeObjectToString (Object obj, DesignerType type)
	{
                return runtimeObjectToString (obj, type, null);
        }
	
	   /**
         * Returns a string by converting a designer object by using the
         * default string representation of the specified DesignerType.
         * @param obj object to be converted to a string.
         * @param type DesignerType of the object.
         * @param format format to be applied over some types.
         * @return string representation of the obj.
         */
        public static String runtimeObjectToString (Object obj, DesignerType type, String format)
        {
		// With no type, the object's own toString is used.
		if (type == null)
			return obj.toString () ;

		if (type == DesignerTypes.STRING_TYPE)
			return (String) obj ;

		// Numbers are printed according to their runtime class before type is looked at, so an
		// Integer prints the same whatever type says. Number subclasses not listed here fall
		// through to the checks below.
		if (obj instanceof Number)
			{
			if ( obj instanceof BigInteger )
				return theInstance.printInteger((BigInteger)obj);
			if ( obj instanceof BigDecimal )
				return theInstance.printDecimal((BigDecimal)obj);
				if ( obj instanceof Integer )
				return theInstance.printInt( ((Integer)obj).intValue() );
					if ( obj instanceof Long )
				return theInstance.printLong( ((Long)obj).longValue() );
				// NaN and the infinities print as "NaN", "INF" and "-INF", so the output parses
				// back through _parseDouble and _parseFloat.
				if ( obj instanceof Double )
				{
                                            double db = ((Number)obj).doubleValue();
                                            return theInstance.printDouble (db);
				}
				if (obj instanceof Float)
                                {
				{
                                    float db = (float)(Float)(obj);
                                    return theInstance.printFloat (db);
				}
                                }
			}


		// Date based types are printed through a Calendar

		if (type == DesignerTypes.DATE_TIME_TYPE)
		{
			// A Date is put into a new GregorianCalendar in CalendarParser.DEFAULT_TIMEZONE, so
			// the printed fields depend on that zone. The ISO types below print in whatever zone
			// their own Calendar holds.
			Date date = (Date)obj;
			GregorianCalendar gc = toGregorianCalendar(date);
                        return theInstance.printDateTime(gc, format);
		}

		else if (type == DesignerTypes.DATE_ONLY_TYPE)
		{
			Date date = (Date)obj;
			GregorianCalendar gc = toGregorianCalendar(date);
			return theInstance.printDate(gc, format);
		}

		else if (type == DesignerTypes.TIME_ONLY_TYPE)		//the value is stored like a datetime
		{
			Date date = (Date)obj;
			GregorianCalendar gc = toGregorianCalendar(date);
			return theInstance.printTime(gc, format);
		}


		// ISO types hold a Calendar
		else if (type == DesignerTypes.ISO_DATE_TIME_TYPE)
		{
			// For ISO types obj must be a Calendar, or the cast throws ClassCastException.
			Calendar cal = (Calendar)obj;
			return theInstance.printDateTime(cal, format);
		}

		else if (type == DesignerTypes.ISO_DATE_TYPE)
		{
			Calendar cal = (Calendar)obj;
			return theInstance.printDate(cal, format);
		}
		
		else if (type == DesignerTypes.ISO_TIME_TYPE)
		{
			Calendar cal = (Calendar)obj;
			return theInstance.printTime(cal, format);
		}

		else if (type == DesignerTypes.BINARY_TYPE)
		{
			byte[] value = (byte[]) obj;
			return theInstance.printHexBinary(value);
		}


		// A Character prints as a one-character string.
		if (obj instanceof Character)
		{
			char c = (Character) obj;
			String str = new String(new char[] { c });
			return theInstance.printString(str);
		}

		if (obj instanceof Boolean)
		{
			return theInstance.printBoolean((Boolean)obj);
		}

		// Any other value falls back to its own toString.
		return obj.toString();
	}

	/**
	 * A new calendar is made on every call, so no Calendar instance is shared between conversions.
	 */
	private static GregorianCalendar toGregorianCalendar(Date date)
	{
		GregorianCalendar gc = new GregorianCalendar(CalendarParser.DEFAULT_TIMEZONE);
		gc.setTime(date);
		return gc;
	}

	/**
	 * The static conversion methods always go through this shared instance. A subclass built with
	 * the protected constructor does not change what they do.
	 */
	public static final XMLConverter theInstance = new XMLConverter();

	/**
	 * Construct the converter.
	 */
	protected XMLConverter()
	{
	}

    /**
     * parse a byte array from a hexidecimal string as per XML Schema
     * @param obj String object containing the lexical representation of hexadecimal data.
     * @return byte array of the binary data corresponding to the input string.
     * @exception com.ixnodor.transform.runtime.FieldParsingException if the lexical XSDhexBinary representation does not represent data correctly.
     */
    public byte[] parseHexBinary(String obj) throws FieldParsingException
	{
        return HexBinary.toBinary(obj);
    }
    
    
    public String printHexBinary(byte[] value)
    {
        return HexBinary.fromBinary(value);
    }

    /**
     * parse a byte array from a base64 string, ignoring line feeds.
     * @param obj base64 encoded data
     * @return the decoded bytes
     * @throws FieldParsingException if the data is not valid base64
     */
    public byte[] parseBase64Binary(String obj) throws FieldParsingException
	{
        // Only line feeds are removed before decoding. Carriage returns and other whitespace reach
        // the decoder as they are.
        return Base64Binary.toBinary(
                StringUtils.replace(obj, "\n", "")
                );
        
	}


    public String printBase64Binary(byte[] value)
    {
        return Base64Binary.fromBinary(value);
    }

    
     /**
     * parse a String from a xsd:string.
     * @param lexicalXSDString
     *        String lexical representation of xsd:string.
     * @return String representation of the string data.
     *	This is the presently the same as the argument.
     */
    public String parseString(String lexicalXSDString)
    {
        return lexicalXSDString;
    }

    
    /**
     * parse a BigInteger from a xsd:integer
     * @param lexicalXSDInteger String lexical representation of xsd:integer.
     * @return BigInteger representing the xsd:integer.
     * @exception NumberFormatException if lexicalXSDInteger is not a valid decimal integer 
     */
    public BigInteger parseInteger(String lexicalXSDInteger)
    {
        return _parseInteger(lexicalXSDInteger);
    }
    

    public static BigInteger _parseInteger (String s)
    {
            // The text is trimmed, a single leading '+' is removed, then BigInteger parses it.
            // Malformed text throws NumberFormatException, which toRuntimeObject turns into
            // XML104.
            return new BigInteger (
                                removeOptionalPlus (
                                    WhiteSpaceProcessor.trim (s)
                                )
                            );
    }
    
    /**
    * return the string representation of BigInteger as per xsd:integer.
    * The string is constructed based on the decimal digit representation of 
    * the BigInteger.
    * @param val BigInteger to be converted.
    * @return String lexical representation of xsd:integer.
    */
    public String printInteger (BigInteger val)
    {
        return _printInteger(val);
    }
    
    public static String _printInteger (BigInteger val)
    {
        return val.toString ();        
    }
    
    
        
    
        /**
	 * 
	 * return the int representation of the lexical representation as per xsd:int
	 * The lexical representation of xsd:int contains an optional sign followed by a finite-length sequence of decimal digits (#x30-#x39). If the sign is '+' or absent, the value is positive; if the sign is '-', the value is negative. The allowed range is -2147483648 to +2147483647.
	 * @param s String lexical representation of xsd:int.
	 * @return int representation of lexical String 
	 *	representation of the integer.
	 * @throws FieldParsingException - if the string cannot be parsed for any reason
	 *	- for example if the data doesn't conform to the above lexical representation
	 *	or the value exceeds the allowed range
	 */
        public int parseInt(String s) throws FieldParsingException
        {
            return _parseInt(s);
        }
        
        
        private static int _parseInt (String str)
			throws FieldParsingException
	{
            boolean negative = false;
		
            int length = str.length();
            int total = 0;
            // Positive input accumulates down to at most -Integer.MAX_VALUE, so negating it at the
            // end always fits. Only a leading '-' widens the bound to Integer.MIN_VALUE, the one
            // value with no positive counterpart.
            int limit = -Integer.MAX_VALUE;
            int radix = 10;
            int i=0;
            int len = length;
            
            // Surrounding whitespace is skipped by moving the two indices. The string is not
            // copied, and only str[i, len) is parsed.
            while (i<length && WhiteSpaceProcessor.isWhiteSpace(str.charAt(i)))
                i++;
            
            while (len>i && WhiteSpaceProcessor.isWhiteSpace(str.charAt(len-1)))
                len--;
            
            // Empty or all-whitespace input is rejected rather than read as zero.
            if (i == len)
            {
                throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str);
            }
            
            
            char firstChar = str.charAt(i);
		
	    // '+' and '-' both sort below '0', so only characters below '0' can be a sign. Anything
	    // else below '0' is rejected here, and non-digits above '0' are caught in the loop.
	    if (firstChar < '0') 
	    {
		if (firstChar == '-') 
		{
                    negative = true;
                    limit = Integer.MIN_VALUE;
		} 
		else if (firstChar != '+')
			throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str);

                // A sign with no digits after it would otherwise fall out of the loop and return
                // 0.
                if (len == i + 1) 
                { 
                    // Cannot have lone "+" or "-"
                    throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str);
                }
                i++;
            }
            
            
            /* cacheing the limit value to save a call to divide every time in the loop */
            int multmin = limit / radix; 
            while (i < len) 
            {
                // Accumulating negatively avoids surprises near MAX_VALUE
                char ch = str.charAt(i++);
                
                // Every remaining character must be a digit, so an embedded space or a second sign
                // ends in SRT127.
                if (ch < '0' || ch > '9')
                {
                    throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str); 
                }
                
                int digit = ch - '0';
                
                if (total < multmin) 
                {
                        throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str); 
                }
                
                total *= radix;
		// After the multiply, subtracting the digit must not take total below limit. Example:
		// "2147483648" reaches -2147483640 after the multiply, and limit + 8 = -2147483647 + 8 =
		// -2147483639, so it is rejected. For "-2147483648" the limit is Integer.MIN_VALUE, so
		// limit + 8 = -2147483640, which passes, and total ends at exactly MIN_VALUE.
		if (total < limit + digit) 
                {
			throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str); 
		}
		total -= digit;
            }
        
            // total is zero or negative here. A positive result is its negation, which cannot
            // overflow because total never went below -Integer.MAX_VALUE.
            return negative ? total : -total;
	}

        
        /**
         * This uses the same negative-accumulation algorithm as _parseInt, over long. Every
         * failure, including empty input, bad characters and out-of-range values, is reported as
         * SRT127.
         */
        private static long _parseLong (String str)
			throws FieldParsingException
	{
            boolean negative = false;
		
            int length = str.length();
            long total = 0;
            // Positive values stop at -Long.MAX_VALUE, so the final negation fits. The bound is
            // widened only for '-'.
            long limit = -Long.MAX_VALUE;
            int radix = 10;
            int i=0;
            int len = length;
            
            while (i<length && WhiteSpaceProcessor.isWhiteSpace(str.charAt(i)))
                i++;
            
            while (len>i && WhiteSpaceProcessor.isWhiteSpace(str.charAt(len-1)))
                len--;
            
            if (i == len)
            {
                throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str);
            }
            
            
            char firstChar = str.charAt(i);
		
	    if (firstChar < '0') 
	    {
		if (firstChar == '-') 
		{
                    negative = true;
                    limit = Long.MIN_VALUE;
		} 
		else if (firstChar != '+')
			throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str);

                if (len == i + 1) 
                { 
                    // Cannot have lone "+" or "-"
                    throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str);
                }
                i++;
            }
            
            
            /* cacheing the limit value to save a call to divide every time in the loop */
            long multmin = limit / radix; 
            while (i < len) 
            {
                // Accumulating negatively avoids surprises near MAX_VALUE
                char ch = str.charAt(i++);
                
                if (ch < '0' || ch > '9')
                {
                    throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str); 
                }
                
                int digit = ch - '0';
                
                if (total < multmin) 
                {
                        throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str); 
                }
                
                total *= radix;
		// This is the same bound check as the int version. Example: "9223372036854775808" reaches
		// -9223372036854775800 after the multiply, and limit + 8 = -9223372036854775799, so it is
		// rejected. With a leading '-' the limit is Long.MIN_VALUE and the same digits end at
		// exactly MIN_VALUE.
		if (total < limit + digit) 
                {
			throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {str, DesignerType.DESIGNER_INT_TYPE},str); 
		}
		total -= digit;
            }
        
            return negative ? total : -total;
	}

    
    /**
    * return a Long representing the lexical representation as per xsd:long
    * The lexical representation of xsd:long contains an optional sign followed by a finite-length sequence of decimal digits (#x30-#x39). If the sign is '+' or absent, the value is positive; if the sign is '-', the value is negative. The allowed range is -9223372036854775808 to 9223372036854775807.
    * @param lexicalXSLong lexical String representation of xsd:long.
    * @return long representing the value of the lexical representation of the long.
    * @throws FieldParsingException if the lexical representation is not that of a long or the value is out of the allowed range.
    */
    public long parseLong (String lexicalXSLong) throws FieldParsingException
    {
        return _parseLong(lexicalXSLong);
    }

    /**
    * return a short representing the lexical representation as per xsd:short.
    * The value is parsed as an int and narrowed to a short.
    * @param lexicalXSDShort lexical String representation of xsd:short.
    * @return short representing the value of the lexical String representation.
    * @throws FieldParsingException if the String does not represent an int correctly.
    */
    public short parseShort (String lexicalXSDShort) throws FieldParsingException
    {
        return _parseShort(lexicalXSDShort);
    }
    
    public static short _parseShort (String s) throws FieldParsingException
    {
        
         return ( short)_parseInt (s);
    }
    
    public String printShort(short val)
    {
        return _printShort (val);
    }
    
    public static String _printShort (short val)
    {
        return (Parsing.toString(val));
    }
    
 /**
     * return a decimal number representing the lexical representation as per xsd:decimal
     * @param content String lexical representation of xsd:decimal.
     * @return BigDecimal value represented by the lexical String representation
     */
    public BigDecimal parseDecimal (String content)
    {
        return _parseDecimal(content);
    }
    
    public static BigDecimal _parseDecimal (String content) 
    {
        // BigDecimal accepts a leading '+' itself, so no stripping is needed here.
        content = WhiteSpaceProcessor.trim(content);
        return new BigDecimal (content);
    }
    
    /**
     * return a ScaledDecimal number representing the lexical representation as per xsd:decimal
     * @param content String lexical representation of xsd:decimal.
     * @return ScaledDecimal value represented by the lexical String representation
     */
    public ScaledDecimal parseScaledDecimal (String content)
    {
        return _parseScaledDecimal(content);
    }

    
    public static ScaledDecimal _parseScaledDecimal (String content)
    {
        content = WhiteSpaceProcessor.trim(content);
        return new ScaledDecimal (content.toString());		
    }
    
    /**
	 * 
	 * return the float representation of the lexical representation as per xsd:float.
	 * "NaN", "INF" and "-INF" map to the special float values; any other value must
	 * start and end with a digit, a period or a sign.
	 * @param lexicalXSDFloat String lexical representation of xsd:float.
	 * @return float representation of the lexical String representation.
	 * @throws NumberFormatException - if the string cannot be parsed for any reason
	 *	- for example if the data doesn't conform to the above lexical representation
	 */
	public float parseFloat(String lexicalXSDFloat)
	{
		return _parseFloat(lexicalXSDFloat);
	}
	
	public static float _parseFloat (String value)
	{
		value = WhiteSpaceProcessor.trim(value).toString();
		
		String s = value.toString();
		
		if (s.equals("NaN"))
			return Float.NaN;
	
		if (s.equals("INF"))
			return Float.POSITIVE_INFINITY;
		
		if (s.equals("-INF"))
			return Float.NEGATIVE_INFINITY;
		
                
		// The special words are matched first because they would fail this check. Requiring a
		// digit, '.' or sign at both ends rejects forms Float.valueOf would accept, such as
		// "Infinity" or a trailing type suffix as in "1.5f". Input that is empty after trimming
		// also fails here.
		if (s.length()== 0  || !isDigitOrPeriodOrSign(s.charAt(0)) || !isDigitOrPeriodOrSign(s.charAt(s.length()-1)))
		{
			throw new NumberFormatException();
		}
		
		try
		{
			return Float.valueOf(s).floatValue();
		}
		catch (NumberFormatException ex)
		{
			throw ex;
		}       
	}
        
        public String printFloat(float v)
	{
		return _printFloat(v);
	}
                
    public static String _printFloat (float v)
	{
		if (Float.isNaN(v))
			return "NaN";
		if (v == Float.POSITIVE_INFINITY) 
			return "INF";
		if (v == Float.NEGATIVE_INFINITY) 
			return "-INF";               
		return (Parsing.toString(v));
	}


    
    /**
    * return a double representing the lexical representation as per xsd:double
    * The lexical representation of xsd:double contains an optional sign followed by a finite-length sequence of decimal digits (#x30-#x39) with an optional fraction part and an optional scientific fraction part. Some valid double values are 
    * 3E2
    * 6765E-2
    * 5.E+2
    * +31.5E-8
    * -314.160E52
    * The special values NaN, INF, and -INF represent Not a Number, Positive Infinity, and Negative Infinity respectively.
    * @param lexicalXSDDouble String lexical representation of xsd:double.
    * @return double representing the value of the lexical String representation.
    * @throws NumberFormatException if the String does not represent a double correctly.
    */
    public double parseDouble (String lexicalXSDDouble)
    {
        return _parseDouble(lexicalXSDDouble);
    }

    
	public static double _parseDouble (String value)
	{
		String val = WhiteSpaceProcessor.trim(value).toString();

		if (val.equals("NaN"))
			return Double.NaN ;

		if (val.equals("INF"))
			return Double.POSITIVE_INFINITY ;

		if (val.equals("-INF"))
			return Double.NEGATIVE_INFINITY ;

		// This is the same end-character rule as _parseFloat. The exception message carries the
		// trimmed text.
		if (val.length()== 0  || !isDigitOrPeriodOrSign(val.charAt(0)) || !isDigitOrPeriodOrSign(val.charAt(val.length()-1)))
			throw new NumberFormatException(val);
		
		return Double.parseDouble (val);
	}
    
   
    /**
    * return a boolean representing the lexical representation as per xsd:boolean
    * @param lexicalXSDBoolean String lexical representation of xsd:boolean
    * @return boolean representing the value of the lexical String representation.
    * @throws FieldParsingException if the String does not represent a boolean
    */
    public boolean parseBoolean (String lexicalXSDBoolean) throws FieldParsingException
    {
        return _parseBoolean (lexicalXSDBoolean);
    }

    public static boolean _parseBoolean (String literal) throws FieldParsingException
    {
        // Whitespace is collapsed before matching. The match itself is case-sensitive, so "TRUE"
        // or "yes" end in SRT127.
        literal = WhiteSpaceProcessor.collapse(literal);
		
        if (literal.equals("true") || literal.equals("1"))
            return true;
        if (literal.equals("false") || literal.equals("0"))
            return false;
                
        throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] {literal, DesignerType.DESIGNER_BOOLEAN_TYPE},literal);
    }

    public String printBoolean (boolean val)
    {
        return (val ? "true" : "false");
    }
    
    /**
    * return a byte representing the lexical representation as per xsd:byte.
    * The value is parsed as an int and narrowed to a byte.
    * @param lexicalXSDByte String lexical representation of xsd:byte.
    * @return byte representing the value of the lexical String representation.
    * @throws FieldParsingException if the String does not represent an int correctly.
    */
    public byte parseByte (String lexicalXSDByte) throws FieldParsingException
    {
        return _parseByte(lexicalXSDByte);
    }
    
    public static byte _parseByte (String literal) throws FieldParsingException
    {
        return (byte)_parseInt (literal);
    }
    
    
    public String printByte (byte val)
    {
        return _printByte(val);
    }
    
    public static String _printByte (byte val)
    {
        return ( Parsing.toString(val));
    }
    
   /**
    * return a QName (corresponding to namespace and local part) representing the lexical representation as per xsd:QName
    * @param lexicalXSDQName string lexical representation of xsd:QName.
    * @param nsc NamespaceContext to be used while parsing QName.
    * @return QName representing namespace and local part corresponding to the lexical String representation.
    * @throws TransformException if the input String is blank or its prefix 
    * does not have a corresponding namespace in the NamespaceContext.
    */
    public QName parseQName (String lexicalXSDQName, NamespaceContext nsc) throws TransformException
    {
        return _parseQName(lexicalXSDQName, nsc);
    }

    
    
    
    /**
     * The text is split at the first colon that is not the first non-blank character. A prefix
     * must resolve to a non-null, non-empty namespace URI or XML105 is thrown.
     */
    public static QName _parseQName (String lexicalXSDQName, NamespaceContext nsc) throws TransformException
    {
        int len = lexicalXSDQName.length ();
        int i = 0;
        
        while (i<len && WhiteSpaceProcessor.isWhiteSpace (lexicalXSDQName.charAt(i)) )++i;
        
        int j =len;
        
        while (j>i && WhiteSpaceProcessor.isWhiteSpace (lexicalXSDQName.charAt(j-1) ) )j--;
        
        int colon = -1; //no colon found
        
        // Empty or all-whitespace text is rejected with XML132.
        if (i==j)
        {
            throw XMLResource.createXMLParseExceptionFormatted("XML132", lexicalXSDQName);
        }
        
        
        
        // The search starts one past the first character, so a leading colon is never a separator.
        // ":a" becomes the unprefixed local part ":a".
        for (int k=i+1; k<j; ++k)
        {
            if (lexicalXSDQName.charAt(k) == ':' )
            {
                if (colon == -1)	 
                {
                    colon = k;
                    break;
                }
            }
                
        }
        
        
        String prefix, localPart, uri;
        
        if (colon == -1)
        {
            prefix = "";
            localPart = lexicalXSDQName.substring (i ,j);
            
            // The default-namespace lookup is not checked. Whatever the context returns for ""
            // goes into the QName as it is.
            uri = nsc.getNamespaceURI (prefix);
            
            return new QName (uri, localPart, prefix);
        }
        else
        {
            prefix = lexicalXSDQName.substring (i ,colon);
            localPart = lexicalXSDQName.substring (colon+1 ,j);
            
            uri = nsc.getNamespaceURI (prefix);
            if (uri == null || uri.length() == 0)
            {
                throw XMLResource.createXMLParseExceptionFormatted("XML105", prefix);
            }
            else
                return new QName (uri, localPart, prefix);
        }

    }
    
    /**
    * return a Calendar representing the lexical representation as per xsd:dateTime
    * The lexical representation is defined by the ISO8601 standard.
    * @param val String lexical representation of xsd:dateTime.
    * @return Calendar representing the xsd:dateTime represented by the lexical String representation.
    * @throws FieldParsingException if the String does not represent a dateTime according to ISO8601 standard.
    */
    public Calendar parseDateTime (String val) throws FieldParsingException
    {
        return _parseDateTime (val, false);
    }
    
    public Calendar parseDateTime (String val, boolean allowEndOfDay) throws FieldParsingException
    {
        return _parseDateTime (val, allowEndOfDay);
    }

    
    private static Calendar _parseDateTime (String  s)throws FieldParsingException
    {
        return _parseDateTime (s, false);
    }

    
    /**
     * Parses the lexical representation as per xsd:dateTime
     * @param s Input XSD Lexical DateTime
     * @param allowEndOfDay allow the xsd:dateTime special time representation of 0 hours of the next day,
     * represented as "XXXX-XX-XXT24:00:00".
     * @return the Calendar from the Lexical Representation.
     * @throws com.ixnodor.transform.runtime.FieldParsingException
     * if the input String does not represent a valid ISO8601 dateTime.
     */
    private static Calendar _parseDateTime (String s, boolean allowEndOfDay) throws FieldParsingException
    {
        // Text is trimmed before parsing. An IllegalArgumentException from CalendarParser becomes
        // SRT120, naming the untrimmed input and the expected pattern.
        try
        {
            String val = WhiteSpaceProcessor.trim (s);	
            return CalendarParser.parse ( ISO_DATE_TIME_FORMAT, val, allowEndOfDay);
        }
        catch (IllegalArgumentException ex)
        {			
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120", new Object[] {s, ISO_DATE_TIME_FORMAT},s) ;
        }

    }


    /**
    * return the string representation of the given Calendar as per xsd:dateTime.
    * @param val Calendar representing the datetime to be converted.
    * @return String lexical representation of xsd:dateTime.
    */
    public String printDateTime (Calendar val)
    {
        return printDateTime(val, ISO_DATE_TIME_FORMAT);
    }

	/**
	 * When StringUtils.isEmpty reports the format empty, the ISO dateTime pattern is used. Any
	 * other format goes to CalendarFormatter as given. The other print methods that take a format
	 * follow the same rule with their own default.
	 */
	public String printDateTime (Calendar val, String format)
	{
		if(StringUtils.isEmpty(format))
			return CalendarFormatter.format(ISO_DATE_TIME_FORMAT, val);
		return CalendarFormatter.format(format, val);
	}
    

    
    /**
    * return a Calendar representing the lexical representation as per xsd:date
    * The lexical representation is defined by the ISO8601 standard.
    * @param val String lexical representation of xsd:date.
    * @return Calendar representing the xsd:date represented by the lexical String representation.
    * @throws FieldParsingException if the String does not represent a date according to ISO8601 standard.
    */
    public Calendar parseDate (String val) throws FieldParsingException
    {
        try
        {
            val = WhiteSpaceProcessor.trim(val);
            // Unlike the dateTime and time parsers, this one offers no end-of-day option.
            return CalendarParser.parse(ISO_DATE_FORMAT, val);
        }
        
        catch (IllegalArgumentException ex)
        {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120",new Object[] {val, ISO_DATE_FORMAT},val);
        }
    }

    
    
    /**
    * return the string representation of the given Calendar as per xsd:date.
    * @param val Calendar representing the date to be converted.
    * @return String lexical representation of xsd:date.
    */
    public String printDate (Calendar val)
    {
		return printDate(val, ISO_DATE_FORMAT);
    }
    
    public String printDate (Calendar val, String format)
	{
		if(StringUtils.isEmpty(format))
			return CalendarFormatter.format(ISO_DATE_FORMAT, val);
		return CalendarFormatter.format(format, val);
	}
    


    /**
    * return a Calendar representing the lexical representation as per xsd:time
    * The lexical representation is defined by the ISO8601 standard.
    * @param val String lexical representation of xsd:time.
    * @return Calendar representing the xsd:time represented by the lexical String representation.
    * @throws FieldParsingException if the String does not represent a time according to ISO8601 standard.
    */
    public Calendar parseTime (String val) throws FieldParsingException
    {
        return parseTime (val, false);
    }
    
    /**
     * Parses the time literal
     * @param val input time literal
     * @param allowEndOfDay allow the special time representation of 0 hours of the next day, represented as "24:00:00".
     * @return the parsed calendar instance
     * @throws FieldParsingException if val is not a valid time literal
     */
    public Calendar parseTime (String val, boolean allowEndOfDay) throws FieldParsingException
     {
         try
         {
             val = WhiteSpaceProcessor.trim(val);
             return CalendarParser.parse(ISO_TIME_FORMAT, val, allowEndOfDay);
             
         }  
         catch (IllegalArgumentException ex)
         {
             throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120",new Object[] {val, ISO_TIME_FORMAT},val);		
         }	
     }
      
    /**
    * return the string representation of the given Calendar as per xsd:time.
    * @param val Calendar representing the time to be converted.
    * @return String lexical representation of xsd:time.
    */
    public String printTime (Calendar val)
     {
		return printTime(val, ISO_TIME_FORMAT);
    }
     
     public String printTime (Calendar val, String format)
	{
		if(StringUtils.isEmpty(format))
			return CalendarFormatter.format(ISO_TIME_FORMAT, val);
		return CalendarFormatter.format(format, val);
	}
       



    /**
    * return a Calendar representing the lexical representation as per xsd:gDay
    * The lexical representation is defined by the ISO8601 standard.
    * @param val String lexical representation of xsd:gDay.
    * @return Calendar representing the xsd:gDay represented by the lexical String representation.
    * @throws FieldParsingException if the String does not represent a gDay according to ISO8601 standard.
    */
    public Calendar parseGDay (String val) throws FieldParsingException
    {
        try
        {
            val = WhiteSpaceProcessor.trim(val);
            return CalendarParser.parse(ISO_GDAY_FORMAT, val);
        }  
        catch (IllegalArgumentException ex)
        {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120",new Object[] {val, ISO_GDAY_FORMAT},val);
        }

    }
    
    


    
    /**
    * return the string representation of the given Calendar as per xsd:gDay.
    * @param val Calendar representing the gDay to be converted.
    * @return String lexical representation of xsd:gDay.
    */
    public String printGDay (Calendar val)   
	{
		return printGDay(val, ISO_GDAY_FORMAT);
    }

	public String printGDay (Calendar val, String format)
	{
		if(StringUtils.isEmpty(format))
			return CalendarFormatter.format(ISO_GDAY_FORMAT, val);
		return CalendarFormatter.format(format, val);
	}

    
    /**
    * return a Calendar representing the lexical representation as per xsd:gYear
    * The lexical representation is defined by the ISO8601 standard.
    * @param val String lexical representation of xsd:gYear.
    * @return Calendar representing the xsd:gYear represented by the lexical String representation.
    * @throws FieldParsingException if the String does not represent a gYear according to ISO8601 standard.
    */
    public Calendar parseGYear (String val) throws FieldParsingException
    {
        try
        {
            val = WhiteSpaceProcessor.trim(val);
            return CalendarParser.parse(ISO_GYEAR_FORMAT, val);
        }  
        catch (IllegalArgumentException ex)
        {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120",new Object[] {val, ISO_GYEAR_FORMAT},val);
        }      
    }
    
    /** 
    * return the string representation of the given Calendar as per xsd:gYear.
    * @param val Calendar representing the gYear to be converted.
    * @return String lexical representation of xsd:gYear.
    */
    public String printGYear (Calendar val)  
	{
		return printGYear(val, ISO_GYEAR_FORMAT);    
    }
    
    public String printGYear (Calendar val, String format)
	{
		if(StringUtils.isEmpty(format))
			return CalendarFormatter.format(ISO_GYEAR_FORMAT, val);
		return CalendarFormatter.format(format, val);
	}
    

    
    /**
    * return a Calendar representing the lexical representation as per xsd:gMonth
    * The lexical representation is defined by the ISO8601 standard.
	 * Both the form without and the form with a trailing "--" are accepted.
    * @param val String lexical representation of xsd:gMonth.
    * @return Calendar representing the xsd:gMonth represented by the lexical String representation.
    * @throws FieldParsingException if the String does not represent a gMonth according to ISO8601 standard.
    */
    public Calendar parseGMonth (String val) throws FieldParsingException
    {
        try
        {
            val = WhiteSpaceProcessor.trim(val);
            return CalendarParser.parse(ISO_GMONTH_FORMAT, val);
        }  
        catch (IllegalArgumentException ex)
        {
            // check the deprecated form
            try{
               // The already-trimmed value is reused. If both patterns fail, the error names only
               // ISO_GMONTH_FORMAT.
               return CalendarParser.parse(ISO_GMONTH_DEPRECATED_FORMAT, val);
            }catch (IllegalArgumentException e){
              throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120",new Object[] {val, ISO_GMONTH_FORMAT},val);
            }
        }      
    }
    
    /** 
    * return the string representation of the given Calendar as per xsd:gMonth.
    * @param val Calendar representing the gMonth to be converted.
    * @return String lexical representation of xsd:gMonth.
    */
    public String printGMonth (Calendar val)   
	{
		return printGMonth(val, ISO_GMONTH_FORMAT);    
    }
    
    public String printGMonth (Calendar val, String format)
	{
		if(StringUtils.isEmpty(format))
			return CalendarFormatter.format(ISO_GMONTH_FORMAT, val);
		return CalendarFormatter.format(format, val);
	}
    
    

    
    /** 
    * return a Calendar representing the lexical representation as per xsd:gYearMonth
    * The lexical representation is defined by the ISO8601 standard.
    * @param val String lexical representation of xsd:gYearMonth.
    * @return Calendar representing the xsd:gYearMonth represented by the lexical String representation.
    * @throws FieldParsingException if the String does not represent a gYearMonth according to ISO8601 standard.
    */
    public Calendar parseGYearMonth(String val) throws FieldParsingException
    {
        try
        {
            val = WhiteSpaceProcessor.trim(val);
            return CalendarParser.parse(ISO_GYEARMONTH_FORMAT, val);
        }  
        catch (IllegalArgumentException ex)
        {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120",new Object[] {val, ISO_GYEARMONTH_FORMAT},val);
        }
    }
    
     
    /**
    * return the string representation of the given Calendar as per xsd:gYearMonth.
    * @param val Calendar representing the gYearMonth to be converted.
    * @return String lexical representation of xsd:gYearMonth.
    */
    public String printGYearMonth (Calendar val)   
	{
		return printGYearMonth(val, ISO_GYEARMONTH_FORMAT);    
    }

	public String printGYearMonth (Calendar val, String format)
	{
		if(StringUtils.isEmpty(format))
			return CalendarFormatter.format(ISO_GYEARMONTH_FORMAT, val);
		return CalendarFormatter.format(format, val);
	}
    
    
    


    
    /**
    * return a Calendar representing the lexical representation as per xsd:gMonthDay
    * The lexical representation is defined by the ISO8601 standard.
    * @param val String lexical representation of xsd:gMonthDay.
    * @return Calendar representing the xsd:gMonthDay represented by the lexical String representation.
    * @throws FieldParsingException if the String does not represent a gMonthDay according to ISO8601 standard.
    */
    public Calendar parseGMonthDay (String val) throws FieldParsingException
    {
        try
        {
            val = WhiteSpaceProcessor.trim(val);
            return CalendarParser.parse(ISO_GMONTHDAY_FORMAT, val);
        }  
        catch (IllegalArgumentException ex)
        {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT120",new Object[] {val, ISO_GMONTHDAY_FORMAT},val);
        }

    }
    
    /** 
    * return the string representation of the given Calendar as per xsd:gMonthDay.
    * @param val Calendar representing the gMonthDay to be converted.
    * @return String lexical representation of xsd:gMonthDay.
    */
    public String printGMonthDay (Calendar val)   
	{
		return printGMonthDay(val, ISO_GMONTHDAY_FORMAT);
    }

	public String printGMonthDay (Calendar val, String format)
	{
		if(StringUtils.isEmpty(format))
			return CalendarFormatter.format(ISO_GMONTHDAY_FORMAT, val);
		return CalendarFormatter.format(format, val);
	}

    
    
    
    /**
    * return a long representing the lexical representation as per xsd:unsignedInt.
    * The value is parsed as a long.
    * @param lexicalXSDUnsignedInt lexical String representation of xsd:unsignedInt.
    * @return long representing the value of the lexical representation.
    * @throws FieldParsingException if the lexical representation is not that of a long.
    */
    public long parseUnsignedInt (String lexicalXSDUnsignedInt) throws FieldParsingException
    {
        return _parseLong (lexicalXSDUnsignedInt);
    }
    

    public String printUnsignedInt(long val)
    {
        return _printLong (val);
    }

    
    /**
    * return an int representing the lexical representation as per xsd:unsignedShort.
    * The value is parsed as an int.
    * @param lexicalXSDUnsignedShort lexical String representation of xsd:unsignedShort.
    * @return int representing the value of the lexical representation of the int.
    * @throws FieldParsingException if the lexical representation is not that of an int.
    */
    public int parseUnsignedShort (String lexicalXSDUnsignedShort) throws FieldParsingException
    {
        return _parseInt (lexicalXSDUnsignedShort);
    }

    public String printUnsignedShort (int val)
    {
        return (Parsing.toString(val));
    }
    

    /**
     * Parses anySimpleType which is just returned
     * @param lexicalXSDAnySimpleType the lexical value
     * @return the same string
     */
    public String parseAnySimpleType(String lexicalXSDAnySimpleType)
    {
        return lexicalXSDAnySimpleType;
    }
    
    /**
    * tells whether a character is a tab, carriage return or line feed.
    * @param ch character to check.
    * @return true for tab, carriage return and line feed.
    */
    protected static final boolean isWhiteSpaceExceptSpace(char ch)
    {
	// Tab, CR and LF are all below 0x20, so one comparison rejects every other character at or
	// above it.
	if (ch >= 0x0020)
	{
	    return false;
	}
	return (ch == 0x0009 || ch == 0x000A || ch == 0x000D );
    }
    
    
    /**
    * transform an input string to a string by replacing any occurrence of tab, carriage return and line feed characters with space characters. 
    * @param text text input string.
    * @return String transformed String.
    */
    public String parseNormalizedString(String text)
    {
        int i;
        // This scans from the end for the last tab, CR or LF. If there is none, the input is
        // returned as the same instance without copying.
        for(i = text.length() - 1; i >= 0 && !isWhiteSpaceExceptSpace(text.charAt(i)); i--);
        
        if(i < 0)
            return text;
        char achar[] = text.toCharArray();
        // The character found by the scan is replaced first, then everything before it is checked.
        // Characters after it need no check. Example: "a\tb\n" becomes "a b ".
        for(achar[i--] = ' '; i >= 0; i--){
           // Plain spaces and all other characters are kept.
           if(isWhiteSpaceExceptSpace(achar[i]))
               achar[i] = ' ';
        }

        return new String(achar);
    }

    /**
     * return the string representation of String.
     * @param val input string to be converted.
     * @return a string lexical representation.
     */
    public String printString (String val)
    {
        return val;
    }



    /**
    * return the String representation of the int based on decimal digit representation.
    * @param val int value.
    * @return String lexical representation of xsd:int.
    */
    public String printInt (int val)
    {
        return _printInt(val);
    }
    
    public static String _printInt (int val)
    {
        return Parsing.toString(val);
    }
    
   /**
    * return the String representation of the long based on decimal digit representation.
    * @param val long value.
    * @return String lexical representation of xsd:long.
    */
      public String printLong(long val)
      {
            return _printLong(val);
      }
      
      public static String _printLong (long val)
      {
          return Parsing.toString(val);
      }
      
      public String printDecimal (BigDecimal val)
      {
        return _printDecimal(val);
         
      }

    public static String _printDecimal (BigDecimal val) 
    {
        return Wrapper.toString(val);
    }
      
      
    public String printDouble(double v)
    {
        return _printDouble(v);
    }
      
      public static String _printDouble (double v)
      {
        if (Double.isNaN(v)) 
            return "NaN";
        if (v == Double.POSITIVE_INFINITY) 
            return "INF";
        if (v == Double.NEGATIVE_INFINITY) 
            return "-INF";		
            return (Parsing.toString(v));
      }

    public String printQName(QName qName)
    {
        // The prefix stored in the QName is used as is, without consulting any namespace context.
        return printQName(qName.getPrefix(), qName.getLocalPart());
    }
    
    /**
     * Prints the QName
     * @param prefix the prefix, may be null or empty
     * @param localPart the name
     * @return the prefix qualified local part.
     */
    public String printQName(String prefix, String localPart)
    {
        String qname = null;
        
        // A null or empty prefix gives the bare local part. Otherwise the result is prefix, ':'
        // and local part, e.g. "p:name".
        if(prefix == null || prefix.length() == 0)
            qname = localPart;
        else
            qname = prefix+':'+localPart; 
            
        return qname;
    }
    
    public String printQName(QName val, NamespaceContext nsc)
    {
        // The prefix comes from a reverse lookup of the namespace. When the context returns null
        // or "", the local part is printed without a prefix.
        String prefix = nsc.getPrefix(val.getNamespaceURI());
        String localPart = val.getLocalPart();
        return printQName(prefix, localPart);
    }

    public String printAnySimpleType(String val)
    {
        return val;
    }
	
	private static String removeOptionalPlus (String s)
	{
		int len = s.length ();
		
		// A leading '+' is removed only when something follows it, and the next character must be
		// a digit or '.'. So "+-5" and "++5" are rejected here, even though BigInteger alone would
		// accept the "-5" left after stripping. A lone "+" is passed on unchanged and fails in the
		// BigInteger constructor.
		if (len>1 && s.charAt (0) == '+')
		{
			s = s.substring (1, len);
			
			char ch = s.charAt (0);
			if ('0' <= ch && ch <= '9')
				return s;
			if ('.' == ch)
				return s;
			
			throw new NumberFormatException ();
		}
		else
			return s;
	}

	private static boolean isDigitOrPeriodOrSign(char ch)
    {
        if(('0' <= ch) && (ch <= '9'))
            return true;
        if((ch == '+') || (ch == '-') || (ch == '.'))
            return true;
        return false;
    }
        
	
	/**
	 * Only the long parser's checks are run here.
	 */
	public static void cmtmain(String[] args) throws FieldParsingException
	{
        parseLongTest();
    }
    
    private static void parseIntTest() throws FieldParsingException
    {
        System.out.println (_parseInt ("0"));
        System.out.println (_parseInt ("12"));
        
        System.out.println (_parseInt ("+12"));
        System.out.println (_parseInt ("-12"));
        System.out.println (_parseInt ("            -12"));
        
        // These hit both ends of the int range, where the negative accumulation matters.
        System.out.println (_parseInt (Integer.toString(Integer.MIN_VALUE)));
        System.out.println (_parseInt (Integer.toString(Integer.MAX_VALUE)));
        
        // This is one past Integer.MAX_VALUE, so this last call ends in FieldParsingException.
        System.out.println (_parseInt ("2147483648"));
    }

    
    private static void parseLongTest() throws FieldParsingException
    {
        System.out.println (_parseLong ("0"));
        System.out.println (_parseLong ("12"));
        
        System.out.println (_parseLong ("+12"));
        System.out.println (_parseLong ("-12"));
        System.out.println (_parseLong ("            "+Long.toString(Long.MIN_VALUE)));
        
        System.out.println (_parseLong (Integer.toString(Integer.MIN_VALUE)));
        System.out.println (_parseLong (Integer.toString(Integer.MAX_VALUE)));
        // These print true only if both range ends come back exactly.
        System.out.println (_parseLong (Long.toString(Long.MAX_VALUE)) == Long.MAX_VALUE);
        System.out.println (_parseLong (Long.toString(Long.MIN_VALUE)) == Long.MIN_VALUE) ;
        
        // This value is beyond int but well inside long, so it prints normally.
        System.out.println (_parseLong ("2147483648"));
    }
}
