/*
 * Describes one XML-bound field: its qualified name, XML type, parsed default value and
 * restrictions, and how it converts values between text and typed objects. Builder-style methods
 * collect restrictions in two lists: pattern facets are checked against the whitespace-processed
 * text, and value facets are checked against the parsed object. When a value is set from text, the
 * steps are whitespace processing, lexical checks, parsing, QName normalization, storing through
 * setField and then value checks; getFieldAsString formats the stored value and runs the same
 * checks. A TransformException raised by the checks or by parsing is rethrown through
 * updateExceptionFieldAndThrow, which stamps it with the field id first.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.FieldValueException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.cache.Map;
import com.ixnodor.transform.runtime.cache.MapFunctions;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.collection.ValueList;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.xml.CDATAOption;
import com.ixnodor.transform.runtime.xml.WhiteSpaceProcessor;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.xml.QName;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class XMLFieldMetaInfoImpl extends FieldMetaInfoImpl implements
		XMLFieldMetaInfo {

	/**
	 * Used to report default values, enumeration entries and bound strings that fail to parse;
	 * those failures are logged, not thrown, so configuration carries on.
	 */
	private static final Log log = LogFactory
			.getRuntimeLog("xml");

	XMLFieldType xmlFieldType;
	XMLType xmlType;
	QName qName;

	/**
	 * Run against the parsed value, together with the XML type's own checks, in the order the
	 * facets were added.
	 */
	Facets valueFacets = new Facets();
	// Lexical facets are kept separately because they are checked before
	// the value facets.
	Facets lexicalFacets = new Facets();

	/**
	 * Parsed once in the constructor and also used as the expected value when fixedValue is set;
	 * it stays null when there is no default text or that text fails to parse.
	 */
	private Object defaultValue;

	/**
	 * Holds PRESERVE, REPLACE or COLLAPSE; the default 0 means preserve, so processValue leaves
	 * text unchanged.
	 */
	private int whitespace;

	/**
	 * When true, applyValueChecks compares every value with defaultValue before any other check.
	 */
	private boolean fixedValue;

	private boolean nillable;

	// An optimization flag to avoid checking for facets and descendants when
	// there are none.
	private boolean hasValueChecks = true;

	// Sequence is important here because we use a numeric value
	private static final int PRESERVE = 0;
	private static final int REPLACE = 1;
	/**
	 * getFacetsAsMap publishes these numbers unchanged under "whiteSpace".
	 */
	private static final int COLLAPSE = 2;
	
	/**
	 * Handed to parsing only when a value is set from text and only for Date, DateTime and Time
	 * types; the default value is always parsed without it.
	 */
	private boolean allowEndOfDay=false;
	
	/**
	 * Only stored and returned here; no conversion in this class reads it.
	 */
	private CDATAOption cdataOption;
	/**
	 * Passed to XMLType.format whenever a stored value is rendered as text.
	 */
	private String format;

	public XMLFieldMetaInfoImpl(String fieldName, DesignerType type,
			boolean optional, String xmlName, String uri, XMLType xmlType,
			XMLFieldType fieldType, String defaultValue) {
		// Same as the full constructor with allowEndOfDay set to false.
		this(fieldName, type, optional, xmlName, uri, xmlType, fieldType,
				defaultValue, false);
	}

	public XMLFieldMetaInfoImpl(String fieldName, DesignerType type,
			boolean optional, String xmlName, String uri, XMLType xmlType,
			XMLFieldType fieldType, String defaultValue, boolean allowEndOfDay) {
		super(fieldName, type, optional, false);
		
		this.allowEndOfDay = allowEndOfDay;

		// With no explicit XML name, the field name doubles as the element or attribute name.
		if (xmlName == null) {
			xmlName = fieldName;
		}

		// Interning makes equal names and URIs share a single String instance; a null URI is kept
		// as null.
		uri = uri == null ? null : uri.intern();
		this.qName = new QName(uri, xmlName.intern());

		// Both types are assigned before the default value is parsed, because convertToXMLValue
		// reads getXMLType() and the designer type.
		this.xmlType = xmlType;
		this.xmlFieldType = fieldType;
		if (defaultValue != null) {
			try {
				this.defaultValue = convertToXMLValue(defaultValue);
			} catch (TransformException e) {
				log.error("Illegal default value  " + defaultValue
						+ " for field " + getName(), e);
			}
		}
		// When the value is held as a string but the XML type is narrower, a type facet is added
		// for the designer type that the XML type normally maps to, so string values are still
		// checked against it; no facet is added when that mapping is missing or is itself string.
		if (type == DesignerType.DESIGNER_STRING_TYPE && xmlType != XMLType.String) {
			DesignerType designerType = xmlType.getDefaultDesignerType();
			if (designerType != null && designerType != DesignerType.DESIGNER_STRING_TYPE) {
				addTypeFacet(designerType);
			} 
		}
	}

	public QName getQName() {
		return this.qName;
	}

	public boolean isValueExpected() {
		return true;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public XMLFieldType getXMLFieldType() {
		return xmlFieldType;
	}

	public XMLType getXMLType() {
		return xmlType;
	}

	/*****************************************************************************
	 * Facet methods for Configuring different facets.
	 ******************************************************************************/
	public XMLFieldMetaInfoImpl addEnumerationFacet(String[] values) {
		// Each string is parsed with the field's designer type into a list of the matching kind.
		// An entry that fails to parse is logged and left out, so the facet holds only the entries
		// that parsed.
		DesignerType dType = getDesignerType();
		ValueList valueList = DesignerTypes.DesignerTypeInfo.getValueListInstance(dType);

		for (int i = 0; i < values.length; i++) {
			String strVal = values[i];
			try {
				valueList.add(xmlType.parse(strVal, dType));
			} catch (TransformException e) {
				log.error(
						"Illegal value  " + strVal + " for field "
								+ getName(), e);
			}
		}
		valueFacets.addFacet(new Facet.Enumeration(valueList));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addTypeFacet(DesignerType type) {
		valueFacets.addFacet(new Facet.TypeFacet(type));
		return this;
	}
	

	/**
	 * The given list is used as is, with no parsing.
	 */
	public XMLFieldMetaInfoImpl addEnumerationFacet(ValueList values) {
		valueFacets.addFacet(new Facet.Enumeration(values));
		return this;
	}

	public XMLFieldMetaInfoImpl addPatternFacet(String regex) {
		// Kept with the lexical facets, so the regex is matched against the whitespace-processed
		// text rather than against the parsed value.
		lexicalFacets.addFacet(new Facet.Pattern(regex));
		return this;
	}

	public XMLFieldMetaInfoImpl addFractionDigitsFacet(int fraction) {
		valueFacets.addFacet(new Facet.FractionDigitsFacet(fraction));
		return this;
	}

	public XMLFieldMetaInfoImpl addTotalDigitsFacet(int totalFraction) {
		valueFacets.addFacet(new Facet.TotalDigitsFacet(totalFraction));
		return this;
	}

	public XMLFieldMetaInfoImpl addLengthFacet(int length) {
		valueFacets.addFacet(new Facet.Length(length));
		return this;
	}

	public XMLFieldMetaInfoImpl addMinLengthFacet(int minLength) {
		valueFacets.addFacet(new Facet.MinLength(minLength));
		return this;
	}

	public XMLFieldMetaInfoImpl addMaxLengthFacet(int maxLength) {
		valueFacets.addFacet(new Facet.MaxLength(maxLength));
		return this;
	}

	public XMLFieldMetaInfoImpl addWhitespaceFacet(int val) {
		// Stores any number as given; processValue acts only on REPLACE and COLLAPSE.
		this.whitespace = val;
		return this;
	}
	
	public XMLFieldMetaInfoImpl addWhitespaceFacet(String whitespace) {
		// Matching is exact and case-sensitive; an unknown keyword, such as "Collapse", leaves the
		// earlier setting in place.
		if(whitespace.equals("collapse")){
			this.whitespace = XMLFieldMetaInfoImpl.COLLAPSE;
		}
		if(whitespace.equals("replace")){
			this.whitespace = XMLFieldMetaInfoImpl.REPLACE;
		}
		if(whitespace.equals("preserve")){
			this.whitespace = XMLFieldMetaInfoImpl.PRESERVE;
		}
		
		return this;
	}

	public XMLFieldMetaInfoImpl addMinInclusiveFacet(String strVal) {
		// The bound is parsed as the XML type's natural value even for string-held fields, then
		// sent to the typed overload that matches its runtime class; for example, if parsing
		// yields Integer 10, the cast unboxes it and the int overload adds
		// IntMinInclusiveFacet(10). A value of any other class adds nothing, and a parse failure
		// is logged and adds nothing.
		Object val = null;
		try {
        	val = convertToXMLValueNoStringType(strVal);    		
		} catch (TransformException e) {
			log.error("Illegal value  " + strVal + " for field "
					+ getName(), e);
			return this;
		}
		if(val instanceof Integer){
			addMinInclusiveFacet((Integer)val);
		} else if(val instanceof Long){
			addMinInclusiveFacet((Long)val);
	    } else if(val instanceof Double){
	    	addMinInclusiveFacet((Double)val);
	    } else if(val instanceof Float){
	    	addMinInclusiveFacet((Float)val);
		} else if(val instanceof BigInteger){
			addMinInclusiveFacet((BigInteger)val);
		} else if(val instanceof BigDecimal){
			addMinInclusiveFacet((BigDecimal)val);
		} else if(val instanceof Date){
			addMinInclusiveFacet((Date)val);
		} else if(val instanceof Calendar){
			// A Calendar bound becomes an ISO date facet, while a plain Date gets the Date facet.
			addMinInclusiveFacet((Calendar)val);
		}
		return this;
	}		

	public XMLFieldMetaInfoImpl addMinInclusiveFacet(int iVal) {
		valueFacets.addFacet(new Facet.IntMinInclusiveFacet(iVal));
		return this;
	}

	public XMLFieldMetaInfoImpl addMinInclusiveFacet(long lVal) {
		valueFacets.addFacet(new Facet.LongMinInclusiveFacet(lVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinInclusiveFacet(float fVal) {
		valueFacets.addFacet(new Facet.FloatMinInclusiveFacet(fVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinInclusiveFacet(double dVal) {
		valueFacets.addFacet(new Facet.DoubleMinInclusiveFacet(dVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinInclusiveFacet(BigInteger biVal) {
		valueFacets.addFacet(new Facet.BigIntegerMinInclusiveFacet(biVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinInclusiveFacet(BigDecimal bdVal) {
		valueFacets.addFacet(new Facet.BigDecimalMinInclusiveFacet(bdVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinInclusiveFacet(Date dateObj) {
		valueFacets.addFacet(new Facet.DateMinInclusiveFacet(dateObj));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinInclusiveFacet(Calendar calObj) {
		valueFacets.addFacet(new Facet.ISODateMinInclusiveFacet(calObj));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxInclusiveFacet(String strVal) {
		// Parses and dispatches exactly like the min-inclusive string overload, yielding the
		// matching max-inclusive facet.
		Object val = null;
		try {
        	val = convertToXMLValueNoStringType(strVal);
		} catch (TransformException e) {
			log.error("Illegal value  " + strVal + " for field "
					+ getName(), e);
			return this;
		}
		if(val instanceof Integer){
			addMaxInclusiveFacet((Integer)val);
		} else if(val instanceof Long){
			addMaxInclusiveFacet((Long)val);
	    } else if(val instanceof Double){
	    	addMaxInclusiveFacet((Double)val);
	    } else if(val instanceof Float){
	    	addMaxInclusiveFacet((Float)val);
		} else if(val instanceof BigInteger){
			addMaxInclusiveFacet((BigInteger)val);
		} else if(val instanceof BigDecimal){
			addMaxInclusiveFacet((BigDecimal)val);
		} else if(val instanceof Date){
			addMaxInclusiveFacet((Date)val);
		} else if(val instanceof Calendar){
			addMaxInclusiveFacet((Calendar)val);
		}
		return this;
	}		

	public XMLFieldMetaInfoImpl addMaxInclusiveFacet(int iVal) {
		valueFacets.addFacet(new Facet.IntMaxInclusiveFacet(iVal));
		return this;
	}

	public XMLFieldMetaInfoImpl addMaxInclusiveFacet(long lVal) {
		valueFacets.addFacet(new Facet.LongMaxInclusiveFacet(lVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxInclusiveFacet(float fVal) {
		valueFacets.addFacet(new Facet.FloatMaxInclusiveFacet(fVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxInclusiveFacet(double dVal) {
		valueFacets.addFacet(new Facet.DoubleMaxInclusiveFacet(dVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxInclusiveFacet(BigInteger biVal) {
		valueFacets.addFacet(new Facet.BigIntegerMaxInclusiveFacet(biVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxInclusiveFacet(BigDecimal bdVal) {
		valueFacets.addFacet(new Facet.BigDecimalMaxInclusiveFacet(bdVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxInclusiveFacet(Date dateObj) {
		valueFacets.addFacet(new Facet.DateMaxInclusiveFacet(dateObj));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxInclusiveFacet(Calendar calObj) {
		valueFacets.addFacet(new Facet.ISODateMaxInclusiveFacet(calObj));
		return this;
	}
	
	
	public XMLFieldMetaInfoImpl addMinExclusiveFacet(String strVal) {
		// Same dispatch as the other string overloads, except that a bound that fails to parse is
		// dropped without a log entry.
		Object val=null;
		try {
	        	val = convertToXMLValueNoStringType(strVal);    		
		} catch (TransformException e) {
			return this;
		}
		if(val instanceof Integer){
			addMinExclusiveFacet((Integer)val);
		} else if(val instanceof Long){
			addMinExclusiveFacet((Long)val);
	    } else if(val instanceof Double){
	    	addMinExclusiveFacet((Double)val);
	    } else if(val instanceof Float){
	    	addMinExclusiveFacet((Float)val);
		} else if(val instanceof BigInteger){
			addMinExclusiveFacet((BigInteger)val);
		} else if(val instanceof BigDecimal){
			addMinExclusiveFacet((BigDecimal)val);
		} else if(val instanceof Date){
			addMinExclusiveFacet((Date)val);
		} else if(val instanceof Calendar){
			addMinExclusiveFacet((Calendar)val);
		}
		return this;
	}		

	public XMLFieldMetaInfoImpl addMinExclusiveFacet(int iVal) {
		valueFacets.addFacet(new Facet.IntMinExclusiveFacet(iVal));
		return this;
	}

	public XMLFieldMetaInfoImpl addMinExclusiveFacet(long lVal) {
		valueFacets.addFacet(new Facet.LongMinExclusiveFacet(lVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinExclusiveFacet(float fVal) {
		valueFacets.addFacet(new Facet.FloatMinExclusiveFacet(fVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinExclusiveFacet(double dVal) {
		valueFacets.addFacet(new Facet.DoubleMinExclusiveFacet(dVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinExclusiveFacet(BigInteger biVal) {
		valueFacets.addFacet(new Facet.BigIntegerMinExclusiveFacet(biVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinExclusiveFacet(BigDecimal bdVal) {
		valueFacets.addFacet(new Facet.BigDecimalMinExclusiveFacet(bdVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMinExclusiveFacet(Date dateObj) {
		valueFacets.addFacet(new Facet.DateMinExclusiveFacet(dateObj));
		return this;
	}

	public XMLFieldMetaInfoImpl addMinExclusiveFacet(Calendar calObj) {
		valueFacets.addFacet(new Facet.ISODateMinExclusiveFacet(calObj));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxExclusiveFacet(String strVal) {
		// Parses and dispatches like the other string overloads; a parse failure is logged and
		// adds no facet.
		Object val = null;
		try {
	        	val = convertToXMLValueNoStringType(strVal);    		
		} catch (TransformException e) {
			log.error("Illegal value  " + strVal + " for field "
					+ getName(), e);
			return this;
		}
		if(val instanceof Integer){
			addMaxExclusiveFacet((Integer)val);
		} else if(val instanceof Long){
			addMaxExclusiveFacet((Long)val);
	    } else if(val instanceof Double){
	    	addMaxExclusiveFacet((Double)val);
	    } else if(val instanceof Float){
	    	addMaxExclusiveFacet((Float)val);
		} else if(val instanceof BigInteger){
			addMaxExclusiveFacet((BigInteger)val);
		} else if(val instanceof BigDecimal){
			addMaxExclusiveFacet((BigDecimal)val);
		} else if(val instanceof Date){
			addMaxExclusiveFacet((Date)val);
		} else if(val instanceof Calendar){
			addMaxExclusiveFacet((Calendar)val);
		}
		return this;
	}		

	public XMLFieldMetaInfoImpl addMaxExclusiveFacet(int iVal) {
		valueFacets.addFacet(new Facet.IntMaxExclusiveFacet(iVal));
		return this;
	}

	public XMLFieldMetaInfoImpl addMaxExclusiveFacet(long lVal) {
		valueFacets.addFacet(new Facet.LongMaxExclusiveFacet(lVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxExclusiveFacet(float fVal) {
		valueFacets.addFacet(new Facet.FloatMaxExclusiveFacet(fVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxExclusiveFacet(double dVal) {
		valueFacets.addFacet(new Facet.DoubleMaxExclusiveFacet(dVal));
		return this;
	}

	public XMLFieldMetaInfoImpl addMaxExclusiveFacet(BigInteger biVal) {
		valueFacets.addFacet(new Facet.BigIntegerMaxExclusiveFacet(biVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxExclusiveFacet(BigDecimal bdVal) {
		valueFacets.addFacet(new Facet.BigDecimalMaxExclusiveFacet(bdVal));
		return this;
	}
	
	public XMLFieldMetaInfoImpl addMaxExclusiveFacet(Date dateObj) {
		valueFacets.addFacet(new Facet.DateMaxExclusiveFacet(dateObj));
		return this;
	}

	public XMLFieldMetaInfoImpl addMaxExclusiveFacet(Calendar calObj) {
		valueFacets.addFacet(new Facet.ISODateMaxExclusiveFacet(calObj));
		return this;
	}
	/*****************************************************************************
	 * End Methods for different facets implementation--
	 ******************************************************************************/
	
	public void applyLexicalChecks(DataObject object, String strValue, ErrorHandler errorHandler) throws TransformException, FieldNotFoundException {
		// Each pattern facet receives the processed text as both the value and the string form. A
		// facet that throws ends the loop, and its exception is rethrown with this field's id.
		List facets = lexicalFacets.getFacets();
		for (int i = 0; i < facets.size(); i++) {
			Facet facet = (Facet) facets.get(i);
			try {
				facet.check(strValue, strValue, object, this, errorHandler);				
			} catch (TransformException te) {
				updateExceptionFieldAndThrow(object, strValue, te);
			}
		}
		
	}
	
	private boolean hasValueChecks() {
		// True when a fixed value, a facet of the XML type or a facet on this field needs
		// checking.
		return fixedValue || getXMLType().hasFacets() || valueFacets.hasFacets() ;
	}
	
	public void applyValueChecks(DataObject object, Object value, String strValue, ErrorHandler errorHandler) throws TransformException,FieldNotFoundException {
		
		// The cached flag starts as true, so the first call always gets here; the value stored now
		// decides whether later getFieldAsString and setField calls reach this method at all.
		hasValueChecks = hasValueChecks();
		// The fixed-value comparison runs before the type and facet checks.
		if (fixedValue) {
			checkFixedValue(object, value, errorHandler);
		}


		// The XML type's own checks run every time, even when this field has no facets of its own.
		getXMLType().applyChecks(value, strValue, object, this, errorHandler);

		if (valueFacets.hasFacets()) {
			List facets = valueFacets.getFacets();
			for (int i = 0; i < facets.size(); i++) {
				Facet facet = (Facet) facets.get(i);
				facet.check(value, strValue, object, this, errorHandler);
			}
		}
	}

	public String getFieldAsString(DataObject object, ErrorHandler errorHandler) throws TransformException {
		String strValue = null;
		try {
			// A null field returns null and skips every check.
			Object value = object.getField(getIndex());
			if (value == null) {
				return null;
			}
			
			// Lexical checks run on a whitespace-processed copy, but the caller gets the formatted
			// text without that processing.
			strValue = formatValue(value);				
			String processedValue = processValue(strValue);
			
			if (lexicalFacets.hasFacets()) {
				applyLexicalChecks(object, processedValue, errorHandler);
			}
			
			if (hasValueChecks) {
				applyValueChecks(object, value, strValue, errorHandler);
			}
			
			return strValue;
		} catch (TransformException te) {
			// updateExceptionFieldAndThrow always throws, so this return only satisfies the
			// compiler.
			updateExceptionFieldAndThrow(object, strValue, te);
			return null;
		}
	}
	
	@Override
	public String formatValue(Object value) {

		XMLType xmlType = getXMLType();
		return xmlType.format(value, this.getDesignerType(),getFormat()) ;
	}

	@Override
	public void setFieldAsString(DataObject object, String strValue,
			ErrorHandler errorHandler) throws TransformException {

		try {
			// Order matters: whitespace is processed first, so the patterns and the parser both
			// see the processed text; for example, with COLLAPSE the text "  12  " is checked and
			// parsed as "12".
			String processedValue = processValue(strValue);
			
			if (lexicalFacets.hasFacets()) {
				applyLexicalChecks(object, processedValue, errorHandler);
			}

			Object value = convertToXMLValue(processedValue, allowEndOfDay);
			
			// QName text is resolved against the parser's namespace context and stored in its
			// normalized string form. This requires the error handler to be an
			// XMLDataObjectParser; any other handler fails the cast.
			if(xmlType == XMLType.QName) {
				// Normalize QName
				QName qName = XMLConverter.theInstance.parseQName((String) value,
						((XMLDataObjectParser) errorHandler).getNamespaceContext());
				value = qName.toString();
			}
			// The unprocessed text is handed on so value checks can report what was actually
			// supplied.
			setField(object, value, strValue, errorHandler);
			
		} catch (TransformException te) {
			updateExceptionFieldAndThrow(object, strValue, te);
		}
	}
	
	@Override
	public void setField(DataObject object, Object value, String strValue,
			ErrorHandler errorHandler) throws TransformException {

		try {
			object.setField(getIndex(), value);
		} catch (FieldTypeMismatchException ftme) {
			throw ftme;
		}
		
		// The value is stored before it is checked, so a value that fails a check is already in
		// the object when the error is reported.
		if (hasValueChecks) {
			applyValueChecks(object, value, strValue, errorHandler);
		}
	}
	
	// Applies the whiteSpace facet (replace or collapse) to the value.
	private String processValue(String strValue) {
		String returnStr = strValue;
		// Preserve, or any number other than REPLACE and COLLAPSE, returns the input unchanged.
		if (whitespace != 0) {
			if (whitespace == COLLAPSE) {
				returnStr = WhiteSpaceProcessor.collapse(strValue);
			} else if (whitespace == REPLACE) {
				returnStr = WhiteSpaceProcessor.replace(strValue);
			}
		}
		return returnStr;
	}

	private Object convertToXMLValue(String strValue) throws TransformException {
		// Used for the default value, which is always parsed without end-of-day support.
		return convertToXMLValue(strValue,false);
	}	
	
		
	private Object convertToXMLValue(String strValue, boolean allowendofday) throws TransformException {
		DesignerType designerType = getDesignerType();
		XMLType xmlType = getXMLType();
		// Only date and time types take the end-of-day flag; every other type uses the
		// two-argument parse.
		if(xmlType.equals(XMLType.Date) || xmlType.equals(XMLType.DateTime) || xmlType.equals(XMLType.Time)){
			return xmlType.parse(strValue, designerType,allowendofday); 
		}
		else {
			return xmlType.parse(strValue, designerType);
		}
	}
	
	private Object convertToXMLValueNoStringType(String strValue) throws TransformException {
		DesignerType designerType = getDesignerType();
		XMLType xmlType = getXMLType();
		// For bounds on a string-held field, the XML type's default designer type replaces string
		// when one exists, so the bounds are parsed as typed values that can be compared.
		if (designerType == DesignerType.DESIGNER_STRING_TYPE) {
			DesignerType dType = xmlType.getDefaultDesignerType();
	        if (dType != null) {
	                designerType = dType;
	        }
		}
		return xmlType.parse(strValue, designerType);

	}

	void updateExceptionFieldAndThrow(DataObject object, String strValue,
			TransformException te) throws FieldNotFoundException,
			TransformException {
		// create a correct exception
		TransformException fve = createFieldValueException(object, strValue,
				te);
		// set the field id
		int index = getIndex();
		// Tags the exception with the object's id for this field's index and then always throws
		// it.
		fve.setFieldID( object.getFieldID(index));
		throw fve;
	}


	private TransformException createFieldValueException(DataObject object,
			String strValue, TransformException te)
			throws FieldNotFoundException {
		// Both branches return the same exception object, so it keeps its original class.
		if (te instanceof FieldValueException) {
			// constraint failed
			return (FieldValueException) te;
		}
		return te;
	}

	
	public XMLFieldMetaInfoImpl setFixedValue(boolean isFixed) {
		// Takes effect only when a default value exists, because checkFixedValue compares against
		// defaultValue.
		this.fixedValue = isFixed;
		return this;
	}
		
	public boolean isNillable() {
		return nillable;
	}

	public XMLFieldMetaInfoImpl setNillable(boolean nillable) {
		this.nillable = nillable;
		return this;
	}


	private void checkFixedValue(DataObject object, Object value,
			ErrorHandler errorHandler) throws TransformException {
		// Without a parsed default there is nothing to compare, so the check passes. A mismatch is
		// not thrown; it goes to the error handler as an XML112 error carrying the capitalized
		// field kind, the qualified name, the expected value and the actual value.
		if (defaultValue != null) {

			if (!(value.equals(defaultValue))) {
				String fieldXMLType = getXMLFieldType().getName();

				String fieldQualifiedName = object.getQualifiedName(this
						.getIndex());
				ExceptionObject e = XMLResource.createExceptionDataObject(
						"XML112", new Object[] {
								StringUtils.capitalizeFirst(fieldXMLType),
								fieldQualifiedName, defaultValue, value });
				errorHandler.onError(e, object, this);
			}
		}
	}

	public QName getQNameShared() {
		// Returns the same QName object as getQName.
		return this.getQName();
	}

	public XMLFieldType getXMLTypeShared() {
		// Returns the same value as getXMLFieldType.
		return this.getXMLFieldType();
	}
	public XMLFieldMetaInfoImpl setCDATAOption(CDATAOption val) {
		this.cdataOption = val;
		return this;
	}
	
	public CDATAOption getCDATAOption() {
		return this.cdataOption;
	}
	
	public XMLFieldMetaInfoImpl setFormat(String format){
		this.format=format;
		return this;
	}
	
	public String getFormat(){
		return this.format;
	}
	

	/**
	 * Returns all facets attached with the field in a map. Each value facet is
	 * stored under its facet name with its facet value. In addition:
	 * 
	 * whiteSpace - Integer value - 0 preserve, 1 - replace, 2 - collapse
	 * pattern - StringList - stores all the patterns
	 */
	public Map getFacetsAsMap() {
		// Each value facet is stored under its name with its value, so two facets with the same
		// name share one key.
		Map facetMap = MapFunctions.createMap();
		
		List facets = valueFacets.getFacets();
		for (Object o : facets) {
			Facet.AbstractFacet facet = (Facet.AbstractFacet) o;
			facetMap.put(facet.getName(), facet.getFacetValue());
		}
		
		StringList patternList = new StringList();
		facets = lexicalFacets.getFacets();
		for (Object o : facets) {
			// The cast relies on addPatternFacet being the only method here that adds to the
			// lexical facets.
			Facet.Pattern pattern = (Facet.Pattern) o;
			patternList.add(pattern.getValue());
		}
		
		// The "pattern" and "whiteSpace" keys are always present, holding an empty list and 0 when
		// nothing was configured.
		facetMap.put("pattern", patternList);
		facetMap.put("whiteSpace", whitespace);
		
		return facetMap;
	}
}
