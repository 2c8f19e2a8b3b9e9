/*
 * Validates one value of an XML simple-type field against a single schema facet and reports each
 * violation to an ErrorHandler instead of returning a result. A caller passes each check the value
 * (already typed or still a String), the raw text, the parent data object, the field meta info and
 * the handler. The length and range facets first turn a String into the field's Java value through
 * toSpecificType and compare only when the result has the Java type they expect; other results
 * pass silently. On failure, throwFacetException builds an ExceptionObject whose code depends on
 * whether the field is an attribute, and hands it to the handler. Range bounds sit in mutable
 * fields set by the constructor or by setValue.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.ValueList;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.regex.RegExp;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents a facet defined for a XML simple type.
 * Currently the following facets are supported.
 * <p>
 *  enumeration, fractionDigits, length, maxExclusive, 
 *  maxInclusive, maxLength, minExclusive, minInclusive, minLength, 
 *  pattern, totalDigits
 * 
 */
public interface Facet extends Serializable {
	/**
	 * Shared facet names returned by getName of the range facets of every value type, so a minimum
	 * or maximum is reported under the same name whatever its Java type; FRACTION_DIGITS and
	 * TOTAL_DIGITS serve the digit facets in the same way.
	 */
	final public static String MAX_INCLUSIVE   = "maxInclusive";
	final public static String MAX_EXCLUSIVE   = "maxExclusive";
	final public static String MIN_EXCLUSIVE   = "minExclusive";
	final public static String MIN_INCLUSIVE   = "minInclusive";
	final public static String FRACTION_DIGITS = "fractionDigits";
	final public static String TOTAL_DIGITS    = "totalDigits";
	
	
	/**
	 * Checks one value against this facet; violations reach the caller only through errorHandler.
	 * validatableValue may be typed or still the raw String, while strValue is the original text
	 * used in every message and, for the digit facets, the only input examined.
	 */
	public void check(Object validatableValue, String strValue, DataObject parentDataObject,
			                      XMLFieldMetaInfo fieldMetaInfo, ErrorHandler errorHandler) throws TransformException;
	
	/**
	 * Base of all facets, nested in the interface and so implicitly public and static: it formats
	 * bounds as text, reports violations and converts raw strings to typed values, while
	 * subclasses supply check, getName and getFacetValue (the bound as an object).
	 */
	abstract class AbstractFacet implements Facet {
	    /**
	     * The toText overloads render a bound as the decimal text placed into error messages, e.g.
	     * an int 10 becomes "10".
	     */
	    protected static String toText(int i) {
	        return Integer.toString (i);
	    }
	    
	    protected static String toText(long l) {
	        return Long.toString (l);
	    }
	    
	    protected String toText(float f) {
	        return Float.toString (f);
	    }
	    
	    protected Object toText(double d) {
	        return Double.toString (d);
	    }
	    
	    /**
	     * Builds an English message prefix naming the value and the field's local name; VALUE and
	     * ELEMENT fields are both worded as an element, ATTRIBUTE fields as an attribute, and any
	     * other field type yields an empty string.
	     */
	    String getErrorString(String strValue, XMLNodeMetaInfo fieldMetaInfo) {
	        if (fieldMetaInfo.getXMLFieldType() == XMLFieldType.VALUE) {
	            return "The value '"+strValue+"' of element '"+fieldMetaInfo.getQName().getLocalPart()+"' is not facet-valid with respect to ";
	        }
	        else if (fieldMetaInfo.getXMLFieldType() == XMLFieldType.ELEMENT) {
	            return "The value '"+strValue+"' of element '"+fieldMetaInfo.getQName().getLocalPart()+"' is not facet-valid with respect to ";
	        }
	        else if (fieldMetaInfo.getXMLFieldType() == XMLFieldType.ATTRIBUTE) {
	            return "The value '"+strValue+"' of attribute '"+fieldMetaInfo.getQName().getLocalPart()+"' is not facet-valid with respect to ";
	        }
	        return "";
	    }
	    
	    /**
	     * Picks the resource code for a facet violation: XML130 for VALUE and ELEMENT fields,
	     * XML131 for ATTRIBUTE fields, and an empty string for any other field type.
	     */
	    String getErrorCode(XMLNodeMetaInfo fieldMetaInfo) {
	        if (fieldMetaInfo.getXMLFieldType() == XMLFieldType.VALUE) {
	            return "XML130";
	        }
	        else if (fieldMetaInfo.getXMLFieldType() == XMLFieldType.ELEMENT) {
	            return "XML130";
	        }
	        else if (fieldMetaInfo.getXMLFieldType() == XMLFieldType.ATTRIBUTE) {
	            return "XML131";
	        }
	        return "";
	    }
	    
	    /**
	     * Nothing is thrown here: an ExceptionObject is created from the code and four positional
	     * arguments (raw text, local name, facet name, bound), marked with severity "error" and
	     * passed to errorHandler.onError. Every check returns right after this call unless onError
	     * itself throws.
	     */
	    protected void throwFacetException(String strValue, XMLNodeMetaInfo fieldMetaInfo, String facetName, Object facetValue, DataObject parentDataObject, 
	            ErrorHandler errorHandler) throws TransformException {
            String errorCode = getErrorCode (fieldMetaInfo);
            ExceptionObject e = XMLResource.createExceptionDataObject
                    (errorCode, new Object [] {strValue, fieldMetaInfo.getQName ().getLocalPart (), facetName, facetValue});
            e.setSeverity ("error");
            errorHandler.onError (e, parentDataObject, fieldMetaInfo);
        }

        /**
         * Converts a raw String with the field type's default designer type; non-String values
         * come back untouched and strValue is not used. A parse failure is swallowed and the
         * String returned, so the caller's instanceof test fails and that facet skips the value:
         * an int range facet given "abc" reports nothing, leaving the type mismatch to a facet
         * such as TypeFacet.
         */
        protected Object toSpecificType(Object validatableValue, String strValue, XMLType xmlType) 
        throws TransformException {
            try {
                if (!(validatableValue instanceof String))
	                return validatableValue;
	            return xmlType.parse ((String)validatableValue, xmlType.getDefaultDesignerType ());
            }
	        catch (TransformException e) {
	            // values that cannot be parsed are returned unchanged
	            return validatableValue;
	        }
        }
	    
	    public abstract String getName();
	    
	    public abstract Object getFacetValue();
	}
	

    /**
     * Reports text that does not parse for the field's XMLType with the designer type given at
     * construction. Only String values are checked, and the text parsed is strValue, not
     * validatableValue; typed values are taken as already valid. Unlike the other facets, the
     * parser's own TransformException reaches the handler, not one built by throwFacetException.
     */
    class TypeFacet extends AbstractFacet {
        private DesignerType defaultDesignerType;
        
        public TypeFacet(DesignerType dType) {
            this.defaultDesignerType = dType;
        }
        
        public void check(Object validatableValue, String strValue, DataObject parentDataObject, 
                XMLFieldMetaInfo fieldMetaInfo, ErrorHandler errorHandler)
        throws TransformException {
            if (validatableValue instanceof String) {
                try {
                    XMLType xmlType = fieldMetaInfo.getXMLType ();
                    // The parsed result is discarded; only whether parse raises an exception
                    // matters.
                    xmlType.parse ((strValue), defaultDesignerType);
                }
                catch (TransformException e) {
                    // Severity "error" matches the ExceptionObjects built by throwFacetException.
                    e.setSeverity ("error");
                    errorHandler.onError (e, parentDataObject, fieldMetaInfo);
                }
            }
        }

        public String getName() {
            return "type";
        }
        
        public Object getFacetValue() {
            return defaultDesignerType;
        }
    }
    
	/**
	 * Shared length check for length, minLength and maxLength; subclasses decide only how the
	 * measured length relates to the bound. If conversion yields a byte[] the byte count is
	 * measured, a String is measured in UTF-16 chars, and any other converted type is not checked.
	 */
	abstract class LengthFacet extends AbstractFacet {
		protected int length;
		
		public LengthFacet(int length) {
			this.length = length;
		}
		
        public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, ErrorHandler errorHandler)
        throws TransformException {
            if (validatableValue instanceof String) {
                // Converting first means a field whose type parses text into bytes is measured by
                // its decoded bytes rather than by its text. If parsing fails, the raw String is
                // kept and its character count is checked.
                validatableValue = toSpecificType (validatableValue, strValue, fieldMetaInfo.getXMLType ());
            }
            
            if (validatableValue instanceof String) {
                String str = (String)validatableValue;
                // E.g. with maxLength 5, "abcdef" has length 6, isValid(6) is false and the bound
                // is reported as "5".
                if (!isValid(str.length())) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), toText (this.length), parentDataObject, errorHandler);
                }
            }
            else if (validatableValue instanceof byte[]) {
                byte[] bytes = (byte[])validatableValue;
                if (!isValid(bytes.length)) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), toText (this.length), parentDataObject, errorHandler);
                }
            }
        }

		public Object getFacetValue() {
			return Integer.valueOf(length);
		}
		
		public abstract String getName();
		
		/**
		 * Receives the measured length of the string or byte array and returns true when it
		 * satisfies this facet's bound.
		 */
		protected abstract boolean isValid(int foundLength);
	}	
	
	class Length extends LengthFacet {
		public Length(int length) {
			super(length);
		}
		
		public String getName() {
			return "length";
		}

		public boolean isValid(int foundLength) {
			// Exact match: with length 3, "abc" passes while "ab" and "abcd" fail.
			return (foundLength == length);
		}
	}	
	
	class MinLength extends LengthFacet {
		
		MinLength(int length) {
			super(length);
		}
		
		public String getName() {
			return "minLength";
		}

		public boolean isValid(int foundLength) {
			// Inclusive lower bound: minLength 2 accepts "ab" and rejects "a"; an empty value has
			// length 0 and fails any positive bound.
			return (foundLength >= length);
		}
	}	

	class MaxLength extends LengthFacet {
		public MaxLength(int length) {
			super(length);
		}
		
		public String getName() {
			return "maxLength";
		}

		protected boolean isValid(int foundLength) {
			// Inclusive upper bound: maxLength 0 accepts only an empty string or empty byte array.
			return (foundLength <= length);
		}
	}	
	
	/**
	 * Checks a String value against an expression compiled once in the constructor; values that
	 * are not Strings are never tested. The pattern source is kept for messages and getFacetValue.
	 */
	class Pattern extends AbstractFacet {
		public static final String NAME = "pattern";
		
		RegExp regExp;
		String pattern;
		
		public Pattern(String pattern) {
			this.pattern = pattern;			
			// Compiled eagerly so every check reuses the same RegExp object.
			regExp = RegExp.Factory.createRegExp(pattern);
		}
		
		public String getName() {
			return NAME;
		}
		
		public String getValue() {
			return pattern;
		}
		
		public Object getFacetValue() {
            return pattern;
		}

		/**
		 * Synchronized, so concurrent checks through one shared Pattern instance never use regExp
		 * at the same time.
		 */
		public synchronized void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
		        ErrorHandler errorHandler) throws TransformException {
		    if (validatableValue instanceof String) {
		        String str = (String)validatableValue;
		        
		        // With no compiled expression the value is accepted without testing.
		        if (regExp == null) {
		            return;
		        }
		        
		        if (!match(str)) {
		            // The bound reported in the message is the pattern source text.
		            throwFacetException(strValue, fieldMetaInfo, getName (), getValue (), parentDataObject, errorHandler);
                }
		    }
		}
		
		/**
		 * Whether a match must cover the whole string is decided by RegExp.matches.
		 */
		boolean match(String str) {
			return regExp.matches(str);
		}
		
	}

	
	/**
	 * Accepts a value only if the list contains it; unlike the range and length facets, no
	 * conversion is applied to validatableValue before the lookup.
	 */
	class Enumeration extends AbstractFacet {
		public static final String NAME = "enumeration";
		ValueList values;
		
		public Enumeration(ValueList values) {
			this.values = values;
		}
		
		public String getName() {
			return NAME;
		}
		
		public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
		        ErrorHandler errorHandler) throws TransformException
        {
			if (values.contains(validatableValue))
			    return;
			
            throwFacetException(strValue, fieldMetaInfo, getName (), getValuesString (fieldMetaInfo), parentDataObject, 
                    errorHandler);
		}
		
		/**
		 * Renders the allowed values for the message as a bracketed, comma-separated list, each
		 * formatted by the field's designer type: two values formatting as A and B give "[A, B]",
		 * and an empty list gives "[]".
		 */
		private String getValuesString(XMLNodeMetaInfo fieldMetaInfo) {
            StringBuffer toRet = new StringBuffer ("[");
            for (int i=0; i<values.size (); i++) {
                Object o = values.get (i);
                DesignerType type = fieldMetaInfo.getDesignerType ();
                String str = type.format (o);
                // The separator goes before every entry but the first, so no trailing comma
                // appears.
                if (i>0) {
                    toRet.append (", ");
                }
                toRet.append (str);
            }
            toRet.append ("]");
            return toRet.toString ();
        }

        public ValueList getValue() {
            return values;
        }

        public Object getFacetValue() {
			return values;
		}
	}

	/**
	 * Its check does nothing, so a subclass that does not override check accepts every value.
	 */
	abstract class RangeFacet extends AbstractFacet {
        
        public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
                ErrorHandler errorHandler) throws TransformException {
        }
        public abstract String getName();
    }
	
	
	/**
	 * Range bound for float values. A value is compared only when conversion yields a Float;
	 * Doubles, other Numbers and unparsable text are skipped. NaN fails all four float
	 * comparisons, so a NaN value is reported by every float range facet.
	 */
	abstract class FloatRangeFacet extends AbstractFacet {
		protected float value;
		
		public FloatRangeFacet(float fValue) {
			value = fValue;
		}
		
		public float getValue() {
			return value;
		}
		
		public Object getFacetValue() {
		    // Autoboxed to a Float.
		    return value;
		}
		
		public void setValue(float value) {
			this.value = value;
		}
		
		public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
		        ErrorHandler errorHandler) throws TransformException {
		    validatableValue = toSpecificType (validatableValue, strValue, fieldMetaInfo.getXMLType ());
		    if (validatableValue instanceof Float) {
                Float v = (Float)validatableValue;
                if (!isValid(v.floatValue())) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), toText (getValue ()), parentDataObject, errorHandler);
                }
		    }
		}
		
		protected abstract boolean isValid(float v);
		
		public abstract String getName();
	}

	class FloatMinInclusiveFacet extends FloatRangeFacet {

		public FloatMinInclusiveFacet(float fValue) {
			super(fValue);
		}
		
		protected boolean isValid(float v) {
			// Inclusive: minInclusive 1.5 accepts 1.5 and rejects 1.4.
			return (v >= value);
		}

		public String getName() {
			return "minInclusive";
		}
	}

	class FloatMaxInclusiveFacet extends FloatRangeFacet {

		public FloatMaxInclusiveFacet(float fValue) {
			super(fValue);
		}
		
		protected boolean isValid(float v) {
			return (v <= value);
		}

		public String getName() {
			return MAX_INCLUSIVE;
		}
	}	
	
	class FloatMinExclusiveFacet extends FloatRangeFacet {

		public FloatMinExclusiveFacet(float fValue) {
			super(fValue);
		}
		
		protected boolean isValid(float v) {
			// Exclusive: minExclusive 1.5 rejects 1.5 itself but accepts 1.5001.
			return (v > value);
		}

		public String getName() {
			return MIN_EXCLUSIVE;
		}
	}
	
	class FloatMaxExclusiveFacet extends FloatRangeFacet {

		public FloatMaxExclusiveFacet(float fValue) {
			super(fValue);
		}
		
		protected boolean isValid(float v) {
			// Exclusive: maxExclusive 10 accepts 9.99 and rejects 10.
			return (v < value);
		}

		public String getName() {
			return MAX_EXCLUSIVE;
		}
	}	
	
	/**
	 * Range bound for int values; any Number produced by conversion is compared through its
	 * intValue.
	 */
	abstract class IntRangeFacet extends AbstractFacet {
		protected int value;
		
		public IntRangeFacet(int fValue) {
			value = fValue;
		}
		
		public int getValue() {
			return value;
		}
		
		public Object getFacetValue() {
		    // Boxed so callers get the bound as an Integer object.
		    return Integer.valueOf (value);
		}
		
		public void setValue(int value) {
			this.value = value;
		}
		
        public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
                ErrorHandler errorHandler) throws TransformException {
            validatableValue = toSpecificType (validatableValue, strValue, fieldMetaInfo.getXMLType ());
            if (validatableValue instanceof Number) {
                Number v = (Number)validatableValue;
                if (!isValid(v.intValue())) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), toText (getValue ()), parentDataObject, errorHandler);
                }
            }
        }

		
		protected abstract boolean isValid(int v);
		
		public abstract String getName();
	}
	
	class IntMinInclusiveFacet extends IntRangeFacet {
		public IntMinInclusiveFacet(int fValue) {
			super(fValue);
		}
		
		protected boolean isValid(int v) {
			return (v >= value);
		}

		public String getName() {
			return MIN_INCLUSIVE;
		}
	}
	
	
	class IntMaxInclusiveFacet extends IntRangeFacet {
		public IntMaxInclusiveFacet(int fValue) {
			super(fValue);
		}
		
		protected boolean isValid(int v) {
			// Inclusive: maxInclusive 100 accepts 100 and rejects 101.
			return (v <= value);
		}

		public String getName() {
			return MAX_INCLUSIVE;
		}
	}	
	
	class IntMinExclusiveFacet extends IntRangeFacet {
		public IntMinExclusiveFacet(int fValue) {
			super(fValue);
		}
		
		protected boolean isValid(int v) {
			// Exclusive: minExclusive 0 rejects 0 and accepts 1.
			return (v > value);
		}

		public String getName() {
			return MIN_EXCLUSIVE;
		}
	}
	
	class IntMaxExclusiveFacet extends IntRangeFacet {
		public IntMaxExclusiveFacet(int fValue) {
			super(fValue);
		}
		
		protected boolean isValid(int v) {
			return (v < value);
		}

		public String getName() {
			return MAX_EXCLUSIVE;
		}
	}
	
	
	
	/**
	 * Range bound for double values; only a converted Double is compared, so Float, Integer and
	 * other Number results are skipped. The bound appears in messages as Double.toString text,
	 * e.g. 2.5 gives "2.5".
	 */
	abstract class DoubleRangeFacet extends AbstractFacet {
		protected double value;
		
		public DoubleRangeFacet(double fValue) {
			value = fValue;
		}
		
		public double getValue() {
			return value;
		}
		
		public Object getFacetValue() {
            return Double.valueOf (value);
        }
		
		public void setValue(double value) {
			this.value = value;
		}
		
        public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
                ErrorHandler errorHandler) throws TransformException {
            validatableValue = toSpecificType (validatableValue, strValue, fieldMetaInfo.getXMLType ());
            if (validatableValue instanceof Double) {
                Double v = (Double)validatableValue;
                if (!isValid(v.doubleValue())) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), toText (getValue ()), parentDataObject, errorHandler);
                }
            }
        }

		
		protected abstract boolean isValid(double v);
		
		public abstract String getName();
	}
	
	class DoubleMinInclusiveFacet extends DoubleRangeFacet {
		public DoubleMinInclusiveFacet(double fValue) {
			super(fValue);
		}
		
		protected boolean isValid(double v) {
			// Inclusive: minInclusive 0.0 accepts 0.0 and rejects -0.1.
			return (v >= value);
		}

		public String getName() {
			return MIN_INCLUSIVE;
		}
	}

    class DoubleMaxInclusiveFacet extends DoubleRangeFacet {
        public DoubleMaxInclusiveFacet(double fValue) {
            super(fValue);
        }
        
        protected boolean isValid(double v) {
            return (v <= value);
        }

        public String getName() {
            return MAX_INCLUSIVE;
        }
    }   
	
    class DoubleMinExclusiveFacet extends DoubleRangeFacet  {
        public DoubleMinExclusiveFacet(double fValue) {
            super(fValue);
        }
        
        protected boolean isValid(double v) {
            return (v > value);
        }

        public String getName() {
            return MIN_EXCLUSIVE;
        }
    }
    
    class DoubleMaxExclusiveFacet extends DoubleRangeFacet  {
        public DoubleMaxExclusiveFacet(double fValue) {
            super(fValue);
        }
        
        protected boolean isValid(double v) {
            return (v < value);
        }

        public String getName() {
            return MAX_EXCLUSIVE;
        }
    }   
    
	/**
	 * Range bound for arbitrary-size integers. A converted BigInteger is compared exactly; any
	 * other Number is narrowed to long and widened back before comparing. The bound goes to the
	 * message as the BigInteger object itself rather than as text.
	 */
	abstract class BigIntegerRangeFacet extends AbstractFacet {
		
		protected BigInteger value;
		
		public BigIntegerRangeFacet(BigInteger fValue) {
			value = fValue;
		}
		
		public BigInteger getValue() {
			return value;
		}
		
		public Object getFacetValue() {
            return value;
        }
		
		public void setValue(BigInteger value) {
			this.value = value;
		}
		
		public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
		        ErrorHandler errorHandler) throws TransformException {
		    validatableValue = toSpecificType (validatableValue, strValue, fieldMetaInfo.getXMLType ());
		    if (validatableValue instanceof BigInteger) {
                BigInteger v = (BigInteger)validatableValue;
                if (!isValid(v)) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), getValue(), parentDataObject, errorHandler);
                }
		    }
            else if (validatableValue instanceof Number) {
                Number v = (Number)validatableValue;
                if (!isValid(v.longValue())) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), getValue(), parentDataObject, errorHandler);
                }
            }
		}
		
		/**
		 * Bridges long values into the BigInteger comparison, e.g. a Long 42 becomes BigInteger
		 * 42.
		 */
		protected boolean isValid(long v) {
		    return isValid(BigInteger.valueOf(v));
		}
		
		protected abstract boolean isValid(BigInteger v);
		
		public abstract String getName();
		
	}	

	class BigIntegerMinInclusiveFacet extends BigIntegerRangeFacet {
		public BigIntegerMinInclusiveFacet(BigInteger fValue) {
			super(fValue);
		}
		
		protected boolean isValid(BigInteger v) {
			// compareTo gives negative, zero or positive; >= 0 makes the bound itself acceptable.
			return (v.compareTo(value) >= 0);
		}

		public String getName() {
			return MIN_INCLUSIVE;
		}

	}

	class BigIntegerMaxInclusiveFacet extends BigIntegerRangeFacet {
		public BigIntegerMaxInclusiveFacet(BigInteger fValue) {
			super(fValue);
		}
		
		protected boolean isValid(BigInteger v) {
			return (v.compareTo(value) <= 0);
		}

		public String getName() {
			return MAX_INCLUSIVE;
		}

	}
	
	class BigIntegerMinExclusiveFacet extends BigIntegerRangeFacet {
		public BigIntegerMinExclusiveFacet(BigInteger fValue) {
			super(fValue);
		}
		
		protected boolean isValid(BigInteger v) {
			// Strictly greater: a value equal to the bound compares as 0 and fails.
			return (v.compareTo(value) > 0);
		}

		public String getName() {
			return MIN_EXCLUSIVE;
		}

	}
	
	class BigIntegerMaxExclusiveFacet extends BigIntegerRangeFacet {
		public BigIntegerMaxExclusiveFacet(BigInteger fValue) {
			super(fValue);
		}
		
		protected boolean isValid(BigInteger v) {
			return (v.compareTo(value) < 0);
		}

		public String getName() {
			return MAX_EXCLUSIVE;
		}

	}

	/**
	 * Range bound for decimal values; only a converted BigDecimal is compared. compareTo ignores
	 * scale, so 2.0 and 2.00 compare equal: maxExclusive 2.0 rejects 2.00 and minInclusive 2.00
	 * accepts 2.0.
	 */
	abstract class BigDecimalRangeFacet extends AbstractFacet {
		
		protected BigDecimal value;
		
		public BigDecimalRangeFacet(BigDecimal fValue) {
			value = fValue;
		}
		
		public BigDecimal getValue() {
			return value;
		}
		
		public Object getFacetValue() {
            return value;
        }
		
		public void setValue(BigDecimal value) {
			this.value = value;
		}
		
        public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
                ErrorHandler errorHandler) throws TransformException {
            validatableValue = toSpecificType (validatableValue, strValue, fieldMetaInfo.getXMLType ());
            if (validatableValue instanceof BigDecimal) {
                BigDecimal v = (BigDecimal)validatableValue;
                if (!isValid(v)) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), getValue(), parentDataObject, errorHandler);
                }
            }
        }

		
		protected abstract boolean isValid(BigDecimal v);
		
		public abstract String getName();
		
	}	

	class BigDecimalMinInclusiveFacet extends BigDecimalRangeFacet {
		public BigDecimalMinInclusiveFacet(BigDecimal fValue) {
			super(fValue);
		}
		
		protected boolean isValid(BigDecimal v) {
			return (v.compareTo(value) >= 0);
		}

		public String getName() {
			return MIN_INCLUSIVE;
		}

	}

	class BigDecimalMaxInclusiveFacet extends BigDecimalRangeFacet {
		public BigDecimalMaxInclusiveFacet(BigDecimal fValue) {
			super(fValue);
		}
		
		protected boolean isValid(BigDecimal v) {
			return (v.compareTo(value) <= 0);
		}

		public String getName() {
			return MAX_INCLUSIVE;
		}

	}
	
	class BigDecimalMinExclusiveFacet extends BigDecimalRangeFacet {
		public BigDecimalMinExclusiveFacet(BigDecimal fValue) {
			super(fValue);
		}
		
		protected boolean isValid(BigDecimal v) {
			return (v.compareTo(value) > 0);
		}

		public String getName() {
			return MIN_EXCLUSIVE;
		}

	}
	
	class BigDecimalMaxExclusiveFacet extends BigDecimalRangeFacet {
		public BigDecimalMaxExclusiveFacet(BigDecimal fValue) {
			super(fValue);
		}
		
		protected boolean isValid(BigDecimal v) {
			return (v.compareTo(value) < 0);
		}

		public String getName() {
			return MAX_EXCLUSIVE;
		}

	}	
	
	/**
	 * Range bound for long values; any Number produced by conversion is compared through its
	 * longValue.
	 */
	abstract class LongRangeFacet extends AbstractFacet {
		
		protected long value;
		
		public LongRangeFacet(long fValue) {
			value = fValue;
		}
		
		public long getValue() {
			return value;
		}
		
		public Object getFacetValue() {
            return Long.valueOf (value);
        }
		
		public void setValue(long value) {
			this.value = value;
		}
		
        public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
                ErrorHandler errorHandler) throws TransformException {
            validatableValue = toSpecificType (validatableValue, strValue, fieldMetaInfo.getXMLType ());
            if (validatableValue instanceof Number) {
                Number v = (Number)validatableValue;
                if (!isValid(v.longValue())) {
                    // The bound is reported as Long.toString text, e.g. 5000000000 gives
                    // "5000000000".
                    throwFacetException(strValue, fieldMetaInfo, getName (), toText (getValue ()), parentDataObject, errorHandler);
                }
            }
        }

		
		protected abstract boolean isValid(long v);
		
		public abstract String getName();
		
	}	

	class LongMinInclusiveFacet extends LongRangeFacet {
		public LongMinInclusiveFacet(long fValue) {
			super(fValue);
		}
		
		protected boolean isValid(long v) {
			return (v >= value);
		}

		public String getName() {
			return MIN_INCLUSIVE;
		}
	}

    class LongMaxInclusiveFacet extends LongRangeFacet {
        public LongMaxInclusiveFacet(long fValue) {
            super(fValue);
        }
        
        protected boolean isValid(long v) {
            return (v <= value);
        }

        public String getName() {
            return MAX_INCLUSIVE;
        }
    }   
    
    class LongMinExclusiveFacet extends LongRangeFacet {
        public LongMinExclusiveFacet(long fValue) {
            super(fValue);
        }
        
        protected boolean isValid(long v) {
            return (v > value);
        }

        public String getName() {
            return MIN_EXCLUSIVE;
        }
    }
    
    class LongMaxExclusiveFacet extends LongRangeFacet {
        public LongMaxExclusiveFacet(long fValue) {
            super(fValue);
        }
        
        protected boolean isValid(long v) {
            return (v < value);
        }

        public String getName() {
            return MAX_EXCLUSIVE;
        }
    }   
    
    /**
     * Range bound for Calendar values; the bound is formatted for messages by the field's XMLType
     * with its default designer type rather than by Calendar.toString.
     */
    abstract class ISODateRangeFacet extends AbstractFacet {
        
        protected Calendar value;
        
        public ISODateRangeFacet(Calendar fValue) {
            value = fValue;
        }
        
        public Calendar getValue() {
            return value;
        }
        
        public Object getFacetValue() {
            return value;
        }
        
        public String getValueString(XMLFieldMetaInfo fieldMetaInfo) {
            XMLType xmlType = fieldMetaInfo.getXMLType ();
            return xmlType.format (value, xmlType.getDefaultDesignerType ());
        }
        
        public void setValue(Calendar value) {
            this.value = value;
        }
        
        public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
                ErrorHandler errorHandler) throws TransformException {
            validatableValue = toSpecificType (validatableValue, strValue, fieldMetaInfo.getXMLType ());
            if (validatableValue instanceof Calendar) {
                Calendar v = (Calendar)validatableValue;
                if (!isValid(v)) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), getValueString(fieldMetaInfo), parentDataObject, errorHandler);
                }
            }
        }
        
        /**
         * Three-way comparison built from before and equals. Calendar.equals also compares
         * calendar settings such as the time zone, so two Calendars at the same instant with
         * different settings give 1, not 0; minInclusive then passes and maxInclusive fails.
         */
        public static int compareTo(Calendar c1, Calendar c2) {
            if (c1.before (c2)) {
                return -1;
            }
            if (c1.equals (c2)) {
                return 0;
            }
            return 1;
        }
        
        protected abstract boolean isValid(Calendar v);
        
        public abstract String getName();
    }
    
    class ISODateMinInclusiveFacet extends ISODateRangeFacet {
        public ISODateMinInclusiveFacet(Calendar fValue) {
            super(fValue);
        }
        
        protected boolean isValid(Calendar v) {
            // A value at the bound's instant with equal calendar settings compares as 0 and
            // passes.
            return compareTo (v, value) >= 0;
        }

        public String getName() {
            return MIN_INCLUSIVE;
        }
    }
    
    class ISODateMinExclusiveFacet extends ISODateRangeFacet {
        public ISODateMinExclusiveFacet(Calendar fValue) {
            super(fValue);
        }
        
        protected boolean isValid(Calendar v) {
            return compareTo(v, value) > 0;
        }

        public String getName() {
            return MIN_EXCLUSIVE;
        }
    }
    
    class ISODateMaxInclusiveFacet extends ISODateRangeFacet {
        public ISODateMaxInclusiveFacet(Calendar fValue) {
            super(fValue);
        }
        
        protected boolean isValid(Calendar v) {
            return compareTo(v, value) <= 0;
        }

        public String getName() {
            return MAX_INCLUSIVE;
        }
    }
    
    class ISODateMaxExclusiveFacet extends ISODateRangeFacet {
        public ISODateMaxExclusiveFacet(Calendar fValue) {
            super(fValue);
        }
        
        protected boolean isValid(Calendar v) {
            // Only a Calendar strictly before the bound gives -1 and passes.
            return compareTo(v, value) < 0;
        }

        public String getName() {
            return MAX_EXCLUSIVE;
        }
    }   
    
    /**
     * Range bound for java.util.Date values; Date.compareTo orders by millisecond time, and the
     * bound is formatted for messages by the field's designer type.
     */
    abstract class DateRangeFacet extends AbstractFacet {
        
        protected Date value;
        
        public DateRangeFacet(Date fValue) {
            value = fValue;
        }
        
        public Date getValue() {
            return value;
        }
        
        public Object getFacetValue() {
            return value;
        }
        
        public String getValueString (XMLNodeMetaInfo fieldMetaInfo) {
            return fieldMetaInfo.getDesignerType ().format (value);
        }
        
        public void setValue(Date value) {
            this.value = value;
        }
        
        public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo, 
                ErrorHandler errorHandler) throws TransformException {
            validatableValue = toSpecificType (validatableValue, strValue, fieldMetaInfo.getXMLType ());
            if (validatableValue instanceof Date) {
                Date v = (Date)validatableValue;
                if (!isValid(v)) {
                    throwFacetException(strValue, fieldMetaInfo, getName (), (getValueString (fieldMetaInfo)), parentDataObject, errorHandler);
                }
            }
        }
        
        protected abstract boolean isValid(Date v);
        
        public abstract String getName();
    }
    
    class DateMinInclusiveFacet extends DateRangeFacet {
        public DateMinInclusiveFacet(Date fValue) {
            super(fValue);
        }
        
        protected boolean isValid(Date v) {
            // Inclusive: a Date with the same millisecond time as the bound passes.
            return (v.compareTo(value) >= 0);
        }

        public String getName() {
            return MIN_INCLUSIVE;
        }
    }

    class DateMaxInclusiveFacet extends DateRangeFacet {
        public DateMaxInclusiveFacet(Date fValue) {
            super(fValue);
        }
        
        protected boolean isValid(Date v) {
            return (v.compareTo(value) <= 0);
        }

        public String getName() {
            return MAX_INCLUSIVE;
        }
    }   
    
    class DateMinExclusiveFacet extends DateRangeFacet {
        public DateMinExclusiveFacet(Date fValue) {
            super(fValue);
        }
        
        protected boolean isValid(Date v) {
            // Exclusive: a Date with the same millisecond time as the bound fails.
            return (v.compareTo(value) > 0);
        }

        public String getName() {
            return MIN_EXCLUSIVE;
        }
    }
    
    class DateMaxExclusiveFacet extends DateRangeFacet {
        public DateMaxExclusiveFacet(Date fValue) {
            super(fValue);
        }
        
        protected boolean isValid(Date v) {
            return (v.compareTo(value) < 0);
        }

        public String getName() {
            return MAX_EXCLUSIVE;
        }
    }   
    
	/**
	 * Limits how many digits follow the decimal point. It reads only strValue, never
	 * validatableValue, and accepts any text that BigDecimal cannot parse.
	 */
	class FractionDigitsFacet extends AbstractFacet {

		protected int fractionDigits;
		
		public FractionDigitsFacet(int fractionDigits) {
			this.fractionDigits = fractionDigits;
		}
		
		public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo,
		        ErrorHandler errorHandler) throws TransformException
		{
		    if (!isValid(strValue, fieldMetaInfo.getDesignerType ())) {
		        throwFacetException(strValue, fieldMetaInfo, getName (), toText(fractionDigits), parentDataObject, errorHandler);
		    }
		}
		
		public String getName() {
			return FRACTION_DIGITS;
		}

		public Object getFacetValue() {
			return Integer.valueOf (fractionDigits);
		}
		
		/**
		 * Re-renders the text through BigDecimal and Wrapper.toString, then scans from the right
		 * counting digits until it meets the '.', and that count is the number of fraction digits.
		 * Text with no '.' leaves actualFracDigits at 0 and always passes. Example: "12.345" gives
		 * 3 digits before the '.' is reached, so fractionDigits 2 rejects it and 3 accepts it.
		 */
		protected boolean isValid(String strValue, DesignerType designerType) {
    		int actualFracDigits = 0;
    		int revDigits = 0;
    		try {
    		    // Parsing through BigDecimal first sends non-numeric text to the accepting catch;
    		    // the scan then runs on the re-rendered form, so the count follows
    		    // Wrapper.toString's rendering rather than the original spelling.
    		    strValue = Wrapper.toString (new BigDecimal (strValue));
    		}
    		catch (NumberFormatException e) {
    		    return true;
    		}
    		for (int i = strValue.length() - 1; i >= 0; i--) {
    			char c = strValue.charAt(i);
    			// Characters other than digits and '.', such as a sign, are skipped without
    			// counting.
    			if (Character.isDigit(c)) {
    				revDigits++;
    			} else if (c == '.') {
    				actualFracDigits = revDigits;
    				break;
    			} 
    		}
    		return (actualFracDigits <= fractionDigits);
    	}
	}
	
	/**
	 * Limits the total number of digit characters in the number's text. Like FractionDigitsFacet
	 * it reads only strValue and accepts text that BigDecimal cannot parse; the constructor's
	 * argument is stored as totalDigits.
	 */
	class TotalDigitsFacet extends AbstractFacet {

		protected int totalDigits;
		
		public TotalDigitsFacet(int fractionDigits) {
			this.totalDigits = fractionDigits;
		}
		
		public void check(Object validatableValue, String strValue, DataObject parentDataObject, XMLFieldMetaInfo fieldMetaInfo,
		        ErrorHandler errorHandler) throws TransformException {
			if (!isValid(strValue, fieldMetaInfo.getDesignerType ())) {
			    throwFacetException(strValue, fieldMetaInfo, getName (), toText(totalDigits), parentDataObject, errorHandler);
			}
		}		
		
		public String getName() {
			return TOTAL_DIGITS;
		}

		public Object getFacetValue() {
			return Integer.valueOf (totalDigits);
		}
	
		/**
		 * Counts every digit in the re-rendered text on both sides of the point, skipping signs
		 * and the point. If the rendered text is "-123.45" the count is 5, so totalDigits 4
		 * rejects it and 5 accepts it.
		 */
		protected boolean isValid(String strValue, DesignerType designerType) {
    		int digits = 0;
    		try {
                strValue = Wrapper.toString (new BigDecimal (strValue));
            }
            catch (NumberFormatException e) {
                return true;
            }
    		for (int i=0; i<strValue.length (); i++) {
    			if (Character.isDigit(strValue.charAt(i))) {
    				digits++;
    			}
    		}
    		return (digits <= totalDigits);
    	}
		
	}	
	
}
