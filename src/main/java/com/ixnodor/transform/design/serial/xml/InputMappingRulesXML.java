/*
 * Supplies the input-side tag names for BaseMappingRulesXML through its *Old getters: "inputfield"
 * as the source field and "normalizedfield" as the destination field.
 */
package com.ixnodor.transform.design.serial.xml;

public class InputMappingRulesXML extends BaseMappingRulesXML
{
    public static final String INPUT_MAPPING_RULES_TAG = "inputmappingrules";
    public static final String MAPPINGS_TAG = "inputmappings";
    public static final String MAPPING_TAG = "inputmapping";
    public static final String NORMALIZED_FIELD_TAG = "normalizedfield";
    public static final String INPUT_FIELD_TAG = "inputfield";
    public static final String DEST_MESSAGE_ATTR = "destinationmessage";

    /**
     * InputOutputFormatXML.readMappingRules accepts this older root tag as well as the current
     * one.
     */
    public String getRootTagOld()
    {
        return INPUT_MAPPING_RULES_TAG;
    }

    protected String getMappingsTagOld()
    {
        return MAPPINGS_TAG;
    }

    protected String getMappingTagOld()
    {
        return MAPPING_TAG;
    }

    protected String getSourceFieldTagOld()
    {
        return INPUT_FIELD_TAG;
    }

    protected String getDestinationFieldTagOld()
    {
        return NORMALIZED_FIELD_TAG;
    }
}
