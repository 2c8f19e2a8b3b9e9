/*
 * Converts a set of field validation rules to and from XML. Writing walks the rules held by a
 * ValidationRules object and emits one fieldvalidation element per rule. Each element holds the
 * rule name, the field name, a comment, the rule text under a tag chosen by rule type, severity,
 * cascade, error code, an action message, and an enabled flag only when the rule is disabled.
 * Reading picks one of two layouts. In the newer layout each fieldvalidation entry becomes a
 * FieldValidationRule made through the rules object and added to it. In the older layout each
 * entry becomes a per-field, type-specific validation object, and convertToNewFormat is called
 * once at the end. read and updateValidationRules clear existing rules before reading, while
 * importValidationRules parses a Reader and adds to what is already there.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.BooleanFieldValidation;
import com.ixnodor.transform.design.CharFieldValidation;
import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DateFieldValidation;
import com.ixnodor.transform.design.DoubleFieldValidation;
import com.ixnodor.transform.design.FieldValidation;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.FloatFieldValidation;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IntFieldValidation;
import com.ixnodor.transform.design.LongFieldValidation;
import com.ixnodor.transform.design.SectionFieldValidation;
import com.ixnodor.transform.design.StringFieldValidation;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationSeverity;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

import java.io.Reader;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
* This class saves/loads the ValidationRules object to/from it's XML representation.
*
*/
public class ValidationRulesXML extends DesignElementXML
{

	//Data field Validation
	public static final String FIELD_VALIDATION_TAG  = "fieldvalidation";
	/**
	 * Qualified name of the field a rule applies to; it is resolved against the rules object's
	 * data format on read.
	 */
	public static final String FIELD_NAME_TAG        = "fieldname";
	/**
	 * Holds a rule's own name inside each entry; readValidationRules also looks for this tag under
	 * the parent to choose between the two reading layouts.
	 */
	public static final String RULE_NAME_TAG         = "name";
	public static final String FORMULA_TAG           = "formula";
    public static final String XPATH_TAG             = "xpath";
	/**
	 * In the newer layout this tag carries custom class rule text and is checked first when
	 * picking the rule type. In the older layout it holds a custom validation class name.
	 */
	public static final String CLASS_TAG             = "class";
	/**
	 * Generic rule element for any rule type not written under the formula, xpath or class tags;
	 * its type attribute names the ValidationType.
	 */
	public static final String RULE_TAG 			 = "rule";
	/**
	 * Older layout only: parsed as an int and used as the maximum length of a string field.
	 */
	public static final String LENGTH_TAG            = "length";
	public static final String VALID_SET_TAG         = "validset";
	/**
	 * Older layout only; like highrange, it is parsed according to the field's type (int, long,
	 * float, double or date).
	 */
	public static final String LOW_RANGE_TAG         = "lowrange";
	public static final String HIGH_RANGE_TAG        = "highrange";
	public static final String ACTION_MESSAGE_TAG    = "actionmessage";
	/**
	 * Written for every rule; on read it is applied only when the tag is present.
	 */
	public static final String ERROR_CODE 			 = "error-code";
    /**
     * Written only for disabled rules; a missing tag reads back as enabled.
     */
    private static final String ENABLED_TAG         = "enabled"; 
    public static final String SEVERITY_TAG          = "severity";
    /**
     * Always written; a missing tag reads back as true.
     */
    public static final String CASCADE_TAG           = "cascade";    

    /**
     * Root element name, the same literal that writeNode emits and read checks for.
     */
    @Override
    public String getRootTag()
    {
    	return "validationrules";
    }
    
	/**
	 * Wraps the rules in a validationrules element whose name attribute is the rules name and
	 * whose type attribute is the simple class name "ValidationRules". The entries are written by
	 * writeValidationRules, so an empty rule list gives an element with no entries.
	 */
	@Override
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException
	{
  	  	StringBuffer toRet = new StringBuffer();
  	  	ValidationRules fldValRules = (ValidationRules)elm;


		toRet.append(startTagWithAttr("validationrules", "name", fldValRules.getName(), "type", ValidationRules.class.getSimpleName()));
		writeValidationRules(fldValRules, toRet, cxt);
		toRet.append(endTag("validationrules"));
		return toRet;
  }

    /**
     * Checks the root tag, sets the name, then replaces all existing rules with those in the
     * element.
     */
    @Override
    public void read(IDesignElement designElement, Element nd,
            SerializationContext cxt) throws SerialException
    {
    	Element parent = nd;
    	checkRootTag(parent, "validationrules", cxt);
                    
        String name = parent.getAttribute("name");
        // DOM getAttribute returns an empty string for a missing attribute, so both a missing and
        // a blank name become "Default".
        if (StringUtils.isEmpty(name))
        {
        	name = "Default";
        }

        ValidationRules fldValRules = (ValidationRules)designElement;
        fldValRules.setName(name);
        
		updateValidationRules(fldValRules, parent, cxt);
                
    }
    
    /**
     * This replaces the data format field validation rules with the ones read
     * from the specified element. The existing rules are removed first.
     * 
     * 
     * @param valRules
     * @param parent
     * @param cxt
     * @throws SerialException
     */
    public void updateValidationRules(ValidationRules valRules, Element parent, SerializationContext cxt) throws SerialException
    {
    	// Passes removeExisting as true, so earlier rules are discarded before the element is
    	// read.
    	readValidationRules(valRules, parent, cxt, true);
    }

	/**
	 * Parses the reader into a DOM and reads from its document element without checking the root
	 * tag and without clearing existing rules, so imported rules are added to the current ones.
	 * The result is true when the older layout was read, or when the newer layout found at least
	 * one fieldvalidation entry. Parser failures propagate as Exception.
	 */
	public boolean importValidationRules(ValidationRules valRules, Reader reader, SerializationContext cxt) throws Exception
	{
		Document doc = createDocumentFromReader(reader);
		Element elm = doc.getDocumentElement();
    	boolean found = readValidationRules(valRules, elm, cxt, false);
        
        return found;
	}

	/**
	 * Reads the specified ValidationRules object from the element
	 * @param valRules
	 * @param parent
	 * @return true for success
	 * @throws SerialException
	 */
	public boolean readValidationRules(ValidationRules valRules, Element parent, SerializationContext cxt, boolean removeExisting) throws SerialException
	{
		// Clearing happens before the layout check, so it applies to both readers.
		if (removeExisting)
		{
			valRules.removeAllRules();			
		}

		// Any name element found under parent selects the newer reader. When there are none, the
		// older reader runs and the method reports true even if it found no entries.
		NodeList ruleNameList =  getChildElementsByTagName(parent, RULE_NAME_TAG);
		
		if (ruleNameList == null || ruleNameList.getLength() == 0)
		{
	        // This is old version
			readValidationRulesOld(valRules, parent);
			return true;			
		}

		return readValidationRules(valRules, parent, cxt);
	}
	
	/**
	 * Returns true only when at least one fieldvalidation element exists, and false when the list
	 * is null or empty. Entries are read in document order.
	 */
	private boolean readValidationRules(ValidationRules validationRules, Element parent, SerializationContext cxt) throws SerialException
	{
		validationRules.getDataFormat();
        NodeList fieldValidationsList = getChildElementsByTagName(parent, FIELD_VALIDATION_TAG);
        if (fieldValidationsList != null)
        {
            for (int i=0; i<fieldValidationsList.getLength(); i++)
            {
                Element fldValidationRuleElm = (Element)fieldValidationsList.item(i);
                readValidationRule(validationRules, fldValidationRuleElm);
            }
            return fieldValidationsList.getLength() > 0;
        }
        else
        {
            return false;
        }
	}

    /**
     * Rebuilds one FieldValidationRule from an entry and adds it to the rules object. Field names
     * are resolved through the data format, and a name that cannot be resolved still yields a rule
     * that keeps the raw name.
     */
    private void readValidationRule(ValidationRules validationRules, Element fldValidationRuleElm) throws SerialException
    {
		DataFormat df = validationRules.getDataFormat();

		String ruleName = getNormalizedSingleChildElementValue(fldValidationRuleElm, RULE_NAME_TAG);
		String fldName = getNormalizedSingleChildElementValue(fldValidationRuleElm, FIELD_NAME_TAG);
		CommentInfo comment = CommentXML.readComment(this, fldValidationRuleElm);
		
		// The rule type starts as custom class and is replaced by the first tag found, in the
		// order class, formula, xpath, then the generic rule element. For example, an entry with
		// both formula and xpath children is read as a formula rule. The class text is normalized,
		// while formula and xpath text is read as is, so their whitespace is kept.
		ValidationType ruleType = FieldValidationRule.CUSTOM_CLASS_RULE_TYPE;
		String ruleString = getNormalizedSingleChildElementValue(fldValidationRuleElm, CLASS_TAG);
		if (ruleString == null)
		{
			ruleString = getSingleChildElementValue(fldValidationRuleElm, FORMULA_TAG);
			if (ruleString != null)
			{
				ruleType = FieldValidationRule.FORMULA_RULE_TYPE;
			}
		}
		
        if (ruleString == null)
        {
            ruleString = getSingleChildElementValue(fldValidationRuleElm, XPATH_TAG);
            if (ruleString != null)
            {
                ruleType = ValidationType.XPATH;
            }
        }
        
        // Reached only when none of the three named tags is present. ValidationType.valueOf needs
        // the exact constant name in the type attribute; any other text throws
        // IllegalArgumentException rather than SerialException.
        if (ruleString == null)
		{
			Element ruleElm = getSingleChildElement(fldValidationRuleElm, RULE_TAG);
	        String ruleTypeStr = ruleElm.getAttribute("type");
	        ruleType = ValidationType.valueOf(ruleTypeStr);
	        ruleString = getElementText(ruleElm);
		}
		
		// Both flags default to true when their tags are absent, which matches the writer omitting
		// enabled for enabled rules.
		boolean enabled = getSingleChildElementBooleanValue(fldValidationRuleElm, ENABLED_TAG, true);     

		boolean cascaded = getSingleChildElementBooleanValue(fldValidationRuleElm, CASCADE_TAG, true);
		
		// When present, the severity text goes to ValidationSeverity.valueOf further down. When
		// absent, the rule keeps whatever severity it was created with.
		String severityStr = getNormalizedSingleChildElementValue(fldValidationRuleElm, SEVERITY_TAG);

		String errorCode = getNormalizedSingleChildElementValue(fldValidationRuleElm, ERROR_CODE);
        
		// fld stays null for a missing or empty field name, and also when the lookup fails.
		DataField fld = null;
		if (fldName != null && fldName.length() > 0)
		{
			fld = df.getQualifiedField(fldName, true);
			if (fld == null)
			{
				// A name containing any of the characters & | = * ? is treated as a pattern, so a
				// failed lookup is not logged for it. For example, "Order*" stays silent, while
				// "Order.Id" with no match logs an error. In both cases the rule is still created
				// with a null field.
				if (StringUtils.indexOneOf(fldName, "&|=*?") == -1)
				{
					// Field name is not in the wildcard format
					log.error("Unable to locate field '" + fldName + "'");
				}
			}
		}
		// The raw field name is stored next to the resolved field so that the writer can fall back
		// to it when no field is bound.
		FieldValidationRule validationRule = validationRules.createValidationRule(df, ruleName, ruleString, ruleType, fld);
		validationRule.setComment(comment);
		validationRule.setAppliesToFieldName(fldName);
		validationRule.setEnabled(enabled);
		validationRule.setCascade(cascaded);
		if (severityStr != null)
		{
			validationRule.setSeverity(ValidationSeverity.valueOf(severityStr));
		}
		if (errorCode != null)
		{
			validationRule.setErrorCode(errorCode);
		}
	
		// The action message is read without normalization and passed on even when null; it is set
		// through the rules object rather than on the rule directly.
		String actionMessage = getSingleChildElementValue(fldValidationRuleElm, ACTION_MESSAGE_TAG);
		validationRules.setActionMessage(validationRule, actionMessage);

		validationRules.addValidationRule(validationRule);
    }
    
	
	/**
	 * Dispatches each entry separately, so a single document may mix newer and older entries.
	 * convertToNewFormat runs once, after every entry has been loaded.
	 */
	private void readValidationRulesOld(ValidationRules valRules, Element parent) throws SerialException
	{
		valRules.getDataFormat();
		// Load field validations
        NodeList fieldValidationsList = getChildElementsByTagName(parent, FIELD_VALIDATION_TAG);
        if (fieldValidationsList != null)
        {
            for (int i=0; i<fieldValidationsList.getLength(); i++)
            {
                Element fldValidationRule = (Element)fieldValidationsList.item(i);
                // An entry with its own rule name, as the writer puts it, is of the newer layout.
                if (getChildElementsByTagName(fldValidationRule, RULE_NAME_TAG).getLength() > 0)
                    readValidationRule(valRules, fldValidationRule);
                else
                    readValidationRuleOld(valRules, fldValidationRule);
		    }
		}

		valRules.convertToNewFormat();
	}

	@SuppressWarnings("unchecked")
	private void readValidationRuleOld(ValidationRules valRules, Element fldValidationRule) throws SerialException
	{
		DataFormat dataformat = valRules.getDataFormat();

        String fldName = getNormalizedSingleChildElementValue(fldValidationRule, FIELD_NAME_TAG);
        String customCls = getNormalizedSingleChildElementValue(fldValidationRule, CLASS_TAG);
        String formula = getSingleChildElementValue(fldValidationRule, FORMULA_TAG);
        String length = getNormalizedSingleChildElementValue(fldValidationRule, LENGTH_TAG);
        String validSet = getSingleChildElementValue(fldValidationRule, VALID_SET_TAG);
        String lowRange = getNormalizedSingleChildElementValue(fldValidationRule, LOW_RANGE_TAG);
        String highRange = getNormalizedSingleChildElementValue(fldValidationRule, HIGH_RANGE_TAG);
        
		DataField field = dataformat.getQualifiedField(fldName);
        if (field != null)
        {
            if (field.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE))
            {
				StringFieldValidation fldValidation = new StringFieldValidation(field);
                // A non-numeric length stops the whole load with a SerialException that names the
                // field.
                if (length != null)
                {
					try
					{
						fldValidation.setMaxLength(Integer.parseInt(length));
					}
					catch (NumberFormatException nfe)
					{
						throw new SerialException(
						  "Import Error: Invalid length for field " +
													  field.getQualifiedName(), nfe);
					}
                }

                if (validSet != null)
                {
					// tokenizeSet splits the set text into string tokens, which are copied into a
					// String array in the same order.
					List validsetVec = FieldValidation.tokenizeSet(validSet);
					String [] validset = new String[validsetVec.size()];
                    for (int j=0; j<validsetVec.size(); j++)
                    	validset[j] = (String)validsetVec.get(j);
                    
                    fldValidation.setValidSet(validset);
                }

                setFormulaAndCustClass(fldValidation, formula, customCls);
                valRules.setFieldValidation(field, fldValidation);
            }
            else if (field.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE))
            {
				IntFieldValidation fldValidation = new IntFieldValidation(field);

                // An absent bound stays Integer.MIN_VALUE. For example, lowrange 5 with no
                // highrange calls setRange(5, Integer.MIN_VALUE).
                int low = Integer.MIN_VALUE;
                int high = Integer.MIN_VALUE;

                if (lowRange != null)
                {
                    try
	                {
                    	low = Integer.parseInt(lowRange);
	                }
	                catch (NumberFormatException nfe)
	                {
	                	throw new SerialException(
	                		"Import Error: Invalid low range value for field " +
	                												  field.getQualifiedName(), nfe);
	                }
                }

                if (highRange != null)
                {
                    try
	                {
	                    high = Integer.parseInt(highRange);
	                }
	                catch (NumberFormatException nfe)
                    {
                    	throw new SerialException(
                    		  "Import Error: Invalid high range value for field " +
															  field.getQualifiedName(), nfe);
                    }
                }

                // setRange is called even when neither bound was given, in which case both
                // arguments are Integer.MIN_VALUE.
                fldValidation.setRange(low, high);

                if (validSet != null)
                {
					// Every token must parse as an int; a single bad token stops the whole load
					// with a SerialException.
					List validsetVec = FieldValidation.tokenizeSet(validSet);
					int [] validset = new int[validsetVec.size()];
                    try
					{
						for (int j=0; j<validsetVec.size(); j++)
					    	validset[j] = 
					    		Integer.parseInt((String)validsetVec.get(j));
					}
					catch (NumberFormatException nfe)
				    {
				    	throw new SerialException(
				    		"Import Error: Invalid value(s) in validset for field " +
																			  field.getQualifiedName(), nfe);
				    }
                    
                    fldValidation.setValidSet(validset);
                }
                
                setFormulaAndCustClass(fldValidation, formula, customCls);
                valRules.setFieldValidation(field, fldValidation);
            }
            else if (field.getType().equals(DataTypeConstants.DESIGNER_LONG_TYPE))
            {
				LongFieldValidation fldValidation = new LongFieldValidation(field);

                // Absent bounds stay Long.MIN_VALUE, in the same way as the int branch.
                long low = Long.MIN_VALUE;
                long high = Long.MIN_VALUE;

                if (lowRange != null)
                {
                    try
	                {
                    	low = Long.parseLong(lowRange);
	                }
	                catch (NumberFormatException nfe)
	                {
	                	throw new SerialException(
	                		"Import Error: Invalid low range value for field " +
	                												  field.getQualifiedName(), nfe);
	                }
                }
                
                if (highRange != null)
                {
                    try
	                {
	                    high = Long.parseLong(highRange);
	                }
	                catch (NumberFormatException nfe)
                    {
                    	throw new SerialException(
                    		  "Import Error: Invalid high range value for field " +
                    		  										  field.getQualifiedName(), nfe);
                    }
                }

                fldValidation.setRange(low, high);

                if (validSet != null)
                {
					List validsetVec = FieldValidation.tokenizeSet(validSet);
					long [] validset = new long[validsetVec.size()];
                    try
					{
						for (int j=0; j<validsetVec.size(); j++)
					    	validset[j] = 
					    		Long.parseLong((String)validsetVec.get(j));
					}
					catch (NumberFormatException nfe)
				    {
				    	throw new SerialException(
				    		"Import Error: Invalid value(s) in validset for field " +
																			  field.getQualifiedName(), nfe);
				    }
                    
                    fldValidation.setValidSet(validset);
                }
                
                setFormulaAndCustClass(fldValidation, formula, customCls);
                valRules.setFieldValidation(field, fldValidation);
            }
            else if (field.getType().equals(DataTypeConstants.DESIGNER_FLOAT_TYPE))
            {
				FloatFieldValidation fldValidation = new FloatFieldValidation(field);

                // Float.MIN_VALUE is the smallest positive float, not the most negative one, so an
                // absent bound is passed to setRange as that small positive value.
                float low = Float.MIN_VALUE;
                float high = Float.MIN_VALUE;

                if (lowRange != null)
                {
                    try
	                {
                    	low = Float.parseFloat(lowRange);
	                }
	                catch (NumberFormatException nfe)
	                {
	                	throw new SerialException(
	                		"Import Error: Invalid low range value for field " +
	                												  field.getQualifiedName(), nfe);
	                }
                }
                
                if (highRange != null)
                {
                    try
	                {
	                    high = Float.parseFloat(highRange);
	                }
	                catch (NumberFormatException nfe)
                    {
                    	throw new SerialException(
                    		  "Import Error: Invalid high range value for field " +
                    		  										  field.getQualifiedName(), nfe);
                    }
                }

                fldValidation.setRange(low, high);

                if (validSet != null)
                {
					List validsetVec = FieldValidation.tokenizeSet(validSet);
					float [] validset = new float[validsetVec.size()];
                    try
					{
						for (int j=0; j<validsetVec.size(); j++)
					    	validset[j] = 
					    		Float.parseFloat((String)validsetVec.get(j));
					}
					catch (NumberFormatException nfe)
				    {
				    	throw new SerialException(
				    		"Import Error: Invalid value(s) in validset for field " +
																			  field.getQualifiedName(), nfe);
				    }
                    
                    fldValidation.setValidSet(validset);
                }
                
                setFormulaAndCustClass(fldValidation, formula, customCls);
                valRules.setFieldValidation(field, fldValidation);
            }
            else if (field.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE))
            {
				DoubleFieldValidation fldValidation = new DoubleFieldValidation(field);

                // Double.MIN_VALUE is likewise the smallest positive double, and it is what an
                // absent bound is passed as.
                double low = Double.MIN_VALUE;
                double high = Double.MIN_VALUE;

                if (lowRange != null)
                {
                    try
	                {
                    	low = Double.parseDouble(lowRange);
	                }
	                catch (NumberFormatException nfe)
	                {
	                	throw new SerialException(
	                		"Import Error: Invalid low range value for field " +
	                												  field.getQualifiedName(), nfe);
	                }
                }
                
                if (highRange != null)
                {
                    try
	                {
	                    high = Double.parseDouble(highRange);
	                }
	                catch (NumberFormatException nfe)
                    {
                    	throw new SerialException(
                    		  "Import Error: Invalid high range value for field " +
                    		  										  field.getQualifiedName(), nfe);
                    }
                }

                fldValidation.setRange(low, high);

                if (validSet != null)
                {
					List validsetVec = FieldValidation.tokenizeSet(validSet);
					double [] validset = new double[validsetVec.size()];
                    try
					{
						for (int j=0; j<validsetVec.size(); j++)
					    	validset[j] = 
					    		Double.parseDouble((String)validsetVec.get(j));
					}
					catch (NumberFormatException nfe)
				    {
				    	throw new SerialException(
				    		"Import Error: Invalid value(s) in validset for field " +
																			  field.getQualifiedName(), nfe);
				    }
                    
                    fldValidation.setValidSet(validset);
                }
                
                setFormulaAndCustClass(fldValidation, formula, customCls);
                valRules.setFieldValidation(field, fldValidation);
            }
            else if (DataTypeConstants.isDateOrTimeType(field.getType()))
            {
				// Date bounds stay null when absent. Values are parsed with the designer date
				// format taken from the field's format string.
				DateFieldValidation fldValidation = new DateFieldValidation(field);

                Date low = null;
                Date high = null;

                if (lowRange != null)
                {
                    try
	                {
                    	low = DataTypeConstants.parseDate(lowRange, 
                    		DataTypeConstants.getDesignerDateFormat(field.getFormat()));
	                }
	                catch (ParseException pe)
	                {
	                	// This message includes the bad value and the expected format; the
	                	// ParseException text is added to the message rather than attached as the
	                	// cause.
	                	throw new SerialException(
	                		"Import Error: Invalid low range date value '" + lowRange + "'" +
	                		" for field " + field.getQualifiedName() +
	                		". Not in format " + field.getFormat() +
	                		". " + pe.getMessage() );
	                }
                }
                
                if (highRange != null)
                {
                    try
	                {
	                    high = DataTypeConstants.parseDate(highRange, 
	                    	DataTypeConstants.getDesignerDateFormat(field.getFormat()));
	                }
	                catch (ParseException pe)
                    {
                    	throw new SerialException(
                    		  "Import Error: Invalid high range date value '" + highRange + "'" + 
                    		  		" for field " + field.getQualifiedName() +
			            			". Not in format " + field.getFormat() +
			            			". " + pe.getMessage());
                    }
                }

                fldValidation.setRange(low, high);

                if (validSet != null)
                {
					List validsetVec = FieldValidation.tokenizeSet(validSet);
					Date [] validset = new Date[validsetVec.size()];
                    try
					{
						// Each date in the set is parsed with the field's format; the first one
						// that fails ends the load.
						for (int j=0; j<validsetVec.size(); j++)
					    	validset[j] = 
					    		DataTypeConstants.parseDate((String)validsetVec.get(j), 
					    			DataTypeConstants.getDesignerDateFormat(field.getFormat()));
					}
					catch (ParseException nfe)
				    {
				    	throw new SerialException(
				    		"Import Error: Invalid date(s) in validset for field " +
				    		                  				      field.getQualifiedName() +
			            					". Not in format " + field.getFormat() +
			            					". " + nfe.getMessage() );
				    }
                    
                    fldValidation.setValidSet(validset);
                }
                
                setFormulaAndCustClass(fldValidation, formula, customCls);
                valRules.setFieldValidation(field, fldValidation);
            }
            else if (field.getType().equals(DataTypeConstants.DESIGNER_CHAR_TYPE))
            {
				// Each token gives only its first character, so a token "ab" becomes 'a'; an empty
				// token would throw from charAt.
				CharFieldValidation fldValidation = new CharFieldValidation(field);

                if (validSet != null)
                {
					List validsetVec = FieldValidation.tokenizeSet(validSet);
					char [] validset = new char[validsetVec.size()];
                    for (int j=0; j<validsetVec.size(); j++)
                    	validset[j] = ((String)validsetVec.get(j)).charAt(0);
                    
                    fldValidation.setValidSet(validset);
                }

                setFormulaAndCustClass(fldValidation, formula, customCls);
                valRules.setFieldValidation(field, fldValidation);
            }
            else if (field.getType().equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE))
            {
				// Boolean fields take only a formula and a custom class; range, length and set
				// values are ignored.
				BooleanFieldValidation fldValidation = new BooleanFieldValidation(field);

                setFormulaAndCustClass(fldValidation, formula, customCls);
                valRules.setFieldValidation(field, fldValidation);
            }
            else if (field instanceof DataFieldSection)
            {
            	SectionFieldValidation fldValidation = 
            		new SectionFieldValidation(field);

				setFormulaAndCustClass(fldValidation, formula, customCls);
				valRules.setFieldValidation(field, fldValidation);
            }
        }
    	
	}
    
    /**
     * Sets either value only when it is non-null, so both can be set together and a missing one
     * leaves the validation unchanged.
     */
    void setFormulaAndCustClass(FieldValidation fldValidation, String formula, String customCls)
    {
        if (formula != null)
           fldValidation.setFormula(formula);
        if (customCls != null)
           fldValidation.setCustomValidationClass(customCls);
    }

    public void writeValidationRules(ValidationRules valRules, StringBuffer toRet, SerializationContext cxt)
    {
        // A null rules object writes nothing at all.
        if (valRules == null)
    		return;

		writeValidationRules0(valRules, toRet, cxt);
    }
    

    /**
     * Writes the rules in the order getAllValidationRules returns them.
     */
    private void writeValidationRules0(ValidationRules validationRules, StringBuffer toRet,
    		SerializationContext cxt)
    {
    	List allRules = validationRules.getAllValidationRules();
    
        FieldValidationRule validationRule;
    	for (Iterator it = allRules.iterator(); it.hasNext();)
    	{
    		validationRule = (FieldValidationRule)it.next();
    		writeValidationRule(validationRule, toRet, cxt);
    	}
	}   
    
    /**
     * Wraps the given rules in a datavalidationrules element that has no name attribute, unlike
     * writeNode. importValidationRules reads from the document element without checking its tag.
     */
    public StringBuffer exportValidationRules(List allRules, SerializationContext cxt)
    {
    	StringBuffer toRet = new StringBuffer();
    	
    	toRet.append(startTag("datavalidationrules"));
    	
		writeValidationRules(allRules, toRet, cxt);

    	toRet.append(endTag("datavalidationrules"));

    	return toRet;
    }

    /**
     * Each list element is cast to FieldValidationRule, so any other element type throws
     * ClassCastException.
     */
    public void writeValidationRules(List allRules, StringBuffer toRet,
    		SerializationContext cxt)
    {
    	
        FieldValidationRule validationRule;
    	for (Iterator it = allRules.iterator(); it.hasNext();)
    	{
    		validationRule = (FieldValidationRule)it.next();
    		writeValidationRule(validationRule, toRet, cxt);
    	}
    }   
    
    /**
     * Writes one fieldvalidation entry. Its tags mirror those that readValidationRule looks for,
     * so a rule written here can be read back by that method.
     */
    private void writeValidationRule(FieldValidationRule validationRule, StringBuffer toRet,
    		SerializationContext cxt)
    {
    	toRet.append(startTag(FIELD_VALIDATION_TAG));
    	
    	toRet.append(tagValue(RULE_NAME_TAG, validationRule.getName()));
    	
    	// A bound field's qualified name takes precedence over the stored name, and a stored name
    	// that is blank after trimming is written as null.
    	String fieldName = validationRule.getAppliesToFieldName();
    	DataField fld = validationRule.getAppliesTo();
    	if (fld != null)
    	{
    		fieldName = fld.getQualifiedName();
    	}
    	else if (fieldName != null)
    	{
    		if (fieldName.trim().length() == 0)
    		{
    			fieldName = null;
    		}
    	}
    		
    	toRet.append(tagValue(FIELD_NAME_TAG, fieldName));
    	CommentXML.writeComment(this, validationRule.getComment(), toRet);
    	
    	// A null rule text is written as an empty string, so the type tag is always present and
    	// the reader does not fall through to the generic rule element.
    	String ruleString = validationRule.getValidationRule();
    	if (ruleString == null)
    	{
    		ruleString = "";
    	}
    	// Formula, xpath and custom class rules go into CDATA under their own tags. Any other type
    	// uses the rule element, with the type name in an attribute.
    	ValidationType ruleType = validationRule.getRuleType();
    	if (ruleType == FieldValidationRule.FORMULA_RULE_TYPE)
    	{
    		toRet.append(tagCDATAValue(FORMULA_TAG, ruleString));
    	}
    	else if (ruleType == ValidationType.XPATH)
        {
            toRet.append(tagCDATAValue(XPATH_TAG, ruleString));
        }
    	else if (ruleType == ValidationType.CUSTOM_CLASS)
    	{
    		toRet.append(tagCDATAValue(CLASS_TAG, ruleString));
    	}
    	else
    	{
    		toRet.append(tagValueWithAttrib(RULE_TAG, ruleString, "type", ruleType.getName()));
    	}

    	// Only a disabled rule writes this tag, since the reader treats a missing tag as enabled.
    	if (!validationRule.isEnabled())
    	{
    	    toRet.append(tagValue(ENABLED_TAG, false));
            
    	}
    	
		toRet.append(tagValue(SEVERITY_TAG, validationRule.getSeverity().toString()));

		toRet.append(tagValue(CASCADE_TAG, validationRule.isCascade()));
		
		toRet.append(tagValue(ERROR_CODE, validationRule.getErrorCode()));
		
		String actionMessage = validationRule.getActionMessage();
    	// An empty or null action message writes no tag here, and the reader then passes null to
    	// setActionMessage.
    	toRet.append(tagCDATAValueIgnoreEmpty(ACTION_MESSAGE_TAG, actionMessage));
    	
    	toRet.append(endTag(FIELD_VALIDATION_TAG));
    }
}
