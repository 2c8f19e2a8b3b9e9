/*
 * Reads and writes the field layout of a web form design as XML. read checks the root tag, clears
 * the target UIDataFormat and hands off to readDataFormat. readDataFormat walks each field element
 * and picks a branch by its type text, building sections, field groups, group ends, page breaks,
 * custom UI items or data fields with renderer properties; sections recurse into their own nested
 * fields element. writeNode and writeDataFormat walk the model the other way, choosing the branch
 * by the field's class and appending tags to one shared StringBuffer. Each write branch emits the
 * tags its read branch looks for, and several optional tags are left out on write when they hold
 * the value the reader falls back to.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.CustomAttribute;
import com.ixnodor.transform.design.webforms.CustomProperties;
import com.ixnodor.transform.design.webforms.DisplayToActualValueMap;
import com.ixnodor.transform.design.webforms.FieldRendererProperties;
import com.ixnodor.transform.design.webforms.LabelProperties;
import com.ixnodor.transform.design.webforms.TextAreaProperties;
import com.ixnodor.transform.design.webforms.TextFieldProperties;
import com.ixnodor.transform.design.webforms.UICustom;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.UIDataFormat;
import com.ixnodor.transform.design.webforms.UIDataSection;
import com.ixnodor.transform.design.webforms.UIEmptySpace;
import com.ixnodor.transform.design.webforms.UIFieldGroup;
import com.ixnodor.transform.design.webforms.UIFieldGroupBase;
import com.ixnodor.transform.design.webforms.UIFieldGroupEnd;
import com.ixnodor.transform.design.webforms.UIHorizontalRule;
import com.ixnodor.transform.design.webforms.UIPageBreak;
import com.ixnodor.transform.design.webforms.UIType;
import com.ixnodor.transform.design.webforms.ValueMap;
import com.ixnodor.transform.design.webforms.WebFormHelper;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.ixnodor.transform.design.webforms.YesNoDefaultOption;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The tag constants are shared by the read and write paths, so editing one renames the tag in both
 * directions, and documents already saved under the old name would no longer match it.
 */
public class WebFormUIFormatXML extends DataFormatXML {

	public static final String WEBFORM_UI_FORMAT_TAG = "webformuiformat";
	/**
	 * The two older tag names are accepted only when reading, where they are passed alongside
	 * FIELDS_TAG and FIELD_TAG; writing always emits the current names.
	 */
	public static final String FIELDS_TAG_OLD = "nfields";
	public static final String FIELD_TAG_OLD = "nfield";
	public static final String FIELDS_TAG = "fields";
	public static final String FIELD_TAG = "field";
	public static final String NAME_TAG = "name";
	public static final String TYPE_TAG = "type";
	public static final String VISIBLE_TAG = "visible";
	public static final String ENABLED_TAG = "enabled";
	public static final String LABEL_TAG = "label";
	public static final String DEFAULT_VALUE_TAG = "defaultvalue";
	public static final String RENDERER_TAG = "renderer";
	public static final String WIDTH_TAG = "width";
	public static final String MAX_LENGTH_TAG = "max-length";
	public static final String ROWS_TAG = "rows";
	public static final String DISPLAY_VALUE_TAG = "displayvalue";
	public static final String ACTUAL_VALUE_TAG = "actualvalue";
	public static final String SHOW_SECTION_HEADER_TAG = "showsectionheader";
	public static final String SECTION_COLLAPSIBLE_TAG = "collapsible";
	public static final String SECTION_INSTANCE_SEPARATOR_TAG = "instance-separator";
	public static final String SECTION_HEADER_LABEL_TAG = "sectionheader";
	public static final String INDENT_SUBFIELDS_TAG = "indentsubfields";
	public static final String NOT_NULL_TAG = "notnull";
	public static final String REPEATING_TAG = "repeating";
	public static final String ROW_SPAN_TAG = "rowspan";
	public static final String COLUMN_SPAN_TAG = "columnspan";
	public static final String START_IN_NEW_ROW = "newrow";
	/**
	 * This tag text is used as-is on both read and write, so saved documents depend on its exact
	 * spelling.
	 */
	public static final String CUSTOM_TEXT = "cutomtext";
	public static final String HEIGHT_TAG = "height";
	public static final String LAYOUT_DIRECTION_TAG = "layoutdirection";
	public static final String RENDERER_STYLE_TAG = "rendererstyle";
	public static final String RENDERER_COLUMN_STYLE_TAG = "renderercolumnstyle";
	public static final String LABEL_COLUMN_STYLE_TAG = "labelcolumnstyle";
	public static final String LABEL_STYLE_TAG = "labelstyle";
	public static final String LABEL_POSITION_TAG = "labelposition";
	public static final String CUSTOM_LOOK_UP_TAG = "customlookup";
	public static final String PASSWORD_TAG = "password";
	public static final String READONLY_TAG = "readonly";
	public static final String TRANSFORM_TAG = "transform";
	public static final String IMAGE_TAG = "image";
	public static final String LINK_TAG = "link";
	public static final String VALUE_TAG = "value";
	public static final String CHOICE_RENDERER_TAG = "choicerenderer";
	public static final String BACKGROUND_STYLE_TAG = "backgroundstyle";
	public static final String NUMBER_OF_COLUMNS_TAG = "noofcolumns";
	public static final String CUSTOM_SECTION_LAYOUT_TAG = "customsectionlayout";
	public static final String CUSTOM_SECTION_LAYOUT_STYLE_TAG = "customsectionlayoutstyle";
	public static final String CUSTOM_LOOK_UP_NAME_TAG = "customlookupname";
	public static final String CUSTOM_FIELD_TYPE_TAG = "customfieldtype";
	public static final String HORIZONTAL_LINE_FIELD_TYPE = "Horizontal Line";//Do not change the names
	public static final String EMPTY_SPACE_FIELD_TYPE = "Empty Space";
	/**
	 * This value is written for plain UICustom items, but the reader never tests for it: any
	 * custom field type other than the two values above, or a missing one, yields a UICustom named
	 * after the field.
	 */
	public static final String CUSTOM_UI_FIELD_TYPE = "CustomUI";
	public static final String PAGE_TITLE_TAG = "pagetitle";
	public static final String PAGE_NAME_TAG = "pagename";
	
	public static final String DATE_FORMAT_TAG = "dateformat";
	public static final String CUSTOM_ATTRIBUTES_TAG = "customattributes";
	public static final String PROPERTY_TAG = "property";
	
	public String getRootTag() {
		return WEBFORM_UI_FORMAT_TAG;
	}
	
	/**
	 * dataFormatNode must be a WebFormUIDesignElement, otherwise the cast below throws
	 * ClassCastException.
	 */
	public void read(IDesignElement dataFormatNode, Element xmlElement,	SerializationContext context) throws SerialException {
		
		// The tag name is webformuiformat
		String tagName = xmlElement.getNodeName();
		// A null or different root name is rejected before any state is touched, so the existing
		// fields survive a failed import of the wrong element.
		if (tagName == null || !tagName.equals(WEBFORM_UI_FORMAT_TAG)) {
			throw new SerialException( "Error importing from XML. Expected tag '" + WEBFORM_UI_FORMAT_TAG + "' found '" + tagName + "'");
		}
		
		// Get the format object
		UIDataFormat dataFormat = ((WebFormUIDesignElement)dataFormatNode).getUIDataFormat();
		// Clearing first makes the import replace the current fields rather than append to them;
		// if readDataFormat later throws, the format is left partly filled.
		dataFormat.removeAllFields();
		readDataFormat(dataFormat, xmlElement, context);
	}
	
	/**
	 * Called recursively: for a section, element is the section's own field element, whose nested
	 * fields child holds the section's fields. Fields are added to the format in document order,
	 * and each one is added before its properties are set, because addField returns the instance
	 * that the later setters configure.
	 */
	public void readDataFormat(DataFormat dataFormat, Element element, SerializationContext context) throws SerialException {
		
		// Read the data fields or the sections and their child datafields
		UIDataFormat uiDataFormat = (UIDataFormat)dataFormat;

		// Both the current and the older tag names are passed, so documents written with either
		// naming load; the fields container is mandatory and its absence aborts the whole import.
		Element fieldsElement = getSingleChildElement( element, FIELDS_TAG, FIELDS_TAG_OLD );
		if (fieldsElement == null) {
			throw new SerialException( "Error importing from XML. Expected tag '" + FIELDS_TAG + "' under tag '" + WEBFORM_UI_FORMAT_TAG + "'");
		}
		
		NodeList fieldNodes = getChildElementsByTagName( fieldsElement, FIELD_TAG, FIELD_TAG_OLD );
		for( int i=0; i < fieldNodes.getLength(); i++ ) {
			Element fieldElement = (Element)fieldNodes.item(i);
			
			// Get the name of the field
			String name = getNormalizedSingleChildElementValue(fieldElement, NAME_TAG);			
			// Get the type of the field
			String type = getSingleChildElementValue(fieldElement, TYPE_TAG);
			
			// A field with no name or no type tag is skipped without error, and nothing is added
			// for it.
			if (name == null || type == null)
				continue;
			
			// Check if it is a section
			DesignerType designerType = null;
			// getDesignerType throws IllegalArgumentException for type names it does not know. The
			// exception is swallowed so those names fall through to the group, page break, custom
			// UI and data field tests below.
			try {
				designerType = uiDataFormat.getDesignerType(type);
			} catch(java.lang.IllegalArgumentException ex) {}
			if ( designerType != null &&  designerType.isSectionType() ) {
				// The section is created through the format's addSection, so it is attached before
				// its properties and children are read; the trimmed name is used.
				UIDataSection section = (UIDataSection)uiDataFormat.addSection( name.trim() );
				readFieldGroupProperties(fieldElement, section);
				
				// When the tags are missing, minoccurs defaults to 0 and maxoccurs to -1, the same
				// values writeDataFormat reads back from the section.
				int minOccurs = getSingleChildElementIntValue( fieldElement, "minoccurs", 0);
				int maxOccurs = getSingleChildElementIntValue( fieldElement, "maxoccurs", -1);
				section.setMinOccurs(minOccurs);
				section.setMaxOccurs(maxOccurs);
				
				// The child fields go into the section's own format, not the parent's, which keeps
				// the nesting of the XML in the model.
				UIDataFormat sectionUIF = (UIDataFormat)section.getSectionFormat();
				
				// Read the child fields of the section
				readDataFormat(sectionUIF, fieldElement, context);
			} else if ( type.equals( UIType.WEBFORM_FIELD_GROUP_TYPE.getName()) ) {
				// Unlike a section, a field group is built directly and added after its properties
				// are read; it has no child format, and its members are simply the fields that
				// follow it up to a group end.
				UIFieldGroup section = new UIFieldGroup( name.trim() );
				readFieldGroupProperties(fieldElement, section);
				
				uiDataFormat.addField( section );
			} else if ( type.equals( UIType.WEBFORM_FIELD_GROUP_END_TYPE.getName()) ) { 
				
				UIFieldGroupEnd dataField = new UIFieldGroupEnd( name.trim() );
				uiDataFormat.addField( dataField );
			} 
			else if(type.equals( UIType.WEBFORM_PAGEBREAK_TYPE.getName())) 
			{
				UIPageBreak pageBreak = new UIPageBreak( name.trim() );
				// Page breaks read their column tag with a last argument of 0, where custom
				// section layouts pass 1.
				WebFormDesignerXML.readColumnTag( fieldElement, NUMBER_OF_COLUMNS_TAG, pageBreak.getColumnInfo(), 0 );
				pageBreak.setSpecifiedPageTitle( getSingleChildElementValue(fieldElement, PAGE_TITLE_TAG));
				pageBreak.setPageName( getSingleChildElementValue(fieldElement, PAGE_NAME_TAG) );
				uiDataFormat.addField( pageBreak );
			} else if ( type.equals( UIType.WEBFORM_CUSTOMUI_TYPE.getName()) ) {
				// The custom field type decides the concrete class; a horizontal rule or empty
				// space is built without a name, so the name tag only has to be present to get
				// past the null check above.
				String customFieldType = getSingleChildElementValue(fieldElement, CUSTOM_FIELD_TYPE_TAG);
				UICustom dataField = null;
				if(customFieldType != null){
					if(customFieldType.equals(HORIZONTAL_LINE_FIELD_TYPE)){
						dataField = new UIHorizontalRule();
					}
					else if(customFieldType.equals(EMPTY_SPACE_FIELD_TYPE)){
						dataField = new UIEmptySpace();
					}
					else{
						dataField = new UICustom( name.trim() );
					}
				}
				else{
					dataField = new UICustom( name.trim() );
				}
				
				//Field and Column Span
				dataField.setColumnSpan(getSingleChildElementIntValue(fieldElement, COLUMN_SPAN_TAG, 1));
				dataField.setRowSpan(getSingleChildElementIntValue(fieldElement, ROW_SPAN_TAG, 1));
				dataField.setStartInNewRow(getSingleChildElementBooleanValue( fieldElement, START_IN_NEW_ROW, false ));
				dataField.setCustomText(getSingleChildElementValue(fieldElement,CUSTOM_TEXT));
								
				uiDataFormat.addField( dataField );
			} 
			else {
				// Data field properties
				boolean visible = getSingleChildElementBooleanValue(fieldElement, VISIBLE_TAG, true);
				boolean enabled = getSingleChildElementBooleanValue(fieldElement, ENABLED_TAG, true);
				boolean notNull = getSingleChildElementBooleanValue(fieldElement, NOT_NULL_TAG, false);
				String labelStr = getSingleChildElementValue(fieldElement, LABEL_TAG);
				String imageName = getSingleChildElementValue(fieldElement, IMAGE_TAG);
				String defaultValue = getSingleChildElementValue(fieldElement, DEFAULT_VALUE_TAG);
				Element rendererElement = getSingleChildElement(fieldElement, RENDERER_TAG);
				// The renderer element must exist here; the renderer name comes from its type
				// attribute, not from the nested type tag that writeDataFormat also emits.
				String renderer = rendererElement.getAttribute( "type" );
				//Field and Column Span
				int colSpan = getSingleChildElementIntValue(fieldElement, COLUMN_SPAN_TAG, 1);
				int rowSpan = getSingleChildElementIntValue(fieldElement, ROW_SPAN_TAG, 1);
				String renderedStyle = getSingleChildElementValue(fieldElement, RENDERER_STYLE_TAG);
				String rendererColumnStyle = getSingleChildElementValue(fieldElement, RENDERER_COLUMN_STYLE_TAG);
				String labelStyle = getSingleChildElementValue(fieldElement, LABEL_STYLE_TAG);
				String labelColumnStyle = getSingleChildElementValue(fieldElement, LABEL_COLUMN_STYLE_TAG);
				int labelPosition = getSingleChildElementIntValue(fieldElement, LABEL_POSITION_TAG,0);
				
				// Add the field with its designer type
				UIDataField dataField;
					// Here getDesignerType is called without a catch, so an unknown type name that
					// reaches this branch throws IllegalArgumentException out of readDataFormat
					// and stops the import.
					DesignerType uiDesignerType = uiDataFormat.getDesignerType(type);
					dataField = (UIDataField)uiDataFormat.addField( name.trim(), uiDesignerType);
			    boolean startInNewRow = getSingleChildElementBooleanValue( fieldElement, START_IN_NEW_ROW, false );
			    dataField.setStartInNewRow(startInNewRow);
			    
				// Field renderer properties
			    FieldRendererProperties  frf = null;
			    // Each known renderer name gets its own properties object filled from the renderer
			    // element's children. Any other name leaves frf null, so neither renderer
			    // properties nor renderer-level custom attributes are read for it.
			    if (renderer.equals("TextField") ) {
			    	TextFieldProperties tfrp = new TextFieldProperties( dataField);
			    	frf = tfrp;
			    	// Missing tags default to width 10, max length -1, password and read-only
			    	// false, transform 0. These match the values writeDataFormat leaves out, so
			    	// omitted tags read back unchanged.
			    	int width = getSingleChildElementIntValue(rendererElement, WIDTH_TAG, 10);
			    	int maxLength = getSingleChildElementIntValue(rendererElement, MAX_LENGTH_TAG, -1);
			    	boolean password = getSingleChildElementBooleanValue(rendererElement, PASSWORD_TAG, false);
			    	boolean readOnly = getSingleChildElementBooleanValue(rendererElement, READONLY_TAG, false);
			    	int transform = getSingleChildElementIntValue(rendererElement, TRANSFORM_TAG, 0);
			    	getSingleChildElementValue(rendererElement, CUSTOM_LOOK_UP_TAG); // customlookup value is ignored
			    	String customLookupName = getSingleChildElementValue( rendererElement, CUSTOM_LOOK_UP_NAME_TAG);
			    	
			    	tfrp.setWidth( width );
			    	tfrp.setMaxLength( maxLength );
			    	tfrp.setPassword( password );
			    	tfrp.setReadOnly( readOnly );
			    	tfrp.setTransform( transform );
			    	// An empty lookup name is treated like a missing one and leaves the
			    	// properties' lookup name unset.
			    	if ( customLookupName != null && !customLookupName.equals("") )
			    		tfrp.setCustomLookUpName( customLookupName );
			    } else if (renderer.equals("Label")) {
			    	// Label renderers have no tags of their own to read; only their custom
			    	// attributes are picked up further down.
			    	LabelProperties lrp = new LabelProperties();
			    	frf = lrp;
			    } else if (renderer.equals("TextArea") ) {
			    	TextAreaProperties tarp = new TextAreaProperties();
			    	frf = tarp;
			    	int width = getSingleChildElementIntValue(rendererElement, WIDTH_TAG, 10);
			    	tarp.setWidth( width );
			    	
			    	// A text area defaults to width 10 and 1 row when the tags are absent.
			    	int rows = getSingleChildElementIntValue(rendererElement, ROWS_TAG, 1);
			    	tarp.setRows( rows );
			    	
			    	boolean readOnly = getSingleChildElementBooleanValue(rendererElement, READONLY_TAG, false);
			    	tarp.setReadOnly( readOnly );
			    	
			    	int transform = getSingleChildElementIntValue(rendererElement, TRANSFORM_TAG, 0);
			    	tarp.setTransform( transform );
			    	
			    } else if (renderer.equals("Choice") || renderer.equals("ComboBox") ) { 
			    	ChoiceProperties crp = new ChoiceProperties();
			    	frf = crp;
			        
			        // Height defaults to 4 and radio layout to 1. The writer emits height only for
			        // ListChoiceRenderer and layout direction only for RadioChoiceRenderer, so the
			        // other choice renderers always read these defaults back.
			        int height = getSingleChildElementIntValue(rendererElement, HEIGHT_TAG, 4);
			        String choiceRenderer = getSingleChildElementValue(rendererElement, CHOICE_RENDERER_TAG);
			        if(choiceRenderer == null) // Default to the combo renderer
			        	choiceRenderer = "ComboChoiceRenderer";
			        
			        crp.setChoiceRenderer(choiceRenderer);
			        crp.setHeight(height);
			        
			        int radioLayout = getSingleChildElementIntValue(rendererElement, LAYOUT_DIRECTION_TAG, 1);
			        crp.setRadioLayout( radioLayout );
			       
			        // The display and actual value pairs are read into the properties' own value
			        // map.
			        readValueMap(rendererElement, crp.getValueMap() );
			        
			        
			    } else if (renderer.startsWith("Custom")) {
	    	    	int width = getSingleChildElementIntValue(rendererElement, WIDTH_TAG, 10);
			    				    	
			    	CustomProperties crp = new CustomProperties();
			    	frf = crp;
			    	crp.setWidth( width );
			    	
			    	readValueMap(rendererElement, crp.getValueMap() );
			    } 
			    
			    // A missing label tag keeps whatever label the new field already has, rather than
			    // setting null.
			    if ( labelStr != null )
			    	dataField.setLabel(labelStr);
			    
			    dataField.setImageName(imageName);
			    
			    // The default value is trimmed and only applied when non-empty, so an empty tag
			    // keeps the field's existing default.
			    if ( defaultValue != null && !defaultValue.equals("") )
					dataField.setDefaultValue(defaultValue.trim());
			    
			    if ( renderer != null && !renderer.equals("") ) {
			    	// ComboBox is stored as Choice
			    	if(renderer.equals("ComboBox")){
			    		dataField.setRenderer( "Choice" );
			    	}
			    	else{
			    		dataField.setRenderer( renderer.trim() );
			    	}
			    	
			        // Read in the full set of the custom attributes
			       	if ( frf != null )
			       		readCustomAttributes(rendererElement, frf.getCustomAttributes());
			        
			        if ( frf != null )
			        	dataField.setFieldRendererProperties(frf);
			    }
			    dataField.setVisible(visible);
			    dataField.setEnabled(enabled);
			    // The notnull value is passed straight to setNullable, and on write isNullable is
			    // written back under the same notnull tag, so the boolean round-trips unchanged.
			    dataField.setNullable( notNull );
			    dataField.setSpecifiedLabelPosition(labelPosition);
			    dataField.setRowSpan(rowSpan);
				dataField.setColumnSpan(colSpan);
		    	// Each style is applied only when its tag exists, so a missing tag keeps the
		    	// field's current specified style; writeDataFormat likewise writes a style only
		    	// when it is non-null.
		    	if(renderedStyle != null){
		    	    	dataField.setSpecifiedRendererStyle(renderedStyle);
		    	}
		    	if(rendererColumnStyle != null){
		    	    dataField.setSpecifiedRendererColumnStyle(rendererColumnStyle);
		    	}
		    	if(labelStyle != null){
		    	    	dataField.setSpecifiedLabelStyle(labelStyle);
		    	}
		    	if(labelColumnStyle != null){
		    	    dataField.setSpecifiedLabelColumnStyle(labelColumnStyle);
		    	}
				// Date format
			    String format = getSingleChildElementValue( fieldElement, DATE_FORMAT_TAG );
			    // The date format tag is always written, but here it is applied only when present.
			    if (format != null)
			    	dataField.setFormat( format );
			    
			    // These are the field-level attributes sitting directly under the field element,
			    // kept apart from the renderer-level ones read from inside the renderer element.
			    readCustomAttributes(fieldElement, dataField.getCustomAttributes());
			}
		}
	}
	
	/**
	 * Pairs the nth actualvalue element with the nth displayvalue element by position, regardless
	 * of how the two kinds are interleaved. With 3 actual and 2 display elements, only the first
	 * two pairs are stored, because item returns null for the third display element.
	 */
	private void readValueMap(Element rendererElement, ValueMap valueMap){
		NodeList valueNodes = getChildElementsByTagName(rendererElement, ACTUAL_VALUE_TAG );
		NodeList displayNodes = getChildElementsByTagName(rendererElement, DISPLAY_VALUE_TAG );
		for(int j = 0 ; j < valueNodes.getLength(); j ++) {
			Element valueElem = (Element)valueNodes.item(j);
			Element displayElem = (Element)displayNodes.item(j);
			if( valueElem == null || displayElem == null)
				continue;
			
			// The actual value text is passed first and the display text second, matching the
			// order putValueMap is called with throughout this file.
			valueMap.putValueMap( getElementText(valueElem), getElementText(displayElem) );
		}
	}
	
	/**
	 * Without a customattributes child nothing is added. Otherwise each property element's name
	 * and value attributes are appended in document order, without checking for duplicates, to the
	 * list the caller passes in.
	 */
	private void readCustomAttributes(Element rendererElement, List<CustomAttribute> list){
		Element customAttributesListNode = getSingleChildElement(rendererElement, CUSTOM_ATTRIBUTES_TAG );
		if(customAttributesListNode != null ){
			NodeList propertyNodes = getChildElementsByTagName(customAttributesListNode, PROPERTY_TAG );
			for(int k = 0; k < propertyNodes.getLength(); k ++) {
				String attrName = ((Element)propertyNodes.item(k)).getAttribute("name");
				String attrValue = ((Element)propertyNodes.item(k)).getAttribute("value");
				list.add( new CustomAttribute( attrName, attrValue ) );
			}
		}
	}
	
	/**
	 * Shared by sections and field groups. For collapsible and instance separator, the setter runs
	 * only when the tag is present, so a missing tag leaves the option as it was; the writer omits
	 * both tags when their specified option is AUTO, which keeps AUTO intact across a round trip.
	 */
	private void readFieldGroupProperties( Element sectionElement, UIFieldGroupBase section ) {
        
		section.setSectionHeaderLabel( getSingleChildElementValue( sectionElement, SECTION_HEADER_LABEL_TAG));
		section.setImageName( getSingleChildElementValue( sectionElement, IMAGE_TAG));
        section.setShowSectionHeader( getSingleChildElementBooleanValue(sectionElement, SHOW_SECTION_HEADER_TAG,true) );
        boolean collapsible = getSingleChildElementBooleanValue( sectionElement, SECTION_COLLAPSIBLE_TAG, false );
        if(getSingleChildElement(sectionElement, SECTION_COLLAPSIBLE_TAG)!= null) {
	        section.setCollapsible(collapsible);
        }
        boolean instanceSeparator = getSingleChildElementBooleanValue( sectionElement, SECTION_INSTANCE_SEPARATOR_TAG, false );
        if(getSingleChildElement(sectionElement,SECTION_INSTANCE_SEPARATOR_TAG)!= null) {
	        section.setSectionInstanceSeparator(instanceSeparator);
        }
        
        // A missing indent tag yields WebFormHelper.AUTO_INDENT_SUBFIELDS.
        int indentSubFields = getSingleChildElementIntValue( sectionElement, INDENT_SUBFIELDS_TAG, WebFormHelper.AUTO_INDENT_SUBFIELDS);
        String labelStyle = getSingleChildElementValue( sectionElement, LABEL_STYLE_TAG);
    	String bgStyle = getSingleChildElementValue( sectionElement, BACKGROUND_STYLE_TAG);
    	if(labelStyle != null) {
    	    section.setSpecifiedLabelStyle(labelStyle);
    	}
    	if(bgStyle != null) {
    	    section.setSpecifiedBackgroundStyle(bgStyle);
    	}
        
        // If the setter throws NumberFormatException, the value falls back to
        // WebFormHelper.INDENT_SUBFIELDS.
        try {
        	section.setSpecifiedIndentSubFields(indentSubFields);
        } catch ( NumberFormatException ignore ) {
        	section.setSpecifiedIndentSubFields(WebFormHelper.INDENT_SUBFIELDS);
        }
        
        // Repeating Section Properties
        boolean repeating = getSingleChildElementBooleanValue(sectionElement, REPEATING_TAG, false);
    	section.setRepeating( repeating );
        // Custom Layout Properties
        boolean customLayout = getSingleChildElementBooleanValue(sectionElement, CUSTOM_SECTION_LAYOUT_TAG, false);
        section.setCustomSectionLayout( customLayout );
        // Columns and layout style are read only when customsectionlayout is true, which mirrors
        // the writer emitting them only in that case.
        if ( customLayout ) {
        	WebFormDesignerXML.readColumnTag( sectionElement, NUMBER_OF_COLUMNS_TAG, section.getColumnInfo(), 1 );

            String style = getSingleChildElementValue(sectionElement, CUSTOM_SECTION_LAYOUT_STYLE_TAG);
        	// The style text is turned into an index with styleStringToIndex, the inverse of the
        	// styleIndexToString call used on write.
        	section.setCustomLayoutStyle( UIFieldGroupBase.styleStringToIndex( style ) );
        }

       	// Group attributes go through addCustomAttribute on the group itself rather than into a
       	// list, but use the same customattributes and property layout as readCustomAttributes.
       	Element customAttributesListNode =  getSingleChildElement( sectionElement, CUSTOM_ATTRIBUTES_TAG );
		if( customAttributesListNode != null ){
			NodeList propertyNodes = getChildElementsByTagName(customAttributesListNode, PROPERTY_TAG );
			for(int k = 0; k < propertyNodes.getLength(); k ++) {
				String attrName = ((Element)propertyNodes.item(k)).getAttribute("name");
				String attrValue = ((Element)propertyNodes.item(k)).getAttribute("value");
				section.addCustomAttribute(attrName , attrValue);
			}
		}
	}
	
	/**
	 * Wraps the fields container in the webformuiformat root so that read accepts the result;
	 * dataFormatNode must be a WebFormUIDesignElement.
	 */
	public StringBuffer writeNode(IDesignElement dataFormatNode, SerializationContext context) {
		try {
			StringBuffer xmlString = new StringBuffer();
			
			WebFormUIDesignElement dataFormat = (WebFormUIDesignElement)dataFormatNode;
			xmlString.append( startTag( WEBFORM_UI_FORMAT_TAG ) );
			
			writeDataFormat(dataFormat.getUIDataFormat(), xmlString, context);
			
			xmlString.append( endTag( WEBFORM_UI_FORMAT_TAG ) );
			
			return xmlString;
		} 
		catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Appends one fields element holding a field element per field, in index order, each starting
	 * with its name. Sections call this method again for their own format, which nests a fields
	 * element inside the section's field element where readDataFormat looks for it.
	 */
	public void writeDataFormat(DataFormat dataFormatNode, StringBuffer xmlString, SerializationContext context) {
		UIDataFormat dataFormat = (UIDataFormat)dataFormatNode;

		// Write the data fields or the sections and their child datafields
        xmlString.append( startTag( FIELDS_TAG ) );
		
		int count = dataFormat.getFieldCount();
		for(int i = 0 ; i < count; i ++) {
			DataField field = dataFormat.getField( i );
        	xmlString.append( startTag( FIELD_TAG ) );
			
			xmlString.append( tagValue( NAME_TAG, field.getName() ) );
			
			// Branches are chosen by class, in this order; data fields are whatever matches none
			// of the listed classes and must be UIDataField instances.
			if ( field instanceof UIDataSection ) {
				xmlString.append( tagValue( TYPE_TAG, field.getType().toString() ) );
				
				UIDataSection section = (UIDataSection)field;
				writeFieldGroupProperties(xmlString, section );
				
				UIDataFormat sectionFormat = (UIDataFormat)section.getSectionFormat();
				// minoccurs and maxoccurs come after the group properties and before the nested
				// fields.
				xmlString.append( tagValue( "minoccurs", section.getMinOccurs()) );
				xmlString.append( tagValue( "maxoccurs", section.getMaxOccurs() ) );
				writeDataFormat( sectionFormat, xmlString, context);
				
			} else if(field instanceof UIPageBreak) {
			    UIPageBreak pageBreak = (UIPageBreak)field;
			    xmlString.append( tagValue( TYPE_TAG, field.getType().toString() ) );
			    WebFormDesignerXML.writeColumnTag( this, xmlString, NUMBER_OF_COLUMNS_TAG, pageBreak.getColumnInfo() );
			    xmlString.append(tagValue(PAGE_TITLE_TAG,pageBreak.getSpecifiedPageTitle()));
			    xmlString.append(tagValue( PAGE_NAME_TAG,pageBreak.getPageName()));
			} else if ( field instanceof UIFieldGroup) {
				UIFieldGroup groupItem = (UIFieldGroup)field;
				// The type is written as the field group type name rather than from getType,
				// because that exact name is what readDataFormat compares against.
				xmlString.append( tagValue( TYPE_TAG, UIType.WEBFORM_FIELD_GROUP_TYPE.getName() ) );
				writeFieldGroupProperties(xmlString, groupItem );
			} else if ( field instanceof UIFieldGroupEnd ) {
			    UIFieldGroupEnd sectionEnd = (UIFieldGroupEnd)field;
				xmlString.append( tagValue( TYPE_TAG, field.getType().toString() ) );
			} else if(field instanceof UICustom){
			    UICustom uiCustom = (UICustom)field;
				xmlString.append( tagValue( TYPE_TAG, field.getType().toString() ) );
				// Horizontal rules and empty spaces are UICustom subclasses, so they are told
				// apart here by writing the custom field type tag the reader dispatches on.
				if(field instanceof UIHorizontalRule) {
					xmlString.append( tagValue( CUSTOM_FIELD_TYPE_TAG, HORIZONTAL_LINE_FIELD_TYPE ) );
				}
				else if(field instanceof UIEmptySpace) {
					xmlString.append( tagValue( CUSTOM_FIELD_TYPE_TAG, EMPTY_SPACE_FIELD_TYPE ) );
				}
				else {
					xmlString.append( tagValue( CUSTOM_FIELD_TYPE_TAG, CUSTOM_UI_FIELD_TYPE ) );
				}
				// Empty custom text is left out entirely; on read, a missing tag passes null to
				// setCustomText.
				xmlString.append( tagCDATAValueIgnoreEmpty(CUSTOM_TEXT, uiCustom.getCustomText()) );
				xmlString.append(tagValue(ROW_SPAN_TAG, uiCustom.getRowSpan()));
				xmlString.append(tagValue(COLUMN_SPAN_TAG,uiCustom.getColumnSpan()));
				xmlString.append(tagValue(START_IN_NEW_ROW, uiCustom.isStartInNewRow()));
			}else {
			    UIDataField uiField = (UIDataField)field;

			    // Data field properties
				xmlString.append( tagValue( TYPE_TAG, field.getType().toString()) );
				// The label is written inside CDATA; image and default value are left out when
				// empty, which matches the reader ignoring empty or missing values for them.
				xmlString.append( tagCDATAValue( LABEL_TAG, uiField.getLabel()) );
				xmlString.append( tagValueIgnoreEmpty( IMAGE_TAG, uiField.getImageName() ) );
				xmlString.append( tagValueIgnoreEmpty( DEFAULT_VALUE_TAG, uiField.getDefaultValue() ) );
				xmlString.append( tagValue( VISIBLE_TAG, uiField.isVisible() ) );
				xmlString.append( tagValue( ENABLED_TAG, uiField.isEnabled() ) );
				xmlString.append( tagValue( NOT_NULL_TAG, uiField.isNullable() ) );
				if(uiField.getSpecifiedRendererStyle() != null){
				    xmlString.append(tagValue(RENDERER_STYLE_TAG,String.valueOf(uiField.getSpecifiedRendererStyle())));
				}
				if(uiField.getSpecifiedRendererColumnStyle() != null){
				    xmlString.append(tagValue(RENDERER_COLUMN_STYLE_TAG,String.valueOf(uiField.getSpecifiedRendererColumnStyle())));
				}
				if(uiField.getSpecifiedLabelStyle() != null){
				    xmlString.append(tagValue(LABEL_STYLE_TAG,String.valueOf(uiField.getSpecifiedLabelStyle())));
				}
				if(uiField.getSpecifiedLabelColumnStyle() != null){
				    xmlString.append(tagValue(LABEL_COLUMN_STYLE_TAG,String.valueOf(uiField.getSpecifiedLabelColumnStyle())));
				}
				// Label position and spans are always written as text, so the reader never falls
				// back to its defaults for fields saved here.
				xmlString.append(tagValue(LABEL_POSITION_TAG, String.valueOf(uiField.getSpecifiedLabelPosition())));
				xmlString.append(tagValue(ROW_SPAN_TAG, String.valueOf(uiField.getRowSpan())));
				xmlString.append(tagValue(COLUMN_SPAN_TAG, String.valueOf(uiField.getColumnSpan())));
				xmlString.append( tagValue( START_IN_NEW_ROW, uiField.isStartInNewRow() ) );
				xmlString.append( tagValue( DATE_FORMAT_TAG, uiField.getFormat() ) );
				
				// The type attribute keeps the real renderer name, which readDataFormat uses,
				// while the xsi:type attribute collapses every Custom-prefixed renderer to
				// CustomRenderer; for example, CustomPicker is written with xsi:type
				// CustomRenderer and type CustomPicker.
				String fieldRenderer = uiField.getRenderer();
				String uiRenderer = uiField.getRenderer();
				if ( fieldRenderer.startsWith("Custom") )
					uiRenderer = "CustomRenderer";
				
				xmlString.append( startTagWithAttr( RENDERER_TAG, "xsi:type", uiRenderer, "type", fieldRenderer) );
				xmlString.append( tagValue( TYPE_TAG, fieldRenderer) );
				
				FieldRendererProperties fieldRendererProperties = uiField.getFieldRendererProperties();
				
				if ( fieldRendererProperties != null ) {
	
					// Properties are cast according to the renderer name, so the stored properties
					// object has to be the class that readDataFormat creates for that name.
					if ( fieldRenderer.equals("TextField") ) {
						
						TextFieldProperties tfrp = (TextFieldProperties)fieldRendererProperties;
						// Password and read-only are written only when true, transform only when
						// it differs from TRANSFORM_NONE, and max length only when it is not -1;
						// an absent tag reads back as the reader's default.
						if (tfrp.isPassword())
							xmlString.append( tagValue( PASSWORD_TAG, tfrp.isPassword()) );
						
						if (tfrp.isReadOnly())
							xmlString.append( tagValue( READONLY_TAG, tfrp.isReadOnly() ) );
						
						if(tfrp.getTransform() != TextFieldProperties.TRANSFORM_NONE)
							 xmlString.append( tagValue( TRANSFORM_TAG, tfrp.getTransform() ) );

						
						xmlString.append( tagValue( WIDTH_TAG, tfrp.getWidth()) );

						if ( tfrp.getMaxLength() != -1 )
							xmlString.append( tagValue( MAX_LENGTH_TAG, tfrp.getMaxLength()));
						
						String lookupName = tfrp.getCustomLookUpName();
						if(lookupName != null){
							xmlString.append( tagValue( CUSTOM_LOOK_UP_NAME_TAG, lookupName ) );
						}
						
					} else if ( fieldRenderer.equals("TextArea") ) {
						
						TextAreaProperties tarp = (TextAreaProperties)fieldRendererProperties;
						xmlString.append( tagValue( WIDTH_TAG, tarp.getWidth()) );
						
						xmlString.append( tagValue( ROWS_TAG, tarp.getRows()) );
						
						if (tarp.isReadOnly())
							xmlString.append( tagValue( READONLY_TAG, tarp.isReadOnly() ) );
						
						// The text area transform is compared against the constant defined on
						// TextFieldProperties.
						if(tarp.getTransform() != TextFieldProperties.TRANSFORM_NONE)
							 xmlString.append( tagValue( TRANSFORM_TAG, tarp.getTransform() ) );
						
					} else if (fieldRenderer.equals("Choice")) {
						
						ChoiceProperties crp = (ChoiceProperties)fieldRendererProperties;
					    String choiceRenderer = crp.getChoiceRenderer();
					    xmlString.append( tagValue( CHOICE_RENDERER_TAG, choiceRenderer ) );
					    
					    // Height matters only for the list renderer and layout direction only for
					    // the radio renderer, so each is written just for that renderer.
					    if ( choiceRenderer.equals("ListChoiceRenderer") )
					    	xmlString.append( tagValue( HEIGHT_TAG, crp.getHeight() ) );
					    if ( choiceRenderer.equals("RadioChoiceRenderer") )
					    	xmlString.append( tagValue( LAYOUT_DIRECTION_TAG, crp.getRadioLayout() ) );
					    
					    // Value map entries are written as display then actual for each entry; the
					    // reader collects each tag kind separately and pairs them by position.
					    writeValueMap( crp.getValueMap(), xmlString );
						
					} else if ( fieldRenderer.startsWith("Custom") ) {
					    CustomProperties crp = (CustomProperties)fieldRendererProperties;
						xmlString.append( tagValue( WIDTH_TAG, crp.getWidth()) );
						writeValueMap( crp.getValueMap(), xmlString );
					}
				}
			    // Renderer-level custom attributes are placed inside the renderer element before
			    // it is closed, which is where readCustomAttributes looks for them.
			    if ( fieldRendererProperties != null )
			    	writeCustomAttributes(fieldRendererProperties.getCustomAttributes(), xmlString);
				xmlString.append( endTag( RENDERER_TAG ) );
				
				// Field-level attributes follow the renderer element directly under the field
				// element.
				writeCustomAttributes(uiField.getCustomAttributes(), xmlString);
				
			}
	        xmlString.append( endTag( FIELD_TAG ) );
		}
        xmlString.append( endTag( FIELDS_TAG ) );
	}
	
	/**
	 * Emits a displayvalue and actualvalue pair for each entry, in index order; an empty map
	 * writes nothing.
	 */
	private void writeValueMap(ValueMap valueMap, StringBuffer xmlString) {
		int count = valueMap.getValueMapCount();
		for(int i = 0; i < count; i ++) {
			DisplayToActualValueMap vm = valueMap.getValueMap(i);
		    xmlString.append( tagValue( DISPLAY_VALUE_TAG, vm.getDisplayValue() ));
		    xmlString.append( tagValue( ACTUAL_VALUE_TAG, vm.getActualValue() ));
		}
	}
	
	/**
	 * An empty list writes no customattributes element at all; the reader treats a missing element
	 * as no attributes.
	 */
	private void writeCustomAttributes(List<CustomAttribute> list, StringBuffer xmlString) {
		if(list.size() > 0) {
			xmlString.append( startTag( CUSTOM_ATTRIBUTES_TAG ) );
			for(int i = 0; i < list.size(); i ++) {
				CustomAttribute customAttr = list.get(i);
				xmlString.append( startTagWithAttr( PROPERTY_TAG, "name", customAttr.getAttributeName(),
						                                          "value", customAttr.getAttributeValue()) );
				xmlString.append( endTag( PROPERTY_TAG ) );
			}
			xmlString.append( endTag( CUSTOM_ATTRIBUTES_TAG ) );
		}
	}

	/**
	 * Writes the group properties read back by readFieldGroupProperties. Collapsible and instance
	 * separator are written only when their specified option is not AUTO, so AUTO is kept by the
	 * tag's absence.
	 */
	private void writeFieldGroupProperties( StringBuffer xmlString, UIFieldGroupBase section ) {

		xmlString.append( tagValue(SHOW_SECTION_HEADER_TAG, section.isShowSectionHeader()));
		if(section.getSpecifiedCollapsibleOption() != YesNoDefaultOption.AUTO) {
			 xmlString.append( tagValue( SECTION_COLLAPSIBLE_TAG, section.isCollapsible() ) );
		}
		if(section.getSpecifiedSectionInstanceSeparator() != YesNoDefaultOption.AUTO) {
			xmlString.append( tagValue( SECTION_INSTANCE_SEPARATOR_TAG, section.isSectionInstanceSeparator() ) );
		}
		xmlString.append( tagCDATAValue( SECTION_HEADER_LABEL_TAG, section.getSectionHeaderLabel() ) );
		xmlString.append( tagValueIgnoreEmpty( IMAGE_TAG, section.getImageName() ) );
		// The specified indent and both styles are always written; when a style is null, what the
		// reader receives depends on tagValue.
		xmlString.append( tagValue( INDENT_SUBFIELDS_TAG, section.getSpecifiedIndentSubFields()) );
		xmlString.append( tagValue( LABEL_STYLE_TAG, section.getSpecifiedLabelStyle()) );
		xmlString.append( tagValue( BACKGROUND_STYLE_TAG, section.getSpecifiedBackgroundStyle()) );
		
        // Write the custom layout properties
		boolean customSectionLayout = section.isCustomSectionLayout();
		xmlString.append( tagValue( CUSTOM_SECTION_LAYOUT_TAG, customSectionLayout) ); 

		// The column tag and layout style appear only with a custom layout, matching the reader,
		// which reads them only when customsectionlayout is true.
		if ( customSectionLayout ) {
			WebFormDesignerXML.writeColumnTag( this, xmlString, NUMBER_OF_COLUMNS_TAG, section.getColumnInfo() );			
			xmlString.append( tagValue(CUSTOM_SECTION_LAYOUT_STYLE_TAG, UIDataSection.styleIndexToString(section.getCustomLayoutStyle())) ); 
		}
		
        // The group's custom attributes close out its properties, using the same layout the reader
        // expects.
        writeCustomAttributes( section.getCustomAttributes(), xmlString );
	}
}
