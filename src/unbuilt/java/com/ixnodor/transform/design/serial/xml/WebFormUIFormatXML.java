/*
 * Converts a web-form UI design between its object model and XML. read checks the root tag, clears
 * the element's UI data format and hands it to readDataFormat. readDataFormat walks each field
 * element and, from its type, builds a section (recursing into the section's own nested fields), a
 * field group, a group end, a page break, a custom UI item, or a data field with renderer
 * properties. writeNode and writeDataFormat do the reverse, appending tags to a StringBuffer in
 * the same nesting. The writer leaves out several tags when they hold the value the reader falls
 * back to, so those values round-trip through the tag being absent.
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
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.ixnodor.transform.design.webforms.YesNoDefaultOption;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reader and writer for the root web-form UI tag; the tag-reading and tag-writing helpers it calls
 * come from DataFormatXML.
 */
public class WebFormUIFormatXML extends DataFormatXML {

    /**
     * These constants are the element names of the stored format, and the reader and writer both
     * use them. Changing a value changes the XML produced and stops documents already written with
     * the old name from being read.
     */
    public static final String WEBFORM_UI_FORMAT_TAG = "webformuiformat";
    /**
     * The two older names are passed to the lookups only when reading; the writer always emits
     * FIELDS_TAG and FIELD_TAG.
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
    /**
     * Values of the customfieldtype tag. The reader compares against the first two to choose a
     * UICustom subclass, and anything else falls through to a plain UICustom.
     */
    public static final String HORIZONTAL_LINE_FIELD_TYPE = "Horizontal Line";
    public static final String EMPTY_SPACE_FIELD_TYPE = "Empty Space";
    public static final String CUSTOM_UI_FIELD_TYPE = "CustomUI";
    public static final String PAGE_TITLE_TAG = "pagetitle";
    public static final String PAGE_NAME_TAG = "pagename";
    public static final String DATE_FORMAT_TAG = "dateformat";
    public static final String CUSTOM_ATTRIBUTES_TAG = "customattributes";
    public static final String PROPERTY_TAG = "property";

    /**
     * Returns the same name that read requires on the element it is given.
     */
    public String getRootTag() {
        return WEBFORM_UI_FORMAT_TAG;
    }

    /**
     * Any other root element name is rejected with a SerialException naming both the expected and
     * the found tag.
     */
    public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
        String name = nd.getNodeName();
        if(name != null && name.equals(WEBFORM_UI_FORMAT_TAG)) {
            WebFormUIDesignElement webFormUIDesignElement = (WebFormUIDesignElement) designElement;
            UIDataFormat nf = webFormUIDesignElement.getUIDataFormat();
            // Existing fields are cleared first, so importing replaces the current layout instead
            // of adding to it.
            nf.removeAllFields();
            readDataFormat(nf, nd, cxt);
        } else throw new SerialException("Error importing from XML. Expected tag '"+WEBFORM_UI_FORMAT_TAG+"' found '"+name+"'");
    }

    /**
     * Also used for sections. There the element passed in is the section's own field element,
     * which holds a nested fields tag written by the recursive call in writeDataFormat.
     */
    public void readDataFormat(DataFormat df, Element nd, SerializationContext cxt) throws SerialException {
        UIDataFormat nf =  (UIDataFormat) df;
        // Both the current and the older container tag names are passed to the lookup. A missing
        // container is an error, but a container with no field children simply adds nothing.
        Element fields = getSingleChildElement(nd, FIELDS_TAG, FIELDS_TAG_OLD);
        if(fields == null) throw new SerialException("Error importing from XML. Expected tag '"+FIELDS_TAG+"' under tag '"+WEBFORM_UI_FORMAT_TAG+"'");
        // The current and older field tag names are both passed here, matching the container
        // lookup above.
        NodeList fieldList = getChildElementsByTagName(fields, FIELD_TAG, FIELD_TAG_OLD);
        for(int i=0; i < fieldList.getLength(); i++) {
            Element fieldElm = (Element) fieldList.item(i);
            String fldName = getNormalizedSingleChildElementValue(fieldElm, NAME_TAG);
            String type = getSingleChildElementValue(fieldElm, TYPE_TAG);
            // A field element without a name or a type is skipped silently rather than failing the
            // whole import.
            if(fldName == null || type == null) continue;

            DesignerType designerType = null;
            // A type name that getDesignerType rejects leaves designerType null, so the
            // non-designer kinds (group, group end, page break, custom UI) are reached through the
            // string comparisons below. In the final branch the lookup is repeated without a
            // guard, so the type must resolve there.
            try {
                designerType = nf.getDesignerType(type);
            }  catch(IllegalArgumentException e) {}

            if(designerType != null && designerType.isSectionType()) {
                // addSection creates the section in this format. Its properties are then set, and
                // its nested fields are read by recursing into the same element.
                UIDataSection uiDataSection = (UIDataSection) nf.addSection(fldName.trim());
                readFieldGroupProperties(fieldElm, uiDataSection);
                // When the tags are absent minOccurs is 0 and maxOccurs is -1. The writer always
                // emits both, so stored files normally carry explicit values.
                int minOccurs = getSingleChildElementIntValue(fieldElm, "minoccurs", 0);
                int maxOccurs = getSingleChildElementIntValue(fieldElm, "maxoccurs", -1);
                uiDataSection.setMinOccurs(minOccurs);
                uiDataSection.setMaxOccurs(maxOccurs);
                readDataFormat((UIDataFormat)uiDataSection.getSectionFormat(), fieldElm, cxt);
            } else if(type.equals(UIType.WEBFORM_FIELD_GROUP_TYPE.getName())){
                UIFieldGroup fieldGroup = new UIFieldGroup(fldName.trim());
                readFieldGroupProperties(fieldElm, fieldGroup);
                nf.addField(fieldGroup);
            } else if(type.equals(UIType.WEBFORM_FIELD_GROUP_END_TYPE.getName())){
                // A group end carries only its name and type; nothing else is written for it.
                UIFieldGroupEnd uiPageBreak = new UIFieldGroupEnd(fldName.trim());
                nf.addField(uiPageBreak);
            } else if(type.equals(UIType.WEBFORM_PAGEBREAK_TYPE.getName())){
                UIPageBreak uiPageBreak = new UIPageBreak(fldName.trim());
                // The column info on a page break falls back to 0 when the tag is absent, whereas
                // a custom section layout falls back to 1.
                WebFormDesignerXML.readColumnTag(fieldElm, NUMBER_OF_COLUMNS_TAG, uiPageBreak.getColumnInfo(), 0);
                uiPageBreak.setSpecifiedPageTitle(getSingleChildElementValue(fieldElm, PAGE_TITLE_TAG));
                uiPageBreak.setPageName(getSingleChildElementValue(fieldElm, PAGE_NAME_TAG));
                nf.addField(uiPageBreak);
            }
            else if(type.equals(UIType.WEBFORM_CUSTOMUI_TYPE.getName())){
                // The customfieldtype value picks the subclass. For example "Empty Space" gives
                // UIEmptySpace, while "CustomUI", any other value, or a missing tag gives a plain
                // UICustom named after the field. The stored name is not passed to the two special
                // constructors.
                String customFieldType = getSingleChildElementValue(fieldElm, CUSTOM_FIELD_TYPE_TAG);
                UICustom uiCustom = null;
                if(customFieldType != null ){
                    if(customFieldType.equals(HORIZONTAL_LINE_FIELD_TYPE)) {
                        uiCustom = new UIHorizontalRule();
                    }else if(customFieldType.equals(EMPTY_SPACE_FIELD_TYPE)){
                        uiCustom = new UIEmptySpace();
                    }else uiCustom = new UICustom(fldName.trim());
                }else uiCustom = new UICustom(fldName.trim());

                // Spans default to 1 and the new-row flag defaults to false. The writer always
                // emits all three, so these defaults only apply to incomplete input.
                uiCustom.setColumnSpan(getSingleChildElementIntValue(fieldElm, COLUMN_SPAN_TAG, 1));
                uiCustom.setRowSpan(getSingleChildElementIntValue(fieldElm, ROW_SPAN_TAG, 1));
                uiCustom.setStartInNewRow(getSingleChildElementBooleanValue(fieldElm, START_IN_NEW_ROW, false));
                uiCustom.setCustomText(getSingleChildElementValue(fieldElm, CUSTOM_TEXT));
                nf.addField(uiCustom);
            } else {
                // visible and enabled default to true, and notnull defaults to false.
                boolean visible = getSingleChildElementBooleanValue(fieldElm, VISIBLE_TAG, true);
                boolean enabled = getSingleChildElementBooleanValue(fieldElm, ENABLED_TAG, true);
                boolean notNull = getSingleChildElementBooleanValue(fieldElm, NOT_NULL_TAG, false);
                String labelStr = getSingleChildElementValue(fieldElm, LABEL_TAG);
                String labelIconStr = getSingleChildElementValue(fieldElm, IMAGE_TAG);
                String defaultValueStr = getSingleChildElementValue(fieldElm, DEFAULT_VALUE_TAG);
                Element rendererElement = getSingleChildElement(fieldElm, RENDERER_TAG);
                // The renderer kind comes from the renderer element's type attribute, not from the
                // nested type tag that the writer also emits. Per DOM's getAttribute, a missing
                // attribute yields an empty string, which matches none of the branches below.
                String rendererStr = rendererElement.getAttribute("type");
                int columnSpan = getSingleChildElementIntValue(fieldElm, COLUMN_SPAN_TAG, 1);
                int rowSpan = getSingleChildElementIntValue(fieldElm, ROW_SPAN_TAG, 1);
                String rendererStyleStr = getSingleChildElementValue(fieldElm, RENDERER_STYLE_TAG);
                String rendererColumnStyleStr = getSingleChildElementValue(fieldElm, RENDERER_COLUMN_STYLE_TAG);
                String labelStyleStr = getSingleChildElementValue(fieldElm, LABEL_STYLE_TAG);
                String labelColumnStyleStr = getSingleChildElementValue(fieldElm, LABEL_COLUMN_STYLE_TAG);
                int labelPosition = getSingleChildElementIntValue(fieldElm, LABEL_POSITION_TAG, 0);
                // addField builds the field from the resolved designer type and returns it. The
                // cast assumes that every type reaching this branch produces a UIDataField.
                UIDataField uiDataField = (UIDataField)nf.addField(fldName.trim(),nf.getDesignerType(type));
                uiDataField.setStartInNewRow(getSingleChildElementBooleanValue(fieldElm, START_IN_NEW_ROW, false));
                FieldRendererProperties fieldRendererProperties = null;
                // Each known renderer gets its own properties object. Any other renderer string
                // leaves fieldRendererProperties null.
                if(rendererStr.equals("TextField")) {
                    TextFieldProperties textFieldProperties = new TextFieldProperties(uiDataField);
                    fieldRendererProperties = textFieldProperties;
                    // The defaults here (width 10, max length -1, password and read-only false,
                    // transform 0) mirror what the writer omits. For example, a field with no max
                    // length is written without a max-length tag and reads back as -1.
                    int width = getSingleChildElementIntValue(rendererElement, WIDTH_TAG, 10);
                    int maxLength = getSingleChildElementIntValue(rendererElement, MAX_LENGTH_TAG, -1);
                    boolean password = getSingleChildElementBooleanValue(rendererElement, PASSWORD_TAG, false);
                    boolean readonly = getSingleChildElementBooleanValue(rendererElement, READONLY_TAG, false);
                    int transform = getSingleChildElementIntValue(rendererElement, TRANSFORM_TAG, 0);
                    getSingleChildElementValue(rendererElement, CUSTOM_LOOK_UP_TAG);
                    String customLookUpNameStr = getSingleChildElementValue(rendererElement, CUSTOM_LOOK_UP_NAME_TAG);
                    textFieldProperties.setWidth(width);
                    textFieldProperties.setMaxLength(maxLength);
                    textFieldProperties.setPassword(password);
                    textFieldProperties.setReadOnly(readonly);
                    textFieldProperties.setTransform(transform);
                    // A lookup name is stored only when non-empty, so an empty tag leaves the
                    // properties' own value in place.
                    if(customLookUpNameStr != null && !customLookUpNameStr.equals("")) textFieldProperties.setCustomLookUpName(customLookUpNameStr);
                } else if(rendererStr.equals("Label")) {
                    fieldRendererProperties = new LabelProperties();
                } else if(rendererStr.equals("TextArea")) {
                    fieldRendererProperties = new TextAreaProperties();
                    // A text area defaults to width 10 and 1 row. The writer always emits both, so
                    // these defaults apply only when the tags are missing.
                    int width = getSingleChildElementIntValue(rendererElement, WIDTH_TAG, 10);
                    ((TextAreaProperties)fieldRendererProperties).setWidth(width);
                    int rows = getSingleChildElementIntValue(rendererElement, ROWS_TAG, 1);
                    ((TextAreaProperties)fieldRendererProperties).setRows(rows);
                    boolean readonly = getSingleChildElementBooleanValue(rendererElement, READONLY_TAG, false);
                    ((TextAreaProperties)fieldRendererProperties).setReadOnly(readonly);
                    int transform = getSingleChildElementIntValue(rendererElement, TRANSFORM_TAG, 0);
                    ((TextAreaProperties)fieldRendererProperties).setTransform(transform);
                } else if(rendererStr.equals("Choice") || rendererStr.equals("ComboBox")) {
                    fieldRendererProperties = new ChoiceProperties();
                    // Height defaults to 4 and layout direction to 1. The writer emits height only
                    // for ListChoiceRenderer and direction only for RadioChoiceRenderer, so other
                    // choice renderers read these values back as their defaults.
                    int height = getSingleChildElementIntValue(rendererElement, HEIGHT_TAG, 4);
                    String choiceRendererStr = getSingleChildElementValue(rendererElement, CHOICE_RENDERER_TAG);
                    // A missing choice renderer tag falls back to ComboChoiceRenderer.
                    if(choiceRendererStr == null) choiceRendererStr = "ComboChoiceRenderer";
                    ChoiceProperties choiceProperties = ((ChoiceProperties)fieldRendererProperties);
                    choiceProperties.setChoiceRenderer(choiceRendererStr);
                    choiceProperties.setHeight(height);
                    int radioLayout = getSingleChildElementIntValue(rendererElement, LAYOUT_DIRECTION_TAG, 1);
                    choiceProperties.setRadioLayout(radioLayout);
                    readValueMap(rendererElement, choiceProperties.getValueMap());
                } else if(rendererStr.startsWith("Custom")) {
                    int width = getSingleChildElementIntValue(rendererElement, WIDTH_TAG, 10);
                    CustomProperties customProperties = new CustomProperties();
                    customProperties.setWidth(width);
                    readValueMap(rendererElement, customProperties.getValueMap());
                    fieldRendererProperties = customProperties;
                }
                // The label is replaced only when the tag is present, and the default value only
                // when it is non-empty; the default value is trimmed before storing.
                if(labelStr != null) uiDataField.setLabel(labelStr);
                uiDataField.setImageName(labelIconStr);
                if(defaultValueStr != null && !defaultValueStr.equals("")) uiDataField.setDefaultValue(defaultValueStr.trim());
                // Renderer properties and the renderer's own custom attributes are attached only
                // when a renderer name was found.
                if(rendererStr != null && !rendererStr.equals("")) {
                    // A ComboBox renderer is stored as a Choice renderer
                    if(rendererStr.equals("ComboBox"))
                        uiDataField.setRenderer("Choice");
                    else uiDataField.setRenderer(rendererStr.trim());
                    // These custom attributes come from inside the renderer element. The
                    // field-level ones are read separately from the field element at the end of
                    // this branch.
                    List list = fieldRendererProperties.getCustomAttributes();
                    readCustomAttributes(rendererElement, list);
                    uiDataField.setFieldRendererProperties(fieldRendererProperties);
                }
                uiDataField.setVisible(visible);
                uiDataField.setEnabled(enabled);
                // setNullable receives the value read from the notnull tag, and the writer emits
                // isNullable() under that same tag, so the value round-trips unchanged.
                uiDataField.setNullable(notNull);
                uiDataField.setSpecifiedLabelPosition(labelPosition);
                uiDataField.setRowSpan(rowSpan);
                uiDataField.setColumnSpan(columnSpan);
                // Each style is set only when its tag is present, so a style left unspecified
                // stays unspecified. The writer likewise omits null styles.
                if(rendererStyleStr != null) uiDataField.setSpecifiedRendererStyle(rendererStyleStr);
                if(rendererColumnStyleStr != null) uiDataField.setSpecifiedRendererColumnStyle(rendererColumnStyleStr);
                if(labelStyleStr != null) uiDataField.setSpecifiedLabelStyle(labelStyleStr);
                if(labelColumnStyleStr != null) uiDataField.setSpecifiedLabelColumnStyle(labelColumnStyleStr);
                // The date format is read for every data field, not only date types, and is
                // applied only when the tag exists.
                String format = getSingleChildElementValue(fieldElm, DATE_FORMAT_TAG);
                if(format!=null) uiDataField.setFormat(format);
                List list = uiDataField.getCustomAttributes();
                readCustomAttributes(fieldElm, list);
            }
        }
    }

    /**
     * Pairs the j-th actualvalue with the j-th displayvalue. The two lists are gathered
     * separately, so only their relative order counts, not how they are interleaved. When there
     * are more actual values than display values, the extra actual values are skipped because
     * item(j) returns null past the end.
     */
    private void readValueMap(Element rendererElement, ValueMap valueMap) {
        NodeList actualValueList = getChildElementsByTagName(rendererElement,  ACTUAL_VALUE_TAG);
        NodeList displayValueList = getChildElementsByTagName(rendererElement,  DISPLAY_VALUE_TAG);
        for(int j = 0; j < actualValueList.getLength(); j++) {
            Element actualValueElm = (Element) actualValueList.item(j);
            Element displayValueElm = (Element) displayValueList.item(j);
            if(actualValueElm == null || displayValueElm == null) continue;
            String actualValue = getElementText(actualValueElm);
            String displayValue = getElementText(displayValueElm);
            // putValueMap takes the actual value first, then the display value.
            valueMap.putValueMap(actualValue, displayValue);
        }
    }

    /**
     * Appends to the caller's list without clearing it. A missing customattributes tag adds
     * nothing, which matches the writer leaving the tag out for an empty list.
     */
    private void readCustomAttributes(Element fieldElm, List list) {
        Element customAttributesElement = getSingleChildElement(fieldElm, CUSTOM_ATTRIBUTES_TAG);
        if(customAttributesElement != null){
            NodeList customAttributesList = getChildElementsByTagName(customAttributesElement,  PROPERTY_TAG);
            for(int j = 0; j < customAttributesList.getLength(); j++) {
                // Each property element supplies its name and value as attributes, in the form
                // written by writeCustomAttributes.
                String attributeName = ((Element) customAttributesList.item(j)).getAttribute("name");
                String attributeValue =  ((Element) customAttributesList.item(j)).getAttribute("value");
                list.add(new CustomAttribute(attributeName, attributeValue));
            }
        }
    }

    /**
     * Shared by sections and field groups, since both are UIFieldGroupBase.
     */
    private void readFieldGroupProperties(Element fieldElm, UIFieldGroupBase fieldGroup) {
        String sectionHeader = getSingleChildElementValue(fieldElm, SECTION_HEADER_LABEL_TAG);
        fieldGroup.setSectionHeaderLabel(sectionHeader);
        String imageStr = getSingleChildElementValue(fieldElm, IMAGE_TAG);
        fieldGroup.setImageName(imageStr);
        // Showing the section header defaults to true when the tag is absent.
        boolean showSectionHeader = getSingleChildElementBooleanValue(fieldElm, SHOW_SECTION_HEADER_TAG, true);
        fieldGroup.setShowSectionHeader(showSectionHeader);
        boolean sectionCollapsible = getSingleChildElementBooleanValue(fieldElm, SECTION_COLLAPSIBLE_TAG, false);
        // Collapsible and instance-separator are applied only when their tags exist, so an absent
        // tag keeps the group's own setting. The writer omits them when the option is AUTO, which
        // lets AUTO round-trip through absence.
        if(getSingleChildElement(fieldElm, SECTION_COLLAPSIBLE_TAG) != null)
            fieldGroup.setCollapsible(sectionCollapsible);
        boolean sectionInstanceSeparator = getSingleChildElementBooleanValue(fieldElm, SECTION_INSTANCE_SEPARATOR_TAG, false);
        if(getSingleChildElement(fieldElm, SECTION_INSTANCE_SEPARATOR_TAG) != null)
            fieldGroup.setSectionInstanceSeparator(sectionInstanceSeparator);

        // The indent level defaults to 0 when the tag is missing.
        int indentSubField = getSingleChildElementIntValue(fieldElm, INDENT_SUBFIELDS_TAG, 0);
        String labelStyleStr = getSingleChildElementValue(fieldElm, LABEL_STYLE_TAG);
        String backgroundStyleStr = getSingleChildElementValue(fieldElm, BACKGROUND_STYLE_TAG);
        if(labelStyleStr != null) fieldGroup.setSpecifiedLabelStyle(labelStyleStr);
        if(backgroundStyleStr != null) fieldGroup.setSpecifiedBackgroundStyle(backgroundStyleStr);
        try {
            fieldGroup.setSpecifiedIndentSubFields(indentSubField);
        } catch(NumberFormatException e) {
            fieldGroup.setSpecifiedIndentSubFields(1);
        }
        // Repeating defaults to false, and the custom-layout flag also defaults to false.
        boolean repeating = getSingleChildElementBooleanValue(fieldElm, REPEATING_TAG, false);
        fieldGroup.setRepeating(repeating);
        boolean customSectionLayout = getSingleChildElementBooleanValue(fieldElm, CUSTOM_SECTION_LAYOUT_TAG, false);
        fieldGroup.setCustomSectionLayout(customSectionLayout);
        // Column info and layout style are read only for custom layouts. Here the column default
        // is 1, and the style string is converted back to an index, the reverse of
        // styleIndexToString in the writer.
        if(customSectionLayout) {
            WebFormDesignerXML.readColumnTag(fieldElm, NUMBER_OF_COLUMNS_TAG, fieldGroup.getColumnInfo(), 1);
            fieldGroup.setCustomLayoutStyle(UIFieldGroupBase.styleStringToIndex(getSingleChildElementValue(fieldElm, CUSTOM_SECTION_LAYOUT_STYLE_TAG)));
        }

        // Group attributes go through addCustomAttribute on the group rather than into a list, but
        // the XML shape is the same as readCustomAttributes reads.
        Element customAttributesElement = getSingleChildElement(fieldElm, CUSTOM_ATTRIBUTES_TAG);
        if(customAttributesElement != null){
            NodeList customAttributesList = getChildElementsByTagName(customAttributesElement,  PROPERTY_TAG);
            for(int j = 0; j < customAttributesList.getLength(); j++) {
                String attributeName = ((Element) customAttributesList.item(j)).getAttribute("name");
                String attributeValue =  ((Element) customAttributesList.item(j)).getAttribute("value");
                fieldGroup.addCustomAttribute(attributeName, attributeValue);
            }
        }
    }

    /**
     * Produces the root element around the field list; read accepts this root element.
     */
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        try {
            StringBuffer toRet = new StringBuffer();
            WebFormUIDesignElement webFormUIDesignElement = (WebFormUIDesignElement) elm;
            toRet.append(startTag(WEBFORM_UI_FORMAT_TAG));
            writeDataFormat(webFormUIDesignElement.getUIDataFormat(), toRet, cxt);
            toRet.append(endTag(WEBFORM_UI_FORMAT_TAG));
            return toRet;
        } catch(RuntimeException e) {
            throw e;
        }
    }

    /**
     * Emits one field element per field in index order. The instanceof chain picks the shape, and
     * the reader's type checks must reach the same branch for the output to read back.
     */
    public void writeDataFormat(DataFormat df, StringBuffer toRet, SerializationContext cxt) {
        UIDataFormat nf =  (UIDataFormat) df;
        toRet.append(startTag(FIELDS_TAG));
        int fieldsCount = nf.getFieldCount();
        for(int i=0; i < fieldsCount; i++) {
            DataField fld = nf.getField(i);
            toRet.append(startTag(FIELD_TAG));
            toRet.append(tagValue(NAME_TAG, fld.getName()));
            // A section writes its group properties, then its occurrence bounds, then its nested
            // fields tag inside its own field element. This nesting is what readDataFormat
            // recurses into.
            if(fld instanceof UIDataSection){
                toRet.append(tagValue(TYPE_TAG, fld.getType().toString()));
                UIDataSection sec = (UIDataSection)fld;
                writeFieldGroupProperties(toRet, sec);
                UIDataFormat uiDataFormat = (UIDataFormat)sec.getSectionFormat();
                toRet.append(tagValue("minoccurs", sec.getMinOccurs()));
                toRet.append(tagValue("maxoccurs", sec.getMaxOccurs()));
                writeDataFormat(uiDataFormat, toRet, cxt);
            } else if(fld instanceof UIPageBreak){
                UIPageBreak uiPageBreak = (UIPageBreak) fld;
                toRet.append(tagValue(TYPE_TAG, fld.getType().toString()));
                // Page breaks store column info, title and page name, which are the same three
                // items the reader restores.
                WebFormDesignerXML.writeColumnTag(this, toRet, NUMBER_OF_COLUMNS_TAG, uiPageBreak.getColumnInfo());
                toRet.append(tagValue(PAGE_TITLE_TAG, uiPageBreak.getSpecifiedPageTitle()));
                toRet.append(tagValue(PAGE_NAME_TAG, uiPageBreak.getPageName()));

            } else if(fld instanceof UIFieldGroup){
                UIFieldGroup uiPageBreak = (UIFieldGroup) fld;
                // The type written is the UIType name, which the reader compares against directly
                // instead of resolving it through getDesignerType.
                toRet.append(tagValue(TYPE_TAG, UIType.WEBFORM_FIELD_GROUP_TYPE.getName()));
                writeFieldGroupProperties(toRet, uiPageBreak);
            } else if(fld instanceof UIFieldGroupEnd){
                UIFieldGroupEnd end = (UIFieldGroupEnd) fld;
                toRet.append(tagValue(TYPE_TAG, fld.getType().toString()));
            } else if(fld instanceof UICustom){
                UICustom uiCustom = (UICustom)fld;
                toRet.append(tagValue(TYPE_TAG, fld.getType().toString()));
                if(fld instanceof UIHorizontalRule) toRet.append(tagValue(CUSTOM_FIELD_TYPE_TAG, HORIZONTAL_LINE_FIELD_TYPE));
                else if(fld instanceof UIEmptySpace) toRet.append(tagValue(CUSTOM_FIELD_TYPE_TAG, EMPTY_SPACE_FIELD_TYPE));
                else toRet.append(tagValue(CUSTOM_FIELD_TYPE_TAG, CUSTOM_UI_FIELD_TYPE));
                // Custom text is written as CDATA and left out when empty.
                toRet.append(tagCDATAValueIgnoreEmpty(CUSTOM_TEXT, uiCustom.getCustomText()));
                toRet.append(tagValue(ROW_SPAN_TAG, uiCustom.getRowSpan()));
                toRet.append(tagValue(COLUMN_SPAN_TAG, uiCustom.getColumnSpan()));
                toRet.append(tagValue(START_IN_NEW_ROW, uiCustom.isStartInNewRow()));
            } else {
                UIDataField uiDataField = (UIDataField) fld;
                toRet.append(tagValue(TYPE_TAG, fld.getType().toString()));
                // The label is always written as CDATA; image and default value are left out when
                // empty.
                toRet.append(tagCDATAValue(LABEL_TAG, uiDataField.getLabel()));
                toRet.append(tagValueIgnoreEmpty(IMAGE_TAG, uiDataField.getImageName()));
                toRet.append(tagValueIgnoreEmpty(DEFAULT_VALUE_TAG, uiDataField.getDefaultValue()));
                toRet.append(tagValue(VISIBLE_TAG, uiDataField.isVisible()));
                toRet.append(tagValue(ENABLED_TAG, uiDataField.isEnabled()));
                toRet.append(tagValue(NOT_NULL_TAG, uiDataField.isNullable()));
                if(uiDataField.getSpecifiedRendererStyle() != null) toRet.append(tagValue(RENDERER_STYLE_TAG, String.valueOf(uiDataField.getSpecifiedRendererStyle())));
                if(uiDataField.getSpecifiedRendererColumnStyle() != null) toRet.append(tagValue(RENDERER_COLUMN_STYLE_TAG, String.valueOf(uiDataField.getSpecifiedRendererColumnStyle())));
                if(uiDataField.getSpecifiedLabelStyle() != null) toRet.append(tagValue(LABEL_STYLE_TAG, String.valueOf(uiDataField.getSpecifiedLabelStyle())));
                if(uiDataField.getSpecifiedLabelColumnStyle() != null) toRet.append(tagValue(LABEL_COLUMN_STYLE_TAG, String.valueOf(uiDataField.getSpecifiedLabelColumnStyle())));
                // Label position and spans are always written, as strings.
                toRet.append(tagValue(LABEL_POSITION_TAG, String.valueOf(uiDataField.getSpecifiedLabelPosition())));
                toRet.append(tagValue(ROW_SPAN_TAG, String.valueOf(uiDataField.getRowSpan())));
                toRet.append(tagValue(COLUMN_SPAN_TAG, String.valueOf(uiDataField.getColumnSpan())));
                toRet.append(tagValue(START_IN_NEW_ROW, uiDataField.isStartInNewRow()));
                toRet.append(tagValue(DATE_FORMAT_TAG, uiDataField.getFormat()));
                String renderer = uiDataField.getRenderer();
                // xsi:type normally equals the renderer name, but any Custom-prefixed renderer is
                // tagged CustomRenderer, while the type attribute keeps the exact name. For
                // example CustomDate gives xsi:type "CustomRenderer" and type "CustomDate"; the
                // reader relies on the type attribute.
                String rendererXSIType = uiDataField.getRenderer();
                if(renderer.startsWith("Custom")) rendererXSIType = "CustomRenderer";
                toRet.append(startTagWithAttr(RENDERER_TAG, "xsi:type", rendererXSIType, "type", renderer));
                toRet.append(tagValue(TYPE_TAG, renderer));
                FieldRendererProperties fieldRendererProperties = uiDataField.getFieldRendererProperties();
                // With no properties object, the renderer element holds only its type tag before
                // closing.
                if(fieldRendererProperties != null) {
                    if(renderer.equals("TextField")) {
                        TextFieldProperties textFieldProperties = (TextFieldProperties)fieldRendererProperties;
                        // Flags and numbers are omitted when they equal the reader's defaults
                        // (false, transform 0, max length -1). Width is always written.
                        if(textFieldProperties.isPassword()) toRet.append(tagValue(PASSWORD_TAG, textFieldProperties.isPassword()));
                        if(textFieldProperties.isReadOnly()) toRet.append(tagValue(READONLY_TAG, textFieldProperties.isReadOnly()));
                        if(textFieldProperties.getTransform() != 0) toRet.append(tagValue(TRANSFORM_TAG, textFieldProperties.getTransform()));
                        toRet.append(tagValue(WIDTH_TAG, textFieldProperties.getWidth()));
                        if(textFieldProperties.getMaxLength() != -1) toRet.append(tagValue(MAX_LENGTH_TAG, textFieldProperties.getMaxLength()));
                        String customLookUpName = textFieldProperties.getCustomLookUpName();
                        if(customLookUpName != null) toRet.append(tagValue(CUSTOM_LOOK_UP_NAME_TAG, customLookUpName));
                    } else if(renderer.equals("TextArea")) {
                        TextAreaProperties textAreaProperties = (TextAreaProperties)fieldRendererProperties;
                        toRet.append(tagValue(WIDTH_TAG, textAreaProperties.getWidth()));
                        toRet.append(tagValue(ROWS_TAG, textAreaProperties.getRows()));
                        if(textAreaProperties.isReadOnly()) toRet.append(tagValue(READONLY_TAG, textAreaProperties.isReadOnly()));
                        if(textAreaProperties.getTransform() != 0) toRet.append(tagValue(TRANSFORM_TAG, textAreaProperties.getTransform()));
                    } else if(renderer.equals("Choice")) {
                        ChoiceProperties choiceProperties = (ChoiceProperties)fieldRendererProperties;
                        String choiceRenderer = choiceProperties.getChoiceRenderer();
                        toRet.append(tagValue(CHOICE_RENDERER_TAG, choiceRenderer));
                        // Height matters only for the list renderer and layout direction only for
                        // the radio renderer, so each is written only for that renderer.
                        if(choiceRenderer.equals("ListChoiceRenderer")) toRet.append(tagValue(HEIGHT_TAG, choiceProperties.getHeight()));
                        if(choiceRenderer.equals("RadioChoiceRenderer")) toRet.append(tagValue(LAYOUT_DIRECTION_TAG, choiceProperties.getRadioLayout()));
                        writeValueMap(choiceProperties.getValueMap(), toRet);
                    } else if(renderer.startsWith("Custom")) {
                        CustomProperties customProperties = (CustomProperties)fieldRendererProperties;
                        toRet.append(tagValue(WIDTH_TAG, customProperties.getWidth()));
                        writeValueMap(customProperties.getValueMap(), toRet);
                    }
                }
                // Renderer-level custom attributes are written inside the renderer element, before
                // it closes, so the reader finds them under the renderer element.
                if(fieldRendererProperties != null){
                    List list = fieldRendererProperties.getCustomAttributes();
                    writeCustomAttributes(list, toRet);
                }
                toRet.append(endTag(RENDERER_TAG));
                // Field-level custom attributes follow the renderer element directly inside the
                // field element.
                List customAttributes = uiDataField.getCustomAttributes();
                writeCustomAttributes(customAttributes, toRet);
            }
            toRet.append(endTag(FIELD_TAG));
        }
        toRet.append(endTag(FIELDS_TAG));
    }

    /**
     * Writes each pair as displayvalue then actualvalue. The reader matches pairs by position
     * within each tag name, so the two counts stay equal.
     */
    private void writeValueMap(ValueMap valueMap, StringBuffer toRet) {
        int valueMapCount = valueMap.getValueMapCount();
        for(int j = 0; j < valueMapCount; j++) {
            DisplayToActualValueMap displayToActualValueMap = valueMap.getValueMap(j);
            toRet.append(tagValue(DISPLAY_VALUE_TAG, displayToActualValueMap.getDisplayValue()));
            toRet.append(tagValue(ACTUAL_VALUE_TAG, displayToActualValueMap.getActualValue()));
        }
    }
    /**
     * An empty list writes nothing at all, not even an empty container, and the reader treats that
     * absence as no attributes.
     */
    private void writeCustomAttributes(List customAttributes, StringBuffer toRet) {
        if(customAttributes.size() > 0) {
            toRet.append(startTag(CUSTOM_ATTRIBUTES_TAG));
            for(int j = 0; j < customAttributes.size(); j++) {
                CustomAttribute customAttribute = (CustomAttribute)customAttributes.get(j);
                // Each attribute becomes an empty property element carrying name and value
                // attributes, which is the shape readCustomAttributes reads.
                toRet.append(startTagWithAttr(PROPERTY_TAG, "name", customAttribute.getAttributeName(),"value", customAttribute.getAttributeValue()));
                toRet.append(endTag(PROPERTY_TAG));
            }
            toRet.append(endTag(CUSTOM_ATTRIBUTES_TAG));
        }
    }
    private void writeFieldGroupProperties(StringBuffer toRet, UIFieldGroupBase sec) {
        toRet.append(tagValue(SHOW_SECTION_HEADER_TAG, sec.isShowSectionHeader()));
        // The collapsible and instance-separator values are written only when their option is not
        // AUTO, so on reading, an AUTO setting is left to the group's default.
        if(sec.getSpecifiedCollapsibleOption() != YesNoDefaultOption.AUTO)
            toRet.append(tagValue(SECTION_COLLAPSIBLE_TAG, sec.isCollapsible()));
        if(sec.getSpecifiedSectionInstanceSeparator() != YesNoDefaultOption.AUTO)
            toRet.append(tagValue(SECTION_INSTANCE_SEPARATOR_TAG, sec.isSectionInstanceSeparator()));
        toRet.append(tagCDATAValue(SECTION_HEADER_LABEL_TAG, sec.getSectionHeaderLabel()));
        toRet.append(tagValueIgnoreEmpty(IMAGE_TAG, sec.getImageName()));
        // The indent level is always written, so the reader's default of 0 is used only for files
        // that lack the tag.
        toRet.append(tagValue(INDENT_SUBFIELDS_TAG, sec.getSpecifiedIndentSubFields()));
        String labelStyle = sec.getSpecifiedLabelStyle();
        toRet.append(tagValue(LABEL_STYLE_TAG, labelStyle));
        String backgroundStyle = sec.getSpecifiedBackgroundStyle();
        toRet.append(tagValue(BACKGROUND_STYLE_TAG, backgroundStyle));
        boolean customSectionLayout = sec.isCustomSectionLayout();
        toRet.append(tagValue(CUSTOM_SECTION_LAYOUT_TAG, customSectionLayout));
        // Column info and the layout style name are written only for custom layouts, matching the
        // condition under which the reader restores them.
        if(customSectionLayout) {
            WebFormDesignerXML.writeColumnTag(this, toRet, NUMBER_OF_COLUMNS_TAG, sec.getColumnInfo());
            toRet.append(tagValue(CUSTOM_SECTION_LAYOUT_STYLE_TAG, UIDataSection.styleIndexToString(sec.getCustomLayoutStyle())));
        }
        // Group custom attributes come last, in the same property shape the reader iterates over.
        List customAttributes = sec.getCustomAttributes();
        writeCustomAttributes(customAttributes, toRet);
    }
}
