/*
 * Holds a message format's ordered list of field validation rules, plus an older per-field
 * validation map, and checks those rules at design time. validate(MessageStructure, listener)
 * first rebuilds each rule's formulas and rebinds its applies-to field against the current format.
 * It then has FieldValidationsCollector walk the format's fields and expand the rules into
 * per-field clones that point back to their original rule. Each clone is checked according to its
 * rule type, and errors and warnings go to a ValidationMessageListener. The collector's results
 * are cached until the next scan and serve the applied-rule lookups. Other members create, name,
 * search, diff and list references of the rules.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.design.xml.XPathContextImpl;
import com.ixnodor.transform.design.xml.XPathDataFormatHelper;
import com.ixnodor.transform.design.xml.XPathSupport;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.regex.RegexTranslator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ValidationRules extends DesignElement implements Referencing
{
	protected static Log log = LogFactory.getLog(ValidationRules.class);

	public final static String VALIDATION_NODE_NAME = "Validation Rules";
	
	/**
	 * Property labels passed to listeners with errors, find matches and diffs, to say which part
	 * of a rule a message refers to.
	 */
	public final static String CUSTOM_CLASS = "Custom Class";
	public final static String APPLIES_TO = "Applies To";
	public final static String FORMULA = "Formula";
	public final static String XPATH = "XPATH";
	public final static String ACTION_MESSAGE = "Action Message";
	public final static String COMMENT = "Comment";
	
	/**
	 * Further property labels used by the diff code and by the reported messages to point at one
	 * part of a rule.
	 */
	public final static String VALIDATION_RULE = "Validation Rule";
	public final static String ENABLED = "Enabled";
	public final static String TYPE = "Type";
	public final static String ERROR_CODE = "Error Code";
	public final static String SEVERITY = "Severity";
	
	/**
	 * Only stored and returned by the accessors below; nothing in this class reads it while
	 * validating.
	 */
	boolean assumeInputWellFormed = false;

	public final static String	DEFAULT_NODE_NAME = "Default";
	/**
	 * THIS_OBJECT is registered in formula contexts as an alias of the message variable.
	 * ELEMENT_OBJECT is bound to the section format when a rule applies to a section field.
	 */
	public final static String THIS_OBJECT = "$this";
	public final static String ELEMENT_OBJECT = "$element";
	public final static String THAT_OBJECT = "$that";	
	
	/**
	 * Keeps the result of the last scan of the format. getAppliedFieldValidationRules,
	 * getAllAppliedValidations and indexOf read from it, so their answers reflect the rules as
	 * they were at the last validate call.
	 */
	FieldValidationsCollector fieldValidationsResolver = new FieldValidationsCollector();

	/**
	 * Property label used for errors about a facet rule's value or about its applies-to field.
	 */
	public final static String VALUE = "value";
	
	/**
	 * Creates a Validation node with the given name
	 */
	public ValidationRules(String name, DataFormat dataFormat)
	{
		super(name);
		this.dataFormat = dataFormat;
	}

	/**
	 * A MessageNormalizedFormat supplies its own namespace manager. Any other format is assumed to
	 * have a FieldsFormat parent, and a different parent makes the cast throw ClassCastException.
	 * The data format must be set first.
	 */
	public NamespaceManager getNamespaceManager()
	{
		if (dataFormat instanceof MessageNormalizedFormat) {
			MessageNormalizedFormat messageNormalizedFormat = (MessageNormalizedFormat)dataFormat;
			return messageNormalizedFormat.getXpathNamespaceManager();
		}
		else {
			FieldsFormat fieldsFormat = (FieldsFormat)dataFormat.getParent();
			return fieldsFormat.getXpathNamespaceManager();
		}
	}
	
	/**
	 * Leaves dataFormat null until setParent receives an InternalMessage or setDataFormat is
	 * called. Methods that use the format must not run before that.
	 */
	public ValidationRules()
	{
		super("");		
	}
	
	/**
	 * With an InternalMessage parent, the rules adopt that message's normalized format and replace
	 * any format given earlier. Other parents leave dataFormat unchanged.
	 */
	public void setParent(IDesignElement elm)
	{
		super.setParent(elm);
		if (elm instanceof InternalMessage) {
			InternalMessage parent = (InternalMessage)elm;
			dataFormat = 	parent.getNormalizedFormat();
		}
	}




	public String getDisplayName()
	{
		return getDisplayName(super.getName());
	}
	
	
	/**
	 * Wraps the name in brackets after the node label, for example name "Main" gives "Validation
	 * Rules [Main]".
	 */
	static String getDisplayName(String name)
	{
		String toRet = VALIDATION_NODE_NAME;
		toRet += " ["+name+"]";
		return toRet;	
	}
	public boolean isAssumeInputWellFormed()
	{
		return assumeInputWellFormed;
	}

	public void setAssumeInputWellFormed(boolean assumeInputWellFormed)
	{
		this.assumeInputWellFormed = assumeInputWellFormed;
	}


	/**
	 * Sets the formats accessible from this format.
	 * 
	 * @param accessibleFormats All formats which can be used by the objects of the format
	 */
	void setAccessibleFormats(DataFormat[] accessibleFormats)
	{
		this.accessibleFormats = accessibleFormats;
	}
	
	/**
	 * @return All formats accessible from this format template which includes all the referenced formats and
	 * similar hierarchical formats and the current format.
	 */
	DataFormat[] getAllAccessibleFormats()
	{
		// Formula building sees the rules' own format together with any formats set through
		// setAccessibleFormats. Without those, it sees the own format alone in a one-element
		// array.
		if (accessibleFormats == null)
		{
			return new DataFormat[]{dataFormat};
		}
		else
		{
			// Add self dataformat
			return (DataFormat[])ArrayUtils.addObjectAndArray(dataFormat, accessibleFormats);
		}
	}

	/**
	* @return Format associated with this
	*/
	public DataFormat getDataFormat()
	{
		return dataFormat;
	}

	public void setDataFormat(DataFormat dataFormat)
	{
		this.dataFormat = dataFormat;
	}

	/**
	 * Uses the owning message's name when one can be resolved, for example message "Order" and
	 * rule set "Main" give "Order-MainValidation". Otherwise the hash code gives a name that is
	 * unique per instance but not stable across runs.
	 */
	public String getContentName()
	{
		IDesignElement formatElm = getParent();
		String messageName = getMessageName(formatElm);
		if (messageName != null)
			return messageName +"-"+ getName() + "Validation";
		return "Validation"+hashCode();
	}
	
	/**
	 * The InternalMessageChild check comes first, so an element that is both that and an IMessage
	 * is named by its rule name. Unknown parents and null give null.
	 */
	public static String getMessageName(IDesignElement formatElm)
	{
		if(formatElm instanceof InternalMessageChild)
		{
			return ((InternalMessageChild)formatElm).getRuleName();
		}
		else if (formatElm instanceof IMessage) 
		{
			IMessage msg = (IMessage)formatElm;
			return msg.getMessageName();
		}
		else if(formatElm instanceof StandAloneMessageValidation)
		{
		return ((StandAloneMessageValidation)formatElm).getMessageName();
		}
		return null;
	}

	
	/**
	 * Looks up the older per-field map and binds the found validation back to the field on every
	 * lookup, so the caller always gets it tied to fld.
	 */
	public FieldValidation getFieldValidation(DataField fld)
	{
		FieldValidation validation = (FieldValidation)fieldValidations.get(fld);
		if (validation != null)
		{
			validation.setField(fld);
		}
		return validation;
	}

	/**
	 * A null validation removes the field's entry instead of storing null. Hashtable would reject
	 * a null value, and it also rejects a null field.
	 */
	public void setFieldValidation(DataField fld, FieldValidation validation)
	{
		if (validation == null)
		{
			fieldValidations.remove(fld);
		}
		else
		{
			fieldValidations.put(fld, validation);
		}
	}


	/**
	 * Casts the data format to MessageStructure, so calling this on a format that is not one
	 * throws ClassCastException.
	 */
	public void validate(ValidationMessageListener listener)
	{
		DataFormat dataFormat = getDataFormat(); 
		validate((MessageStructure)dataFormat, listener);		
	}
	
	/**
	 * Validate the rules and gives erros and warnings in a list.
	 * 
	 * @param messageStructure
	 * @param listener
	 */
	public void validate(MessageStructure messageStructure, ValidationMessageListener listener)
	{		
		// The scan below clones these rules, so formulas and applies-to fields are fixed on the
		// originals first.
		fixValidationRules(allValidations);
		fieldValidationsResolver.scanReferences(getDataFormat(), allValidations);
		// The checks run on the per-field clones rather than on allValidations. Errors are still
		// reported against each clone's original rule.
		List allAppliedValidations = fieldValidationsResolver.getAllAppliedValidations();
		validate(messageStructure, allAppliedValidations, listener);
		verifyAllSpecifiedValidationsUsed(allAppliedValidations, listener);
	}

	/**
	 * Validates the applies-to of each enabled rule and reports the enabled rules
	 * which were not applied to any field.
	 * @param allAppliedValidations
	 * @param listener
	 */
	void verifyAllSpecifiedValidationsUsed(List allAppliedValidations, ValidationMessageListener listener)
	{
		// Copies all rules in their original order. Each rule that is the original of an applied
		// clone is then removed, so whatever remains had nothing applied.
		Set allSpecifiedValidations = new SequencedHashSet(allValidations);
		// validate each appliesTo
		for (Iterator iterator = allValidations.iterator(); iterator.hasNext();) {
			FieldValidationRule fieldValidationRule = (FieldValidationRule) iterator.next();
			// Each enabled rule's applies-to is checked, whether or not it produced an applied
			// clone.
			if(fieldValidationRule.isEnabled())
			 fieldValidationRule.validateAppliesTo(listener);
		}
		
		for (int i=0; i<allAppliedValidations.size(); i++)
		{
			FieldValidationRule fieldValidationRule = (FieldValidationRule)allAppliedValidations.get(i);
			allSpecifiedValidations.remove(fieldValidationRule.getOriginalValidationRule());
		}
		for (Iterator iterator = allSpecifiedValidations.iterator(); iterator.hasNext();)
		{
			FieldValidationRule fieldValidationRule = (FieldValidationRule)iterator.next();
			if(fieldValidationRule.isEnabled()){
				String fieldName = fieldValidationRule.getAppliesToFieldName();
				// Any of the characters & | = * ? marks the applies-to as a pattern. A plain name
				// such as "Amount" that matched nothing is an error (DV1009); a pattern such as
				// "Amt*" only gives warning DV1110.
				if(StringUtils.indexOneOf(fieldName, "&|=*?")==-1)//checking the appliesTo name is normal name or a pattern which matches fields at runtime
				listener.validationError("DV1009", "The 'Applies To' field in the validation '"+fieldValidationRule.getName()+"' ("+fieldName+") is not found.", fieldValidationRule, null);
				else //to display warning
					listener.validationWarning("DV1110", "The rule '"+ fieldValidationRule.getName()+"' is not applicable to any of the fields in the message", fieldValidationRule, "Rule");
			}
		}
	}

	/**
	 * @param messageStructure
	 * @param allValidations
	 * @param listener
	 */
	private void validate(MessageStructure messageStructure, List allValidations, ValidationMessageListener listener)
	{
		// One context serves the whole loop. initContext resets it before each formula, so no
		// state carries over from one rule to the next.
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(dataFormat.getRootFormat(), getAllAccessibleFormats(), null);

		for(int j=0; j<allValidations.size(); j++)
		{
			FieldValidationRule rule = (FieldValidationRule)allValidations.get(j);
			
			// Undefined and disabled rules are skipped completely, including the action message
			// check at the end of the loop.
			if(rule.isUndefinedRule()||!rule.isEnabled()) continue;

			FieldValidationRule originalRule = rule.getOriginalValidationRule();

			String ruleName = rule.getName();

			if (ruleName == null || ruleName.length() == 0)
			{
				// The reported index is the 1-based position in the applied list, which can differ
				// from the rule's position in allValidations.
				listener.validationError("DV1007", "Rule name not specified for rule at index '"+(j+1)+"'", originalRule, "Name");
				continue;
			}
				
			String ruleString = rule.getValidationRule();

			String fldName = rule.getAppliesToFieldName();
			// For example, fldName "Amount" gives " for field 'Amount'", which is appended to the
			// messages below. Without a name it is empty.
			String forFieldStr = (fldName == null)?"": " for field '"+fldName+"'";
			DataField fld = rule.getAppliesTo();

			ValidationType ruleType = rule.getRuleType();
			// Only checks that a class name is present; the named class is not looked up here.
			if (ruleType == FieldValidationRule.CUSTOM_CLASS_RULE_TYPE)
			{
				if (ruleString == null || ruleString.length()==0)
				{
					listener.validationError("DV1008", "Custom class not specified for validation '"+ruleName+"'", originalRule, ValidationRules.CUSTOM_CLASS);
				}						
			}					
			else if (ruleType == ValidationType.XPATH) {
				if(fld != null) {
					XPathDataFormatHelper.getXPath(fld, getNamespaceManager());
				}
				String xpathExpr = rule.getValidationRule();

				try {
					// An empty XPath is reported as DF1200. Otherwise the expression is parsed
					// with the format's namespaces and a context of the message and applies-to
					// field, and a FormulaException is reported with the rule and field.
					if(StringUtils.isNotEmpty(xpathExpr)) {
						XPathSupport.validateXPath(xpathExpr,
								getNamespaceManager(),
								new XPathContextImpl(messageStructure, fld));
					} else {
						listener.validationError("DF1200", "XPath not specified for '"+ rule.getName()+"'", originalRule, ValidationRules.XPATH);
					}
				} catch (FormulaException e) {
					forFieldStr = (fldName == null)?"": " for field '"+fldName+"'";
					listener.validationError("DF1200", e.getMessage() +". XPath error in validation '"+rule.getName() +"'"+forFieldStr, originalRule, ValidationRules.XPATH);
				}	
			}
			else if (ruleType == FieldValidationRule.FORMULA_RULE_TYPE)
			{
				// A named applies-to without a bound field is reported as not found. The continue
				// also skips the action message check for this rule.
				if (fld == null && !StringUtils.isEmpty(fldName))
				{
					listener.validationError("DV1009", "The 'Applies To' field in the validation '"+ruleName+"' ("+fldName+") is not found.", originalRule, null);
					continue;
				}
				else
				{
					Formula formula = rule.getValidationFormula();
					fldName = (fldName == null)?"": fldName;
					// A missing or empty formula is reported as DV1010, and the rule's remaining
					// checks are skipped.
					if (formula == null || formula.isEmpty())
					{
						listener.validationError("DV1010", "Formula not specified for validation '"+ruleName+"'", originalRule, FORMULA);
						continue;
					}
					else
					{
						try
						{
							// scan for correctness
							initContext(cxt, fld, messageStructure);
							String preprocessedFormula = cxt.getPreprocessedFormula(formula.getAsString());
							// The preprocessed text is stored on the Formula object itself, and
							// the following type check runs on that text.
							formula.setPreprocessedFormula(preprocessedFormula);
							initContext(cxt, fld, messageStructure);// it is required as context is changed in getPreprocessed formula!
							
							// validate the formula for type correctness. It will check for escape sequence also.
							cxt.checkFormulaValidationType(preprocessedFormula);

							// These are the fields the formula read during the type check. Each
							// one must lie in the applies-to field's hierarchy, or in the
							// section's format when the rule applies to a section.
							DataField[] fields = cxt.getAccessedFields();
							if (fields.length > 0)
							{
								for (int i=0; i<fields.length; i++)
								{
									DataField accessedField = fields[i];
									// A section applies-to is checked against its section format
									// and reported as DV1016; any other field is checked against
									// itself and reported as DV1011.
									if (fld instanceof DataFieldSection)
									{
										DataFieldSection sec = (DataFieldSection)fld;
										if (!DataFormat.isFieldInHierarchy(sec.getSectionFormat(), accessedField))
										{
											listener.validationError("DV1016", "Validation '"+ruleName+"'"+forFieldStr
												+" accesses a field '"+accessedField.getQualifiedName()+"' which is not accessible from the specified 'applies to' field(unrelated, sibling or child) - "+formula,
												originalRule, FORMULA);
										}
									}
									else
									{
										if (!DataFormat.isFieldInHierarchy(fld, accessedField))
										{
											listener.validationError("DV1011", "Validation '"+rule.getName()+"'"+forFieldStr
												+" accesses a field '"+accessedField.getQualifiedName()+"' which is not accessible from the specified 'applies to' field(unrelated, sibling or child) - "+formula,
												originalRule, FORMULA);
										}
									}
								}
							}
						}
						catch (FormulaException e)
						{
							// Preprocessing and type errors both end here as DF1200, and the
							// accessed-field check is then skipped for this rule.
							listener.validationError("DF1200", e.getMessage() +". Formula error in validation '"+rule.getName() +"'"+forFieldStr, originalRule, FORMULA);
						}
					}
				}
			}
			else
			{//other facet validations other than formula and custom class validations
				// Every rule type other than custom class, XPath and formula is handled as a facet
				// here.
				validateFacetValidation(rule, listener);
			}
				
			// Runs for every rule that reached this point, whatever its type.
			validateActionMessage(rule, messageStructure, forFieldStr, listener);
		}
	}
	
	/**
	 * A facet rule needs a bound field whose type allows the facet. Its value is then parsed
	 * according to the facet group. Errors here are reported against the rule passed in.
	 */
	private void validateFacetValidation(FieldValidationRule	rule, ValidationMessageListener listener)
	{
		ValidationType ruleType = rule.getRuleType();
		String ruleString = rule.getValidationRule();
		String ruleName = rule.getName();
		
		DataField appliesTo = rule.getAppliesTo();
		// A rule without a bound field stops here, because the value checks below need the field's
		// type.
		if (appliesTo == null) // applies to should be a field
		{
			listener.validationError("DF1005", ruleType +" validation can only applied for fields. No field selected in validation '"+ruleName+"'", rule, VALUE);
			return;
		}
		DesignerType type = appliesTo.getType();

		if (ValidationType.isAllowedFacet(type, ruleType))
		{
		}
		else
		{
			listener.validationError("DF1005", ruleType +" validation is not applicable for fields of type "+type+". Error in validation '"+ruleName+"'", rule, VALUE);
		}
		
		// Bounds are parsed as the field's own type, while lengths and occurrence counts must
		// parse as integers. For example, MaxLength "10" passes and "ten" gives DF1005.
		if (ruleType == ValidationType.MaxInclusive ||
			ruleType == ValidationType.MaxExclusive ||
			ruleType == ValidationType.MinInclusive ||
			ruleType == ValidationType.MinExclusive)
		{
			validateValue(ruleName, rule, type, ruleString, listener);
		}
		else if (ruleType == ValidationType.Length ||
			ruleType == ValidationType.MaxLength ||
			ruleType == ValidationType.MinLength)
		{
			validateValue(ruleName, rule, DataTypeConstants.DESIGNER_INT_TYPE, ruleString, listener);
		}
		else if	(ruleType == ValidationType.MinOccurs ||
				 ruleType == ValidationType.MaxOccurs)
		{
			validateValue(ruleName, rule, DataTypeConstants.DESIGNER_INT_TYPE, ruleString, listener);					
		}
		else if	(ruleType == ValidationType.Mandatory ||
				 ruleType == ValidationType.NotAllowed ||
				 ruleType == ValidationType.BD        ||
				 ruleType == ValidationType.Guideline)
		{
			// Presence-only rule types carry no value, so any value text is reported.
			if (StringUtils.isNotEmpty(ruleString))
			{
				listener.validationError("DF1005", "For rule type '"+ruleType+"', no validation code should be provided", rule, VALUE);
			}
		}
		else if (ruleType == ValidationType.Enumeration)
		{
			// Each listed value must convert to the field's type. For example, "\"1\",\"x\"" on an
			// integer field gives one DF1005 for x.
			List enumValues = toEnumValues(ruleString);
			
			for (int i=0; i<enumValues.size(); i++)
			{
				String enumValue= (String)enumValues.get(i);
				validateValue(ruleName, rule, type, enumValue, listener);
			}
			// An empty value list is reported after the loop, in addition to any per-value errors.
			if (StringUtils.isEmpty(ruleString))
				listener.validationError("DF1005", "For rule type '"+ruleType+"', no allowed values provided", rule, VALUE);
		}
		else if (ruleType == ValidationType.Pattern)
		{
			// The rule's pattern is passed through RegexTranslator and then compiled with
			// java.util.regex. Any exception from either step is reported as DF1005 with its
			// message.
			try
			{
				String regexValue = RegexTranslator.translate(ruleString, false);
				Pattern.compile(regexValue);
			}
			catch(Exception e)
			{
				listener.validationError("DF1005", "Pattern error in validation rule  '" + ruleString + "' for field " + rule.getAppliesToFieldName() + ". Error: " + e.getMessage(), this, VALUE);
			}
		}
	}
	
	/**
	 * Splits the comma separated enumeration values and strips enclosing double quotes.
	 *  
	 * @param ruleString
	 * @return enumValues
	 */
	public static List toEnumValues(String ruleString)
	{
		 List list = ListUtil.fromCSV(ruleString);
		 for (int i = 0; i < list.size(); i++)
		{
			String value = (String)list.get(i); 
			if (value.startsWith("\"") && value.endsWith("\""))
			{
				value = value.substring(1, value.length()-1);
			}
			list.set(i, value);
		}
		return list;
	}
	
	/**
	 * Escape sequences are resolved first, and a bad escape throws IllegalValueException, reported
	 * as DF1005. Date and time types must be in their canonical format, and a failure there names
	 * that format in DF1006; other types give DF1005.
	 */
	public static void validateValue(String ruleName, Object fieldValidationRule, DesignerType type, String value, ValidationMessageListener listener)
	{
		try
		{
			value = EscapedStringLiteral.toJavaString(value);
			String parsingFormat =  DataTypeConstants.isDateOrTimeType(type)?DataTypeConstants.getCanonicalDateFormat(type):null;
			if (!isValidValue(type, value, parsingFormat))
			{
				if(parsingFormat==null)
					listener.validationError("DF1005", "The value '"+value+"' for validation '"+ruleName+"' cannot be converted to type "+type, fieldValidationRule , VALUE);
				else
					listener.validationError("DF1006", "The value '"+value+"' for validation '"+ruleName+"' cannot be converted to type "+
								type+". The value '"+value+"' is not in format '"+parsingFormat+"'.", fieldValidationRule , VALUE);
			}
		}
		catch (IllegalValueException e)
		{
			listener.validationError("DF1005", "The default value for validation '"+ruleName+"' is not valid. "+e.getMessage(), fieldValidationRule , VALUE);
		}
	}
/**
 * Test whether the value is a valid value for the type
 * 
 * @param type - supposed datatype of the value
 * @param value - string representation of the value
 * @param format - format if the type id date type
 * @return - true if it is valid value.
 */
	public static boolean isValidValue(DesignerType type, String value, String format)
	{
		return DataTypeConstants.isValidValue(type, value, format);
	}

	/**
	 * @param rule
	 * @param messageStructure
	 * @param forFieldStr
	 * @param listener
	 */
	private void validateActionMessage(FieldValidationRule rule, MessageStructure messageStructure, String forFieldStr, ValidationMessageListener listener)
	{
		FieldValidationRule originalRule = rule.getOriginalValidationRule();
		DataField fld = rule.getAppliesTo();
		String ruleName = rule.getName();
		
		try
		{
			Formula actionMessage = rule.getActionMessageFormula();
			if (actionMessage != null && !actionMessage.isEmpty())
			{
				DataFormatContext cxt = DataFormatContext.getDataFormatContext(dataFormat.getRootFormat(), getAllAccessibleFormats(), null);
				initContext(cxt, fld, messageStructure);
				
				String preprocessedActionMessage = cxt.getPreprocessedFormula(actionMessage.getAsString());
				actionMessage.setPreprocessedFormula(preprocessedActionMessage);
				// Preprocessing leaves the context changed, so it is set up again before the type
				// is taken.
				initContext(cxt, fld, messageStructure);// it is required as context is changed in getPreprocessed formula!
				Object type = cxt.getFormulaType(preprocessedActionMessage);
				try
				{
					DesignerType designerType = DataTypeConstants.toDesignerType(type);
					if (!DataTypeConstants.DESIGNER_STRING_TYPE.equals(designerType))
					{
						listener.validationError("DV1012",
							"Data type of action message is not a string in validation '" +rule.getName() +"', "+forFieldStr,
							originalRule, ValidationRules.ACTION_MESSAGE);						
					}
				}
				catch(DataTypeException e)
				{
					listener.validationError("DV1012",
						"Data type of action message is not a string in validation '" +rule.getName() +"', "+forFieldStr,
						originalRule, ValidationRules.ACTION_MESSAGE);
				}

				// Fields read by the action message are checked against the section format for a
				// section applies-to, and against the field itself otherwise. Failures are
				// reported as DV1013.
				DataField[] fields = cxt.getAccessedFields();
				for (int i=0; i<fields.length; i++)
				{
					if (fld instanceof DataFieldSection)
					{
						DataFieldSection sec = (DataFieldSection)fld;
						if (!DataFormat.isFieldInHierarchy(sec.getSectionFormat(), fields[i]))
						{
							listener.validationError("DV1013", "Validation '"+ruleName+"'"+forFieldStr
								+" accesses a field '"+fields[i].getQualifiedName()+"' which is not accessible (unrelated, sibling or child) - "+actionMessage,
								originalRule, ACTION_MESSAGE);
						}
					}
					else
					{
						if (!DataFormat.isFieldInHierarchy(fld, fields[i]))
						{
							listener.validationError("DV1013", "Validation '"+rule.getName()+"'"+forFieldStr
								+" accesses a field '"+fields[i].getQualifiedName()+"' which is not accessible (unrelated, sibling or child) - "+actionMessage,
								rule, ACTION_MESSAGE);
						}
					}
				}												
			}
		}
		catch (FormulaException e)
		{
			listener.validationError("DF1200", e.getMessage() +". Formula error in validation '"+rule.getName() +"'"+forFieldStr, originalRule, ACTION_MESSAGE);
		}
	}
	
	
	
	/**
	 * Clears the context, then registers the message variable with its $this alias. It sets the
	 * default field, binds $element for a section applies-to, and sets the parent format used for
	 * mapping. Callers run it before preprocessing and again after, since preprocessing changes
	 * the context.
	 */
	private static void initContext(DataFormatContext cxt, DataField defaultField, MessageStructure messageStructure)
	{
		cxt.reset();

		addVariableToContext(cxt, messageStructure, THIS_OBJECT, null);
		if (defaultField != null)
		{
			// default DataField
			cxt.setDefaultField(defaultField);
			// Only a section applies-to gets $element, bound to the section's own format.
			if (defaultField instanceof DataFieldSection)
			{
				DataFieldSection dataFieldSection = (DataFieldSection)defaultField;
				// There is a default object and there should be an instance variable with the same name
				DataFormat sectionFormat = dataFieldSection.getSectionFormat();
				cxt.addTemporaryVariable(ELEMENT_OBJECT, sectionFormat);
			}
		}
		else
		{
			// default is the _ whose value is field's value.
			cxt.setDefaultField(null, "_"); // to avoid error. error avoiding is for validations in structure.
		}
		
		// A section is mapped through its own format. Any other field uses its parent format,
		// which is null when there is no field.
		if (defaultField instanceof DataFieldSection)
		{
			DataFieldSection sec = (DataFieldSection)defaultField;
			cxt.setParentFormatWithMapping(sec.getSectionFormat());
		}
		else
		{
			cxt.setParentFormatWithMapping(getParentFormat(defaultField));
		}
	}

	/**
	 * For message "Order", this registers "$Order" and, when an alias is given, the alias as well.
	 * Both are bound to the message's normalized format, and a null langName defaults to "$Order".
	 */
	public static void addVariableToContext(DataFormatContext cxt, MessageStructure messageStructure, String formulaNameAlias, String langName)
	{
		String sourceName ="$"+messageStructure.getMessageName();
		NormalizedFormat sourceFormat = messageStructure.getNormalizedFormat();
		if (langName == null) langName = sourceName;
		cxt.addTemporaryVariable(sourceName, sourceFormat,langName);
		if (formulaNameAlias != null)
			cxt.addTemporaryVariable(formulaNameAlias, sourceFormat,langName);
	}

	/**
	 * Null-safe, so a rule without an applies-to field gets a null parent format.
	 */
	private static DataFormat getParentFormat(DataField defaultField)
	{
		return defaultField==null?null:defaultField.getParentFormat();
	}
	
	/**
	 * Removes all the validations specified
	 */

	public void removeAllRules()
	{
		// Both the older map and the rule list are cleared. The collector is left alone, so
		// applied lookups keep their last scan until validate runs again.
		fieldValidations.clear();
		allValidations.clear();
		validationRulesChanged();
	}

	/**
	 * Converts the old per-field validation model into validation rules
	 * of the new model.
	 */
	public void convertToNewFormat()
	{
		// Each older per-field validation is converted and then rebuilt with createValidationRule
		// against the current format. Each new rule keeps its rule text, type and field but gets a
		// new unique name.
		for (Iterator iterator = fieldValidations.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iterator.next();
			DataField key = (DataField)entry.getKey();
			FieldValidation validRule = (FieldValidation)entry.getValue();
			
			List newRules = validRule.convertToNewFormat(this);
			for (int i=0; i<newRules.size(); i++)
			{
				FieldValidationRule rule = (FieldValidationRule)newRules.get(i);
				// The name is taken after the previous rule has been appended, so consecutive
				// rules count up, for example E1, E2, E3 when the list started empty.
				FieldValidationRule newRule = createValidationRule(dataFormat, getUniqueValidationName(),
					rule.getValidationRule(), rule.getRuleType(), rule.getAppliesTo());
				allValidations.add(newRule);
			}
		}
		// The older map is emptied only after every entry has been converted.
		fieldValidations.clear();
		validationRulesChanged();
	}

	public List getFieldValidationRules(DataField fld)
	{
		return getFieldValidationRules(fld, allValidations);
	}

	/**
	 * Compares applies-to by identity. Passing null returns the rules that have no bound field.
	 */
	private static List getFieldValidationRules(DataField fld, List allValidations)
	{
		List fieldValidationList = new ArrayList();
		int count = allValidations.size();
		for (int i=0; i<count; i++)
		{
			FieldValidationRule rule = (FieldValidationRule)allValidations.get(i);
			if (rule.getAppliesTo() == fld)
			{
				fieldValidationList.add(rule);
			}
		}
		
		return fieldValidationList;
	}

	public MappingFilterOptions getFilterOptions()
	{
		return filterOptions;
	}

	public void remove(FieldValidationRule fieldValidationRule)
	{
		allValidations.remove(fieldValidationRule);
	}

	/**
	 * Used during the field scan: shouldContinue is asked for each format, and
	 * getMatchingValidations for each field visited.
	 */
	public interface ValidationMatcher
	{
		/**
		 * @param df Continue searching this data format.
		 * @return false when any match found and not required to match others
		 */
		public boolean shouldContinue(DataFormat df);

		public List getMatchingValidations(DataField fld, String qualifiedName);
	}

	/**
	 * Splits the rules once at construction into wildcard rules, which have a name but no bound
	 * field, and normal rules. A new matcher is built for each scan, so it only sees the rules as
	 * they were then.
	 */
	static class ReferenceValidationMatcher implements ValidationMatcher
	{
		private List normalizedValidations;
		private List wildcardValidations;
		private List normalValidations;

		/**
		 * Filled with every format on the parent chain of each rule's bound field, from the
		 * field's own format up to the root.
		 */
		Set originalFormatsWithValidations = new HashSet();

		ReferenceValidationMatcher(List allValidations)
		{
			getNormalizedMessageValidations(allValidations);
			prepareOriginalFormatsWithValidations();
		}

		/**
		 * Collects all formats which contain at least one field with a validation.
		 */
		private void prepareOriginalFormatsWithValidations()
		{
			originalFormatsWithValidations.clear();
			for (int i=0; i<normalizedValidations.size(); i++)
			{
				FieldValidationRule fieldValidationRule = (FieldValidationRule)normalizedValidations.get(i);
				DataField to = fieldValidationRule.getAppliesTo();
				if (to != null)
				{
					for (DataFormat parentFormat = to.getParentFormat(); parentFormat!=null; parentFormat = parentFormat.getParentFormat())
					{
						originalFormatsWithValidations.add(parentFormat);
					}
				}
			}
		}

		/**
		 * Fills the lists only on the first call and ignores the argument on later calls.
		 * normalizedValidations keeps every rule in order, and each rule also goes into exactly
		 * one of the other two lists.
		 */
		List getNormalizedMessageValidations(List allValidations)
		{			
			if(normalizedValidations == null)
			{
				normalizedValidations = new ArrayList();
				normalValidations = new ArrayList();
				wildcardValidations = new ArrayList();
				int count = allValidations.size();
				for (int i=0; i<count; i++)
				{
					FieldValidationRule rule = (FieldValidationRule)allValidations.get(i);
					DataField appliesTo = rule.getAppliesTo();
						normalizedValidations.add(rule);
						if (appliesTo == null && !StringUtils.isEmpty(rule.getAppliesToFieldName()))
						{
							wildcardValidations.add(rule);
						}
						else
						{
							normalValidations.add(rule);
						}
				}
			}
			return normalizedValidations;
		}
		
		/**
		 * Gets copies of the enabled wildcard rules matching the field, bound to that field.
		 */
		public List getMatchingValidations(DataField fld, String qualifiedName)
		{
			List fieldValidationList = new ArrayList();
			List searchIn = wildcardValidations; 
			int count = searchIn.size();
			for (int i=0; i<count; i++)
			{
				FieldValidationRule rule = (FieldValidationRule)searchIn.get(i);
				if (rule.isEnabled() && rule.getAppliesToInfo().matches(fld, qualifiedName))
				{
					rule = (FieldValidationRule)rule.clone();
					rule.setAppliesTo(fld);
					fieldValidationList.add(rule);
				}
			}
			
			return fieldValidationList;
		}

		/**
		 * The same test as getMatchingValidations, but without the enabled check and without
		 * cloning.
		 */
		public boolean isMatch(FieldValidationRule rule, DataField fld, String qualifiedName)
		{
				return rule.getAppliesToInfo().matches(fld, qualifiedName);
		}

		/**
		 * Always continues, so the scan visits every format.
		 */
		public boolean shouldContinue(DataFormat src)
		{
			return true;
		}

		/**
		 * Gets the validation rules which are bound to a field or have no applies-to name.
		 * @return
		 */
		public List getNormalValidations()
		{
			return normalValidations;
		}
	}

	/**
	 * A scan starts with the normal rules, adds wildcard matches as FieldScanner reports each
	 * field, and ends by flattening them. appliedValidations groups clones by field in insertion
	 * order, so the flat list follows the order in which each field was first seen.
	 */
	static class FieldValidationsCollector extends FieldScanner implements FieldScanner.FieldListener
	{
		final Map appliedValidations = new SequencedHashMap();
		List allAppliedValidations;
		ReferenceValidationMatcher validationMatcher;

		/**
		 * Also drops the cached flat list, so the next getAllAppliedValidations rebuilds it.
		 */
		protected void init()
		{
			super.init();
			allAppliedValidations = null;
		}

		public void scanReferences(DataFormat df, List allValidations)
		{
			// The cache and map are cleared before anything is added, so clones from an earlier
			// scan never mix with this one.
			this.allAppliedValidations = null;
			appliedValidations.clear();
			validationMatcher = new ReferenceValidationMatcher(allValidations);
			List normalValidations = validationMatcher.getNormalValidations();
			addAllAppliedValidations(normalValidations);
			super.scanReferences(df, this);
			// Builds and caches the flat list now, which also assigns every clone its index.
			getAllAppliedValidations();
		}

		/**
		 * This is not suitable when getAllAppliedValidations() is not called after
		 * validations changed
		 * @param fld
		 * @return
		 */
		List getAppliedValidations(DataField fld)
		{
			// Returns the map's own list, so later additions for the field show through. Fields
			// without rules get the immutable empty list.
			List list = (List)appliedValidations.get(fld);
			if (list == null) list = Collections.EMPTY_LIST;
			return list;
		}

		/**
		 * This is not suitable when getAllAppliedValidations() is not called after
		 * validations changed
		 * @param rule
		 * @return
		 */
		List getAppliedValidations(FieldValidationRule rule)
		{
			// Collects the clones whose original is this exact rule. The result is empty until a
			// flat list has been built.
			List toRet = new ArrayList();

			if (allAppliedValidations != null)
			{
				for (int i=0; i<allAppliedValidations.size(); i++)
				{
					FieldValidationRule fieldValidationRule = (FieldValidationRule)allAppliedValidations.get(i);
					if (fieldValidationRule.getOriginalValidationRule() == rule)
						toRet.add(fieldValidationRule);
				}
				return toRet;
			}
			return toRet;
		}

		/**
		 * The qualified name is computed once and passed to the matcher for every rule it tests
		 * against this field.
		 */
		public void onField(DataField fld)
		{
			String qualifiedName = fld.getQualifiedName();
			addAppliedValidation(fld, validationMatcher.getMatchingValidations(fld, qualifiedName));
		}
		
		public boolean shouldContinue(DataFormat df)
		{
			return validationMatcher.shouldContinue(df);
		}
		
		/**
		 * Each field gets its own clone, which records the rule it came from and the field it
		 * applies to. Clones for one field share a list created on first use.
		 */
		void addAppliedValidation(DataField fld, FieldValidationRule rule)
		{
			FieldValidationRule fldRule = (FieldValidationRule)rule.clone();
			fldRule.setOriginalValidationRule(rule);
			fldRule.setAppliesTo(fld);
			List appliedValidationList = (List)appliedValidations.get(fld);
			if (appliedValidationList == null)
			{
				appliedValidationList = new ArrayList();
				appliedValidations.put(fld, appliedValidationList);
			}
			appliedValidationList.add(fldRule);
		}

		/**
		 * Flattens the per-field lists once and caches the result. Each clone's index is its
		 * position in that list: with two rules on field A and one on B, they get 0, 1 and 2.
		 * Clones added to the map after flattening do not appear until the cache is cleared.
		 */
		public List getAllAppliedValidations()
		{
			if (allAppliedValidations == null)
			{
				allAppliedValidations = new ArrayList();
				for (Iterator iterator = appliedValidations.entrySet().iterator(); iterator.hasNext();)
				{
					Map.Entry entry = (Map.Entry)iterator.next();
					List rules = (List)entry.getValue();
					for (int i=0; i<rules.size(); i++)
					{
						FieldValidationRule fieldValidationRule = (FieldValidationRule)rules.get(i);
						fieldValidationRule.setIndex(allAppliedValidations.size());
						
						allAppliedValidations.add(fieldValidationRule);
					}
					
				}
			}
			return allAppliedValidations;
		}

		void addAppliedValidation(DataField fld, List rules)
		{
			for (int i=0; i<rules.size(); i++)
			{
				FieldValidationRule rule = (FieldValidationRule)rules.get(i);				
				addAppliedValidation(fld, rule);
			}
		}

		/**
		 * Each rule is applied to its own applies-to field, which may be null.
		 */
		public void addAllAppliedValidations(List ruleList) 
		{
			for (int i=0; i<ruleList.size(); i++)
			{
				FieldValidationRule fieldValidationRule = (FieldValidationRule)ruleList.get(i);				
				addAppliedValidation(fieldValidationRule.getAppliesTo(), fieldValidationRule);
			}
		}
	}
	
	/**
	 * A field in a reference format is mapped by position to the referenced format. For example,
	 * the field at index 3 maps to field 3 there. Other fields and null are returned unchanged.
	 */
	DataField getReferredField(DataField fld)
	{
		if (fld != null)
		{
			DataFormat parentFormat = fld.getParentFormat();
			if (parentFormat.isReference())
				{
					DataFormat referenceFormat = parentFormat.getReferenceFormat();
					DataField refField = referenceFormat.getField(parentFormat.getFieldIndex(fld));
					return refField;
				}		
		}
		return fld;
	}

	/**
	 * Reflects the last scan; rules changed since then are not included.
	 */
	public List getAppliedFieldValidationRules(DataField fld)
	{
		return fieldValidationsResolver.getAppliedValidations(fld);
	}

	/**
	 * This is not suitable when getAllAppliedValidations() is not called after
	 * validations changed
	 * @param rule
	 * @return
	 */
	public List getAppliedFieldValidationRules(FieldValidationRule rule)
	{
		return fieldValidationsResolver.getAppliedValidations(rule);
	}

	public List getAllAppliedValidations()
	{
		return fieldValidationsResolver.getAllAppliedValidations();
	}

	/**
	 * @param fld
	 * @param fieldValidationList - type is FieldValidationRule
	 */
	public void setFieldValidationRules(DataField fld, List fieldValidationList)
	{
		// Works as a set difference using equals. Rules new to the field are appended at the end
		// of allValidations, rules no longer listed are removed, and the order of the given list
		// is not applied.
		List existingList = getFieldValidationRules(fld);
		int count = fieldValidationList.size();
		for (int i=0; i<count; i++)
		{
			FieldValidationRule rule = (FieldValidationRule)fieldValidationList.get(i);
			if (!existingList.contains(rule))
			{
				allValidations.add(rule);
			}
		}

		count = existingList.size();
		for (int i=0; i<count; i++)
		{
			FieldValidationRule rule = (FieldValidationRule)existingList.get(i);
			if (!fieldValidationList.contains(rule))
			{
				allValidations.remove(rule);
			}
		}
		
		validationRulesChanged();
	}

	/**
	 * This method gets all validation rules.
	 * @return
	 */
	public List getAllValidationRules()
	{
		// Returns the live list, so changes made by the caller change these rules directly.
		return allValidations;
	}

	/**
	 * @param newAllValidations
	 */
	public void setAllValidationRules(List newAllValidations)
	{
		// replace this over the existing one.
		this.allValidations = newAllValidations;
	}
	
	/**
	 * An index outside 0 to size-1 appends the rule. The index actually used is returned.
	 */
	public int addValidationRule(int index, FieldValidationRule rule)
	{
		if (index < 0 || index >= allValidations.size())
			index = allValidations.size();
		allValidations.add(index, rule);
		return index;
	}
	
	public int addValidationRules(int index, List rules)
	{
		// The rules are inserted one after another from the index, for example index 2 with [X, Y]
		// puts X at 2 and Y at 3. An out-of-range index appends them.
		if (index < 0 || index >= allValidations.size()) index = allValidations.size();
		for (int i=0; i<rules.size(); i++)
		{
			FieldValidationRule rule = (FieldValidationRule)rules.get(i);
			allValidations.add(index+i, rule);
		}
		validationRulesChanged();
		return index;
	}
	
	
	
	public void addValidationRule(FieldValidationRule rule)
	{
		allValidations.add(rule);
		validationRulesChanged();
	}

	/**
	 * Called whenever validation rules are added or removed; currently does nothing.
	 */
	private void validationRulesChanged()
	{
	}

	/**
	 * Return set of project elements referenced by this object. The objects are referenced by name.
	 */
	public String[] getPlatformReferences()
	{
		// Collects the class names of custom class rules that are not blank, without trimming, in
		// list order. Duplicates are kept.
		ArrayList refs = new ArrayList();
		for (Iterator it = allValidations.iterator(); it.hasNext(); )
		{
			FieldValidationRule rule = (FieldValidationRule)it.next();
			if (rule.getRuleType() == FieldValidationRule.CUSTOM_CLASS_RULE_TYPE)
			{
				String custom = rule.getValidationRule();
				if (custom != null && custom.trim().length() > 0)
					refs.add(custom);
			}
		}
		return (String[])refs.toArray(new String[refs.size()]);
	}

	/**
	 * Finds the validation rules of 'this' with the given name.
	 * @param name
	 * @return
	 */
	public List findValidations(String name)
	{
		// Exact, case-sensitive comparison. Every rule with the name is returned, since names are
		// not forced to be unique.
		List list = new ArrayList();
		for (Iterator it = allValidations.iterator(); it.hasNext(); )
		{
			FieldValidationRule rule = (FieldValidationRule)it.next();
			if (rule.getName().equals(name))
				list.add(rule);
		}
		return list;
	}

	public FieldValidationRule getUndefinedRule()
	{
		// The first rule named "Undefined", if any.
		List rules = findValidations("Undefined");
		if(rules.size() > 0)
			return (FieldValidationRule)rules.get(0);
		else
			return null;
	}

	/**
	 * This method finds the index of a numeric character and returns it.
	 * If there is no numeric character in a string, it returns -1.
	 * @param text  Name of a validation
	 * @return <int> i Integer if numeric exists, else -1.
	 */
	static int getNumericIndex(String text)
	{
		// Finds the first ASCII digit anywhere, for example "Rule12" gives 4 and "R1x2" gives 1.
		for(int i = 0; i < text.length(); i++)
			if(text.charAt(i) >= '0' && text.charAt(i) <= '9')
				return i;
		return -1;
	}
	
	/**
	 * This method returns the last rule from allValidations
	 * excluding the undefined rule. 
	 * @return
	 */
	private FieldValidationRule getLastRule()
	{
		// Searches from the end and skips the undefined rule, so new names follow the last real
		// rule.
		for(int i = allValidations.size() - 1; i >= 0; i--)
		{
			FieldValidationRule rule = (FieldValidationRule)allValidations.get(i);
			if(!rule.isUndefinedRule())
				return rule;
		}
		return null;
	}
	
	/**
	 * This method gets the unique name for a new validation rule.
	 * The name of the last rule is split into its prefix and its number
	 * starting at the first digit; the first unused name made of that prefix
	 * and a following number is returned. Defaults to prefix "E" and number 1.
	 * 
	 * @return
	 */
	public String getUniqueValidationName()
	{
		// Starts from prefix E and number 1 when there is no last rule, or when its name has no
		// digit.
		String prefix = "E";
		int start = 1;
		FieldValidationRule lastRule = getLastRule();
		if (lastRule != null)
		{
			String name = lastRule.getName();
			int nIndex = getNumericIndex(name);
			if(nIndex != -1)
			{
				try
	            {
				// The prefix is set before parsing, so a failed parse keeps it. For example, last
				// rule "R1a" gives prefix "R" and start 1, while "CHK07" gives "CHK" and start 8,
				// which drops the leading zero.
				prefix = name.substring(0, nIndex);
				String numberStr = name.substring(nIndex);
	            start = Integer.parseInt(numberStr) + 1;
	            }
				catch (NumberFormatException e) {
                    // ignore
                }
			}
		}
		return getUniqueValidationName(prefix, start);
	}

	/**
	 * Tries prefix+i for increasing i until no rule has that name. Each try scans the whole list.
	 */
	private String getUniqueValidationName(String prefix, int start)
	{
		List list;
		int i = start;
		while(true)
		{			
			String name = prefix + i;
			list = findValidations(name);
			if(list.size() == 0)
				return name;
			i++;
		}
	}
	
	/**
	 * @param rootFormat 
	 * @param name
	 * @param ruleStr
	 * @param ruleType
	 * @return
	 */
	public FieldValidationRule createValidationRule(DataFormat rootFormat, String name, String ruleStr, ValidationType ruleType)
	{
		return createValidationRule(rootFormat, name, ruleStr, ruleType, null);
	}

	public FieldValidationRule createValidationRule(String name, String ruleStr, ValidationType ruleType)
	{
		return createValidationRule(getDataFormat(), name, ruleStr, ruleType, null);
	}

	/**
	 * @param rootFormat 
	 * @param name
	 * @param ruleStr
	 * @param ruleType
	 * @param fld
	 * @return
	 */
	public FieldValidationRule createValidationRule(DataFormat rootFormat, String name, String ruleStr, ValidationType ruleType, DataField fld)
	{
		// Formula and XPath text is wrapped in a Formula and the type is set explicitly. Custom
		// class and facet rules each use their own constructor. fld may be null for a rule without
		// a bound field.
		FieldValidationRule rule;
		if(isFormulaOrXPath(ruleType))
		{
			Formula ruleReplacement = toFormula(ruleStr);
			rule = new FieldValidationRule(rootFormat, name, ruleReplacement, fld);
			rule.setRuleType(ruleType);
		}
		else if(ruleType == FieldValidationRule.CUSTOM_CLASS_RULE_TYPE)
		{
			rule = new FieldValidationRule(rootFormat, name, ruleStr, fld);
		}
		else
			rule = new FieldValidationRule(rootFormat, name, ruleType, ruleStr, fld);
		return rule;
	}
	
	private boolean isFormulaOrXPath(ValidationType ruleType) 
	{
		if(ruleType != FieldValidationRule.FORMULA_RULE_TYPE && 
				ruleType != ValidationType.XPATH) {
			return false;
		}
		return true;
	}

	public FieldValidationRule createValidationRule(String name, String ruleStr, ValidationType ruleType, DataField fld)
	{
		return createValidationRule(getDataFormat(), name, ruleStr, ruleType, fld);	
	}

	/**
	 * @param ruleStr -  Applicable only for formulae
	 * @return
	 */
	private Formula toFormula(String ruleStr)
	{
		// The formula is always built against this object's own format, whatever format the caller
		// passed to createValidationRule.
		Formula formula = new Formula(ruleStr, new AccessibleDataFormats(dataFormat));
		return formula;
	}

	/**
	 * Make sure to invoke after rule type is set.
	 * @param rule
	 * @param ruleStr - base string
	 */
	public void setValidationRule(FieldValidationRule rule, String ruleStr)
	{
		// Branches on the rule's current type, which is why the type must be set before this is
		// called.
		if(isFormulaOrXPath(rule.getRuleType()))
		{
			Formula ruleReplacement = toFormula(ruleStr);
			rule.setValidationFormula(ruleReplacement);
		}
		else if (rule.getRuleType()==ValidationType.CUSTOM_CLASS)
			rule.setValidationClass(ruleStr);
		else
		rule.setValidationString(ruleStr);

	}

	/**
	 * @param rule
	 * @param actionStr - base string
	 */
	public void setActionMessage(FieldValidationRule rule, String actionStr)
	{
		// A null string clears the action message, because a null formula is stored.
		Formula formula = null;
		if(actionStr!=null)
		formula = new Formula(actionStr, new AccessibleDataFormats(dataFormat));
		rule.setActionMessage(formula);
	}

	
	/**
	 * @param rule
	 * @param ruleType
	 */
	public void setRuleType(FieldValidationRule rule, ValidationType ruleType)
	{
		// The rule's current text is converted to the form the new type expects before the type is
		// changed.
		String validationRuleStr = rule.getValidationRule();
		if (ruleType == FieldValidationRule.FORMULA_RULE_TYPE)
		{
			Formula ruleReplacement = toFormula(validationRuleStr);
			rule.setValidationFormula(ruleReplacement);
		}
		else if (ruleType == FieldValidationRule.CUSTOM_CLASS_RULE_TYPE)
		{
			rule.setValidationClass(validationRuleStr);
		}
		else
		{
			rule.setValidationString(validationRuleStr);
		}
		rule.setRuleType(ruleType);
	}

	public boolean getDependencies(IDesignElement elm, DataField fld, List dependencies)
	{
		// Returns true only when this call added at least one entry to the shared list.
		int oldSize = dependencies.size();
		for (int j=0; j<allValidations.size(); j++)
		{
			FieldValidationRule rule = (FieldValidationRule)allValidations.get(j);
			DataField appliesTo = rule.getAppliesTo();
			// A rule bound to fld is reported once as an applies-to use, and its formula is then
			// not checked. The action message is checked in every case.
			if (appliesTo == fld)
			{
				dependencies.add(new FindMessage(elm, fld.getQualifiedName(), null, rule, APPLIES_TO));
			}
			else
			{
				Formula formula = rule.getValidationFormula();
				if (formula != null && formula.uses(fld))
				{
					dependencies.add(new FindMessage(elm, formula.getAsString(), null, rule, VALIDATION_RULE));
				}					
			}
			
			Formula actionFormula = rule.getActionMessageFormula();
			if (actionFormula != null && actionFormula.uses(fld))
			{
				dependencies.add(new FindMessage(elm, actionFormula.getAsString(), null, rule, ACTION_MESSAGE));
			}
		}
		if (dependencies.size()>oldSize)
			return true;
		return false;		
	}

	public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
	{
		// Rules whose field the helper ignores are skipped. The rule text and action message, the
		// name, and the comment are each searched only when their option is on.
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		for (int j=0; j<allValidations.size(); j++)
		{
			FieldValidationRule rule = (FieldValidationRule)allValidations.get(j);
			DataField fld = rule.getAppliesTo();
			if(!designElementFindHelper.shouldIgnore(fld))
			{
				String formula = rule.getValidationRule();
				if(designElementFindHelper.isShouldSearchFormula())
				{				
					if (designElementFindHelper.isMatch(formula))
					{
						listener.matchFound(formula, rule, VALIDATION_RULE);
					}
					if (designElementFindHelper.isMatch(rule.getActionMessage()))
					{
						listener.matchFound(rule.getActionMessage(), rule, ACTION_MESSAGE);
					}
				}			
				if(designElementFindHelper.isShouldSearchName())
				{
					if (designElementFindHelper.isMatch(rule.getName()))
					{
						listener.matchFound(rule.getName(), rule, "Name");
					}
				}
				if(designElementFindHelper.isShouldSearchComment())
				{
					if (designElementFindHelper.isMatch(rule.getComment()))
					{
						listener.matchFound(rule.getComment().toString(), rule, COMMENT);
					}
				}
			}
		}
	}

	/**
	 * rules are added directly without copying.
	 * @param moreRules
	 */
	public void addAllInternal(ValidationRules moreRules)
	{
		// The same rule objects end up in both rule sets. They are also added to the collector
		// under their own applies-to fields, without a new scan.
		List ruleList = moreRules.allValidations;
		allValidations.addAll(ruleList);
		if (fieldValidationsResolver != null)
		{
			fieldValidationsResolver.addAllAppliedValidations(ruleList);
		}
	}

	public void removeAll(ValidationRules moreRules)
	{
		// Removes by equals every rule that the other set holds.
		allValidations.removeAll(moreRules.allValidations);
	}

	public int getCount()
	{
		return allValidations.size();
	}

	/**
	 * Returns the stored index of the rule if set; otherwise searches the applied
	 * validations for rules not contained in the rule list.
	 * @param toFind
	 * @return
	 */
	public int indexOf(FieldValidationRule toFind)
	{
		// A clone from the flattened applied list carries the index it was given there.
		if (toFind.getIndex() != -1) return toFind.getIndex();
		int index = indexOf(allValidations, toFind);
		if (index == -1)
		{
			List appliedValidations = fieldValidationsResolver.getAllAppliedValidations();
			return indexOf(appliedValidations, toFind);
		}
		else
		{
			return -1;
		}
	}

	/**
	 * @param allValidations
	 * @param toFind
	 * @return
	 */
	private static int indexOf(List allValidations, FieldValidationRule toFind)
	{
		// Compares by identity, so an equal but distinct rule is not found.
		for (int j=0; j<allValidations.size(); j++)
		{
			FieldValidationRule rule = (FieldValidationRule)allValidations.get(j);
			if (rule == toFind)
				return j;
		}
		return -1;
	}


	/**
	 * Scores rule pairs for ListMatcher. Fields correspond when the listener maps the first rule's
	 * field to the identical second field. The scores are 0 for the same name with corresponding
	 * or both-null fields, 2 or 3 for the same name on other fields, 0 or 10 for different names
	 * on the same field, and -1 otherwise.
	 */
	static class ValidationComparator extends AbstractElementComparator {
		ValidationRules valRules1;
		ValidationRules valRules2;
		private DiffMessageListener listener;


		public ValidationComparator(DiffMessageListener listener, ValidationRules valRules1, ValidationRules valRules2) {
			super();
			this.listener = listener;
			this.valRules1 = valRules1;
			this.valRules2 = valRules2;
		}

		public int getSimilarityIndex(Object obj1, Object obj2) {
			FieldValidationRule val1 = (FieldValidationRule)obj1;
			FieldValidationRule val2 = (FieldValidationRule)obj2;
			DataField fld1 = val1.getAppliesTo();
			DataField fld2 = val2.getAppliesTo();
			if(val1.getName().equals(val2.getName())) { // Same names
				if(fld1 == null && fld2 == null) // both are null
					return 0;
				if(listener.getMatchingLocation(fld1) == fld2) { // same fields
					return 0;
				}
				// Same name but different fields. For example, "E1" on Amount and "E1" on Total,
				// both with text "value > 0", score 2; different texts score 3.
				if(val1.getValidationRule() == null ? val2.getValidationRule() == null : val1.getValidationRule().equals(val2.getValidationRule())) {
					return 2;
				}
				return 3;
			}
			if(listener.getMatchingLocation(fld1) == fld2) {
				// A different name on the same field scores 0 when the rule text is equal, and 10
				// when it differs.
				if(val1.getValidationRule() == null ? val2.getValidationRule() == null : val1.getValidationRule().equals(val2.getValidationRule())) {
					return 0;
				}
				return 10;
			}
			return -1;
		}

		public void applyMatch(ObjectMatch match) {
			FieldValidationRule val1 = (FieldValidationRule)match.getElement1();
			FieldValidationRule val2 = (FieldValidationRule)match.getElement2();
			
			// Rule locations are linked first, so later diffs can map between the two sides.
			listener.matchLocations(val1, val2);

			// When a rule exists on one side only, the whole rule is reported as one difference.
			if ( val1 == null || val2 ==  null )
			{
				listener.diffFound(listener.getDiffType(val1, val2), val1, val2, val1, val2, ValidationRules.VALIDATION_RULE);
			}
			else
			{
				DataField fld1 = val1.getAppliesTo();
				DataField fld2 = val2.getAppliesTo();

				DiffHelper.diffString(val1.getName(), val2.getName(), val1, val2, "Name", listener, false);
				DiffHelper.diffString(val1.getRuleTypeString(), val2.getRuleTypeString(), val1, val2, ValidationRules.TYPE, listener, false);
				DiffHelper.diffString(val1.getErrorCode(), val2.getErrorCode(), val1, val2, ValidationRules.ERROR_CODE, listener, false);
				DiffHelper.diffObject(val1.getSeverity(), val2.getSeverity(), val1, val2, ValidationRules.SEVERITY, listener, false);
				DiffHelper.diffString(val1.getValidationRule(), val2.getValidationRule(), val1, val2, ValidationRules.VALIDATION_RULE, listener, false);
				DiffHelper.diffString(val1.getActionMessage(), val2.getActionMessage(), val1, val2, ValidationRules.ACTION_MESSAGE, listener, false);
				DiffHelper.diffBoolean(val1.isEnabled(), val2.isEnabled(), val1, val2, ValidationRules.ENABLED, listener);
				DiffHelper.diffObject(val1.getComment(), val2.getComment(), val1, val2, COMMENT, listener, false);
				DiffHelper.diffObject(fld1, fld2, val1, val2, APPLIES_TO, listener, false);
			}

		}
	}

	/**
	 * @see com.ixnodor.transform.design.IDesignElement#diff(com.ixnodor.transform.design.IDesignElement, com.ixnodor.transform.design.DiffMessageListener)
	 */
	public void diff(IDesignElement with, DiffMessageListener listener) {
		ValidationRules other = (ValidationRules)with;
		// The matcher works on copies, so neither rule set's own list is touched.
		List vals1 = new ArrayList(allValidations);
		List vals2 = new ArrayList(other.allValidations);
 		new ListMatcher(new ValidationComparator(listener, this, other)).match(vals1, vals2);
	}
	
	
	/**
	 * Rebinds rules whose applies-to field is not in the current format
	 * to the field with the same qualified name in the current format.
	 */
	public void fixValidationRules0()
	{
		// Does the same field rebinding as fixValidationRules, but leaves formulas and action
		// messages as they are.
		for (int j=0; j<allValidations.size(); j++)
		{
			FieldValidationRule rule = (FieldValidationRule)allValidations.get(j);
			DataField fld = rule.getAppliesTo();
			{				
				if (fld != null && !isValidField(fld))
				{
					DataField matchedField = getValidField(fld.getQualifiedName(true));
					if (matchedField != null)
						rule.setAppliesTo(matchedField);
				}
			}
		}
	}

	/**
	 * Rebuilds the formulas and action messages of the given rules against this format
	 * and rebinds applies-to fields which are not in the current format.
	 * @param allValidations
	 */
	public void fixValidationRules(List allValidations)
	{
		// Each formula rule and each non-null action message is rebuilt from its text against this
		// format. A bound field outside the format is replaced by the field with the same
		// qualified name; if there is none, the old binding stays.
		for (int j=0; j<allValidations.size(); j++)
		{
			FieldValidationRule rule = (FieldValidationRule)allValidations.get(j);

			if (rule.isFormulaValidation())
			{
				rule.setValidationFormula(toFormula(rule.getValidationRule()));
			}

			String actionMessage = rule.getActionMessage();
			if(actionMessage!=null)
			{
				rule.setActionMessage(toFormula(actionMessage));
			}

			DataField fld = rule.getAppliesTo();
			{				
				if (fld != null && !isValidField(fld))
				{
					DataField matchedField = getValidField(fld.getQualifiedName(true));
					if (matchedField != null)
						rule.setAppliesTo(matchedField);
				}
			}
		}
	}

	private DataField getValidField(String qualifiedName)
	{		
		// The qualified name comes from getQualifiedName(true) on the old field, and the same flag
		// is passed here.
		return getDataFormat().getQualifiedField(qualifiedName, true);
	}

	private boolean isValidField(DataField fld)
	{
		return(getDataFormat().contains(fld, true));
	}

	public String getStringFromLocation(Object location)
	{
		if (location instanceof FieldValidationRule)
		{
			return ((FieldValidationRule)location).getLocationName();
		}
		return super.getStringFromLocation(location);
	}

	public Object getLocationFromString(String text)
	{
		// Resolves a location name to the first rule with that name, or null.
		List list = findValidations(text);
		if(list.size()>0)
			return list.get(0);
		return null;
	}

	public ElementContent getLocationContent(Object location)
	{
		// A string location is first resolved to a rule by name. Locations that are not rules go
		// to the base class.
		if (location instanceof String) location = getLocationFromString((String)location);
		if (location instanceof FieldValidationRule)
		{
			String rule = ((FieldValidationRule)location).getValidationRule();
			return new ElementContent(rule);
		}
		return super.getLocationContent(location);
	}

	/**
	 * The older per-field validations, keyed by field and read only by getFieldValidation,
	 * setFieldValidation and convertToNewFormat.
	 */
	private Hashtable fieldValidations = new Hashtable();
	/**
	 * The rules in user order. Most operations here use this list, and validate expands it into
	 * per-field clones.
	 */
	private List allValidations = new ArrayList();
	DataFormat dataFormat;
	private DataFormat[] accessibleFormats; // this is provided for better expression building.
	private static final long serialVersionUID = -8087809532704645764L;	
	MappingFilterOptions filterOptions = new MappingFilterOptions();
	
}
