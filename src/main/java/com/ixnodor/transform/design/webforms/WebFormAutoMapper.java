/*
 * Builds and keeps in step the web-form UI model of a message from its data format. importFrom
 * stores the message and settings in fields. For an internal message with back-tracing enabled, it
 * also stores a message mapping. importFrom0 then walks the source format recursively and creates
 * or updates a UI section or field for each source entry, in source order. It then deletes UI
 * fields and sections that no longer have a source. New fields get a label from the settings
 * patterns and a renderer from setRendererForField, which uses getChoiceSet; both may use the
 * field on the other side of a one-to-one mapping rule.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.html.CSSStyle;
import com.ixnodor.transform.design.html.CSSText;
import com.ixnodor.transform.design.html.HTMLStyleManager;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Class for helping to build the default rendering options for a
 * given message. Most of the settings are based on default properties,
 * which may not be a best fit for the web-form.
 * 
 * Synchronization with the original message is simple:
 * 'Added' fields are added to the UIDataField using a simple algorithm.
 * 'Deleted' fields are removed from the UIDataField.
 * Existing fields keep their customization; only their type and
 * nullable/optional/default settings are updated.
 *  
 */
public class WebFormAutoMapper
{
    protected static Log log = LogFactory.getLog(WebFormAutoMapper.class);
    public static final int DEFAULT_DATE_TYPE_WIDTH = 8;
    public static final int DEFAULT_INT_TYPE_WIDTH = 8;
    public static final int DEFAULT_LONG_TYPE_WIDTH = 14;
    public static final int DEFAULT_DOUBLE_TYPE_WIDTH = 12;
    public static final int DEFAULT_FLOAT_TYPE_WIDTH = 8;
    /**
     * Maximum lengths below this limit, that is up to 100, render as a single-line text field; 101
     * and above render as a text area.
     */
    public static final int MAX_TEXT_FIELD_LIMIT = 101;
    /**
     * Text fields never get a width above this, even when the maximum length allows more; e.g. a
     * maximum length of 80 gives width 50.
     */
    public static final int MAX_TEXT_FIELD_WIDTH = 50;
    /**
     * Text areas are always this many columns wide and get one row per this many characters of
     * maximum length, capped at TEXT_AREA_ROW_HEIGHT rows.
     */
    public static final int TEXT_AREA_ROW_WIDTH = 70;
    public static final int TEXT_AREA_ROW_HEIGHT = 15;
    /**
     * Validation formulas starting with this prefix are parsed by getValues as an In list of
     * allowed values.
     */
    public static final String FORMULA_START_STRING = "In";
    public static final String DATE_LINK = "javascript:newWindow(\"${FormName}\", \"${FieldName}\", \"${Format}\")";
    
    /**
     * Display text for the blank choice entry; it also replaces any source label that reads like a
     * 'select a value' prompt.
     */
    private static final String DEFAULT_EMPTY_COMBO_VALUE="";
    
    /**
     * These fields are set by importFrom and read by the label and choice helpers, so importFrom
     * must run before those helpers are used.
     */
    private IMessage message;
    private WebFormGenerationSettings webFormGenerationSettings;
	/**
	 * When set, labels and choices come from the counterpart field of one-to-one rules in this
	 * mapping.
	 */
	private MessageMapping mapping;
    
	public WebFormAutoMapper()
	{
	}
	

	/**
	 * Import a fresh set of default values from the DataFormat.
	 * Currently there is not much interaction between the existing/default 
	 * values and the new values in the UIDataField.
	 * 
	 * @param destination UIDataField where the UI configuration settings needs to be stored/updated.
	 * @param df DataFormat from which the configuration settings needs to be derived.
	 */
	public void importFrom(UIDataFormat destination, DataFormat df, IMessage message)
	{
	    // Delegates with a freshly constructed settings object; whether back-tracing happens then
	    // depends on that object's defaults.
	    importFrom(destination, df, message, new WebFormGenerationSettings());
	}

	public void importFrom(UIDataFormat destination, DataFormat df, IMessage message,
	    WebFormGenerationSettings webFormGenerationSettings)
	{
	    this.message = message;
	    this.webFormGenerationSettings = webFormGenerationSettings;
		// Back-tracing is attempted only for internal messages and only when the settings ask for
		// it.
		if (message instanceof InternalMessage && webFormGenerationSettings.isBackTraceWithMapping())
		{
			mapping = findMapping(message);
		}
	    importFrom0(destination, df, message);
	}
	
	/**
	 * Scans the cartridge's mappings for one with this message as destination and falls back to
	 * one with it as source. A destination match always wins, because it overwrites an earlier
	 * source match; a source match is taken only while nothing has been chosen yet. If two or more
	 * mappings target this message, the choice is ambiguous and null is returned. E.g. two
	 * destination mappings give destMappingCount 2, so no back-tracing happens.
	 */
	private MessageMapping findMapping(IMessage message) {
		
		MessageMapping mapping=null;
		IDesignElement m = (IDesignElement)message;
		Cartridge cart = (Cartridge)m.getAncestorElement(Cartridge.class);
		List messageMappings = cart.getMessageMappings();
		int destMappingCount=0;
		for (int i = 0; i < messageMappings.size(); i++) {
			MessageMapping messageMapping = (MessageMapping) messageMappings.get(i);
			// Identity comparison is used, so only the same message instance matches.
			if (messageMapping.getDestinationMessage() == message)
			{
				mapping=messageMapping;
				destMappingCount = destMappingCount + 1;
			}
			
			if (messageMapping.getSourceMessage() == message && mapping == null)
			{
				mapping=messageMapping;
			}
		}

		if (destMappingCount > 1)
		{
			return null;
		}
		return mapping;
	}

	/**
	 * Returns the counterpart of fld across the mapping. When this message is the destination,
	 * that is the source field of the rule targeting fld; otherwise it is the destination field of
	 * the single rule reading from fld. Null comes back when there is no mapping, when the rule is
	 * not one-to-one, or, on the source side, when fld feeds zero or several rules.
	 */
	DataField getBackTracedField(DataField fld)
    {
		DataField newField=null;
		
		if (mapping != null)
		{
			BaseMappingRules mappingRules = mapping.getMappingRules();
			if (mapping.getDestinationMessage() == message)
			{
				MappingRule mappingRule = mappingRules.getMappingRule(fld);
				if (mappingRule instanceof OneToOneMappingRule) {
					newField = ((OneToOneMappingRule)mappingRule).getSourceField();
					return newField;
				}
			}
			else
			{
				List list = mappingRules.getMappingRulesFromSource(fld);
				if (list.size() == 1)
				{
					MappingRule mappingRule;
					mappingRule = (MappingRule)list.get(0);
					if (mappingRule instanceof OneToOneMappingRule){
						newField = ((OneToOneMappingRule)mappingRule).getDestinationField();
						return newField;
					}
				}
			}
		}
	    return null;
    }


	/**
	 * Merges df into destination in source order. addIndex holds the position of the last matched
	 * or created entry, so a new entry goes right after its predecessor; starting at -1 puts a
	 * leading new entry at index 0. Each kept entry is recorded in approvedFields, which the
	 * trailing loop uses to drop UI entries that no longer have a source.
	 */
	private void importFrom0(DataFormat destination, DataFormat df, IMessage message)
	{
	    Set approvedFields = new HashSet();
	    int addIndex=-1;
		for (int i=0;i<df.getFieldCount();i++)
		{
			DataField fld = df.getField(i);
            if (fld instanceof DataFieldSection)
            {
                DataFieldSection sec = (DataFieldSection)fld;
                // Sections are matched by name; an existing section keeps its header settings, and
                // only its occurrence bounds are refreshed.
                UIDataSection uiDataSection = (UIDataSection)destination.getSection(sec.getName());
                if (uiDataSection == null)
                {
                    uiDataSection = new UIDataSection(sec.getName());
                    uiDataSection.setShowSectionHeader(true);
                    uiDataSection.setSectionHeaderLabel(getDisplayLabel(sec));
                    destination.addSection(uiDataSection, addIndex+1);
                }
                uiDataSection.setMinOccurs(sec.getMinOccurs());
                uiDataSection.setMaxOccurs(sec.getMaxOccurs());
                
				// Re-read the index because a matched section may sit anywhere in the destination;
				// the next new entry is placed after it.
				addIndex = destination.getFieldIndex(uiDataSection);
				
				approvedFields.add(uiDataSection);
				UIDataFormat srcFormat = (UIDataFormat)uiDataSection.getSectionFormat();
				// Recurse with the section's own UI format; entries inside the section with no
				// source are removed by the recursive call, not at this level.
				importFrom0(srcFormat, sec.getSectionFormat(), message);
            }
            else
            {
                // Existing fields keep their renderer and label; only their type and their
                // nullable, optional and default settings are overwritten from the source.
                UIDataField uiDataField=(UIDataField)destination.getField(fld.getName());
                if (uiDataField==null)
                {
                    uiDataField = new UIDataField(fld.getName(), fld.getType());
                    uiDataField.setLabel(getDisplayLabel(fld));
					setRendererForField(uiDataField, fld, message);
					destination.addField(uiDataField, addIndex + 1);
				}
                else
                {
                    uiDataField.setType(fld.getType());
                }
				uiDataField.setNullable(fld.isNullable());
				uiDataField.setOptional(fld.isOptional());
				uiDataField.setDefaultValue(fld.getDefaultValue());
                
				addIndex = destination.getFieldIndex(uiDataField);
                
                approvedFields.add(uiDataField);
            }
		}
        
        //Any fields in the start DataFormat but not in the DataField,
        //have to be deleted..
        int i=0;
        // The index advances only when a field is kept, because removeField shifts the following
        // fields down one place.
        while (i<destination.getFieldCount())
        {
            DataField fld = destination.getField(i);
            if (approvedFields.contains(fld) ||
                    // Safety check to make sure that WebFormUIDataFields do 
                    // not get cleared by mistake.
            		(!(fld instanceof UIDataField) &&
            			!(fld instanceof UIDataSection)))
            {
                i++; //good field..
            }
            else
            {
                destination.removeField(i);
                log.debug("Deleting field "+fld.getQualifiedName());
            }
        }
    }

	
	/**
	 * Picks a renderer in priority order. A non-empty choice set gives a Choice renderer, and a
	 * boolean type gives a fixed Select/Yes/No combo. A positive maximum length gives a text field
	 * or text area, and everything else gets a text field sized by type.
	 */
	void setRendererForField(UIDataField uiDataField, DataField fld, IMessage message)
	{
		int width;
		boolean empty;
		List comboValues = getChoiceSet(fld, message);
		if (comboValues.size() > 0){
			ChoiceProperties comboProperties = new ChoiceProperties();
			empty=false;
			for (int k=0;k<comboValues.size();k++){
				ChoiceValue choiceValue = (ChoiceValue)comboValues.get(k);
				String actualValue = choiceValue.getValue();
				String displayValue = choiceValue.getDisplayName();
				String lower = displayValue.toLowerCase();
				// A choice whose display text contains both 'select' and 'value', ignoring case,
				// is treated as the blank prompt: its label becomes empty and no extra blank entry
				// is added.
				if(lower.indexOf("select") != -1 && lower.indexOf("value") != -1){
					displayValue=DEFAULT_EMPTY_COMBO_VALUE;
					empty=true;
				}
				
				comboProperties.addValueMap(actualValue, displayValue);
			}
			
			// Without such a prompt, a blank entry is inserted at position 0 so the combo can
			// start with no selection.
			if (!empty){
				comboProperties.addValueMap(DEFAULT_EMPTY_COMBO_VALUE, 
						DEFAULT_EMPTY_COMBO_VALUE, 
						0);	
			}
			
			uiDataField.setFieldRendererProperties(comboProperties);
			uiDataField.setRenderer("Choice");	
		}
		else if (DataTypeConstants.DESIGNER_BOOLEAN_TYPE.equals(fld.getType())){
			ChoiceProperties comboProperties = new ChoiceProperties();
			// The empty actual value lets the field stay unset; only this branch names the combo
			// renderer explicitly.
			comboProperties.addValueMap("", "Select");
			comboProperties.addValueMap("true", "Yes");
			comboProperties.addValueMap("false", "No");
			comboProperties.setChoiceRenderer("ComboChoiceRenderer");
			
			uiDataField.setFieldRendererProperties(comboProperties);
			uiDataField.setRenderer("Choice");
		}
		else 
		{
			width = fld.getMaximumLength();
			if (width > 0)
			{
				// If the allowed character is within limit render as text field
				if (width < MAX_TEXT_FIELD_LIMIT){
					TextFieldProperties testProps = new TextFieldProperties(uiDataField);
					testProps.setWidth(Math.min(width,MAX_TEXT_FIELD_WIDTH));
					
					uiDataField.setFieldRendererProperties(testProps);
					uiDataField.setRenderer("TextField");
				}
				else // render as text area
				{
					// E.g. a maximum length of 500 gives 7 rows, while 2000 gives 28, which is
					// capped to 15.
					int rows = width / TEXT_AREA_ROW_WIDTH ;
					TextAreaProperties testProps = new TextAreaProperties();
					testProps.setRows(Math.min(rows, TEXT_AREA_ROW_HEIGHT));
					testProps.setWidth(TEXT_AREA_ROW_WIDTH);
					
					uiDataField.setFieldRendererProperties(testProps);
					uiDataField.setRenderer("TextArea");
				}
			}
			else
			{
			    // With no positive maximum length, width starts from that non-positive value and
			    // is replaced only when the type matches one of the cases below.
			    if (DataTypeConstants.isDateOrTimeType(fld.getType()))
			    {
			        DesignerType type=fld.getType();
			        // An ISO date passes this test and the next one, so it ends with yyyy-MM-dd
			        // and width 10; a date-only type keeps yyyyMMdd and width 8.
			        if (type==DataTypeConstants.DESIGNER_DATE_ONLY_TYPE || type==DataTypeConstants.DESIGNER_ISO_DATE_TYPE)
			        {
			            uiDataField.setFormat("yyyyMMdd");
			            width = DEFAULT_DATE_TYPE_WIDTH;
			        }
			        if (type==DataTypeConstants.DESIGNER_ISO_DATE_TYPE)
			        {
			            uiDataField.setFormat("yyyy-MM-dd");
			            width = 10;
			        }
					
			        if (type==DataTypeConstants.DESIGNER_TIME_ONLY_TYPE || type==DataTypeConstants.DESIGNER_ISO_TIME_TYPE)
			        {
			            uiDataField.setFormat("HH:mm:ss.SSS");
			            width = 13;
			        }
					
			        if (type==DataTypeConstants.DESIGNER_DATE_TIME_TYPE || type==DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE)
			        {
			            uiDataField.setFormat("yyyy-MM-dd HH:mm:ss.SSS");
			            width = 24;
			        }
			    }
				if (DataTypeConstants.DESIGNER_INT_TYPE.equals(fld.getType()))
				{
				    width = DEFAULT_INT_TYPE_WIDTH;
				}
				if (DataTypeConstants.DESIGNER_LONG_TYPE.equals(fld.getType()))
				{
				    width = DEFAULT_LONG_TYPE_WIDTH;
				}
				if (DataTypeConstants.DESIGNER_DOUBLE_TYPE.equals(fld.getType()))
				{
				    width = DEFAULT_DOUBLE_TYPE_WIDTH;
				}
				if (DataTypeConstants.DESIGNER_FLOAT_TYPE.equals(fld.getType()))
				{
				    width = DEFAULT_FLOAT_TYPE_WIDTH;
				}
				
				TextFieldProperties textProps = new TextFieldProperties(uiDataField);
				textProps.setWidth(width);

				uiDataField.setFieldRendererProperties(textProps);
				uiDataField.setRenderer("TextField");
				
				// Date and time fields also get the DateLookUp custom lookup on their text
				// properties.
				if (DataTypeConstants.isDateOrTimeType(fld.getType())){
					textProps.setCustomLookUpName("DateLookUp");
				}
			}
		}
	}

	/**
	 * Parses an In formula into choice values. The text after the first three characters and
	 * before the last one is split on commas; e.g. In($value,'A','B') yields the tokens $value,
	 * 'A' and 'B'. The first token names the field the formula constrains: unless it is $value or
	 * resolves to appliesTo itself, an empty list is returned. The remaining tokens, unquoted,
	 * become choices whose value and label are equal.
	 */
	private List getValues(String formula, DataField appliesTo){
		List valueList = new ArrayList();
		// Test for IN pattern
		if (formula.startsWith(FORMULA_START_STRING)){
			StringTokenizer stk = new StringTokenizer(formula.substring(3,formula.length()-1),",");
			int j=0;
			while (stk.hasMoreTokens()){
				String nextValue = stk.nextToken();
				nextValue = removeQuotes(nextValue);
				if (j == 0){
					DataField inField = appliesTo.getRootFormat().getQualifiedField(nextValue,true);
					if (!nextValue.equals("$value") && inField != appliesTo){
						// The IN value does not apply to the field under consideration 
						// Return the still empty value list. 
						return valueList;
					}	
				}else{
					valueList.add(new ChoiceValue(nextValue, nextValue));
				}
				j++;
			}
		}
		return valueList;
   		
	}
	
	/**
	 * Trims, then strips one leading '[' and one trailing ']', then one leading and one trailing
	 * quote of either kind, each end checked on its own; e.g. " ['A']" becomes A.
	 */
	private String removeQuotes(String nextValue){
		nextValue = nextValue.trim();
		if (nextValue.startsWith("[")) nextValue = nextValue.substring(1);
		if (nextValue.endsWith("]")) nextValue = nextValue.substring(0,nextValue.length()-1);
		if (nextValue.startsWith("\"") || nextValue.startsWith("'")) nextValue = nextValue.substring(1);
		if (nextValue.endsWith("\"") || nextValue.endsWith("'")) nextValue = nextValue.substring(0,nextValue.length()-1);
		return nextValue;
	}

	/**
	 * Pairs the stored value of a choice with its label; setRendererForField copies both into
	 * ChoiceProperties.
	 */
	static class ChoiceValue {

		ChoiceValue(String value, String displayName){
			this.displayName = displayName;
			this.value = value;
		}
		/**
		 * @return Returns the displayName.
		 */
		public String getDisplayName() {
			return displayName;
		}

		/**
		 * @return Returns the value.
		 */
		public String getValue() {
			return value;
		}
		
		String displayName;
		String value;
	}

	/**
	 * Labels come from the back-traced counterpart when one exists, so a mapped field shows the
	 * other message's naming.
	 */
	private String getDisplayLabel(DataField fld) {
		DataField backTracedField = getBackTracedField(fld);
		return getDisplayLabel0((backTracedField == null) ? fld : backTracedField);
	}

	/**
	 * Fills the pattern variables name and, when a detailed name exists, detailed-name, then
	 * applies the field's name patterns from the settings. A null result falls back to a display
	 * form of the field's display name.
	 */
	private String getDisplayLabel0(DataField fld) {
		
		String name = fld.getDisplayName();
        String detName = fld.getDetailedName();
		Map props = new HashMap();
	    props.put("name", fld.getName());
	    if (detName!=null)
        {
	        props.put("detailed-name", StringUtils.toDisplayName(detName));
        }
	    
	    String displayLabel = 
	    	WebFormGenerationSettings.applyPattern(
	    			webFormGenerationSettings.getFieldNamePatterns(fld), props);
	
	    if (displayLabel == null)
        {
	    	displayLabel = StringUtils.toDisplayName(name);
        }
	
	    return displayLabel;
	}

	/**
	 * When a counterpart field exists, its choices are read against the other message of the
	 * mapping, because the validation rules consulted belong to that message.
	 */
	List getChoiceSet(DataField fld, IMessage message) {
		DataField toUse = fld;
	    DataField backTracedField = getBackTracedField(fld);
		if (backTracedField != null)
		{
			toUse = backTracedField;
			message = (mapping.getDestinationMessage() == message) ? 
				mapping.getSourceMessage() : mapping.getDestinationMessage();
		}
		List comboValues = getChoiceSet0(toUse, message);
		return comboValues;
	}

	/**
	 * Allowed-value facets take precedence; validation rules are consulted only when the field has
	 * none. Each FieldsValidationRules or ValidationRules entry gets a chance to replace the list,
	 * so a later rule set with an In formula or enumeration wins over an earlier one.
	 */
	private List getChoiceSet0(DataField fld, IMessage message) {
		List comboValues = new ArrayList();
		
        List allowedValues = fld.getAllowedValues();
        if (allowedValues!=null && allowedValues.size()>0)
        {
            for (int i=0; i<allowedValues.size(); i++)
            {
                Map facet = (Map)allowedValues.get(i);
                String value = (String)facet.get("value");
                comboValues.add(new ChoiceValue(value, getDisplayValue(facet)));
            }
        }

		if(comboValues.size() == 0){
			List allValidationRules = message.getValidationRulesList();
			for (int i=0;i<allValidationRules.size();i++){
				Object rules = allValidationRules.get(i);
				if(rules instanceof FieldsValidationRules){
        			FieldsValidationRules validationRules = (FieldsValidationRules)allValidationRules.get(i);
        			List validationRulesList = validationRules.getFieldValidationRules(fld);
        			comboValues = prepareValues(comboValues, validationRulesList);
				}
				if (rules instanceof ValidationRules){
        			ValidationRules validationRules = (ValidationRules)allValidationRules.get(i);
        			List validationRulesList = validationRules.getFieldValidationRules(fld);
        			comboValues = prepareValues(comboValues, validationRulesList);
				}
			}
		}
        
        return comboValues;
	}
	
	/**
	 * Builds the label for one allowed-value facet from the settings' value-set patterns, with the
	 * raw value as name. If no pattern yields a label, the raw value itself is the label.
	 */
	private String getDisplayValue(Map facet)
    {
        String value = (String)facet.get("value");
        String detName = (String)facet.get("detailed-name");
	    Map props = new HashMap();
	    props.put("name", value);
        if (StringUtils.isNotEmpty(detName))
        {
            props.put("detailed-name", StringUtils.toDisplayName(detName));
        }
	    
	    String displayLabel = 
	    	WebFormGenerationSettings.applyPattern(
	    			webFormGenerationSettings.getFieldValueSetPatterns(), props);
	
	    if (displayLabel == null)
        {
	        return value;
	    }
	    return displayLabel;
    }


	/**
	 * Returns the list from the first rule that is either an In formula or an enumeration; if no
	 * rule qualifies, the incoming list comes back unchanged. Formulas with other prefixes are
	 * skipped, and a null rule list is treated as empty.
	 */
	private List prepareValues(List comboValues, List validationRulesList) {
		for (int j=0;validationRulesList!=null && j<validationRulesList.size();j++){
			FieldValidationRule fieldValidationRule = (FieldValidationRule)validationRulesList.get(j);
			if (fieldValidationRule.getRuleType() == ValidationType.FORMULA){
				String formula = fieldValidationRule.getValidationRule();
				if (formula.startsWith(FORMULA_START_STRING)){
					comboValues = getValues(formula,fieldValidationRule.getAppliesTo());
					return comboValues;
				}
			}
			
			if (fieldValidationRule.getRuleType() == ValidationType.Enumeration){
				String enumeration = fieldValidationRule.getValidationRule();
				// Enumeration values are used as both display value and value
				List enumValues = ValidationRules.toEnumValues(enumeration);
				comboValues = new ArrayList();
				for (int i=0;i<enumValues.size();i++){
					String value = (String)enumValues.get(i);
					comboValues.add(new ChoiceValue(value, value));
				}
				return comboValues;
			}
		}
		return comboValues;
	}


	/**
	 * defaultStyles and defaultStyleCustomText are parallel arrays: entry i of the text array
	 * becomes the CSS of style i, so the text array must be at least as long. Any previous style
	 * manager on the options is replaced.
	 */
	public void setDefaultStyles(WebFormOptions webFormOptions) {
		HTMLStyleManager htmlStyleManager = new HTMLStyleManager();

		String[] defaultStyles = WebFormHelper.defaultStyles;
		String[] defaultStyleCustomText = WebFormHelper.defaultStyleCustomText;

		for (int i=0;i<defaultStyles.length;i++){
			CSSStyle cssStyle = new CSSStyle(defaultStyles[i]);
			CSSText CSSText1 = new CSSText();
			CSSText1.setCustomText(defaultStyleCustomText[i]);
			cssStyle.setCSSText(CSSText1);
			htmlStyleManager.addStyle(cssStyle);
		}
		webFormOptions.setHTMLStyleManager(htmlStyleManager);
	}
	
	/**
	 * Installs an empty lookup manager, replacing any existing one.
	 */
	public void setDefaultCustomLookUp(WebFormOptions webFormOptions) {
		CustomLookUpManager customLookUpManager = new CustomLookUpManager();
		webFormOptions.setCustomLookUpManager(customLookUpManager);
	}
    
    
    /**
     * With reinitialize, every UI field is removed and the form options are reset to defaults
     * before import, so all customization is lost. Without it, the normalized format is merged
     * into the existing design, and fields that still exist keep their customization.
     */
    public static void initializeFields(WebFormUIDesignElement uiDesign,
                IMessage message, boolean reinitialize)
    {
        WebFormAutoMapper autoMapper=new WebFormAutoMapper();
        DataFormat nf = message.getMessageStructure().getNormalizedFormat();
        
        UIDataFormat uiDataFormat=uiDesign.getUIDataFormat();
        if (reinitialize)
        {
            uiDataFormat.removeAllFields();
            WebFormOptions formOptions=uiDesign.getWebFormOptions();
            autoMapper.setDefaultStyles(formOptions);
            autoMapper.setDefaultCustomLookUp(formOptions);
            formOptions.setFormTitle(message.getMessageName());
            formOptions.setCollapsibleOption(YesNoDefaultOption.YES);
            formOptions.setShowInstanceHeader(YesNoDefaultOption.YES);
        }
        autoMapper.importFrom(uiDataFormat, nf, message);
    }
}
