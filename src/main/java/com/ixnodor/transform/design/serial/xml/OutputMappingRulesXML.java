/*
 * Supplies the output-direction tag names to BaseMappingRulesXML. In each mapping, a normalized
 * field is the source and an output field is the destination. Each override returns one of the
 * public constants below, so other code can match the same names.
 */
package com.ixnodor.transform.design.serial.xml;

public class OutputMappingRulesXML extends BaseMappingRulesXML {

    public static final String OUTPUT_MAPPING_RULES_TAG = "outputmappingrules";

    public static final String MAPPINGS_TAG = "outputmappings";

    public static final String MAPPING_TAG = "outputmapping";

    public static final String NORMALIZED_FIELD_TAG = "normalizedfield";

    public static final String OUTPUT_FIELD_TAG = "outputfield";

    @Override
    public String getRootTagOld() {
        return OUTPUT_MAPPING_RULES_TAG;
    }

    @Override
    protected String getMappingsTagOld() {
        return MAPPINGS_TAG;
    }

    @Override
    protected String getMappingTagOld() {
        return MAPPING_TAG;
    }

    @Override
    protected String getSourceFieldTagOld() {
        return NORMALIZED_FIELD_TAG;
    }

    @Override
    protected String getDestinationFieldTagOld() {
        return OUTPUT_FIELD_TAG;
    }

}
