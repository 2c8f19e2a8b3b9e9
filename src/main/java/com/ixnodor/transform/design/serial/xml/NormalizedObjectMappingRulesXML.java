package com.ixnodor.transform.design.serial.xml;

/**
 * Class for reading and writing the second part of a NormalizedObjectMappingFormat definition:
 * a list of mappings.
 */
public class NormalizedObjectMappingRulesXML extends BaseMappingRulesXML {
    
    /** The XML tag for a normalized object mapping rules. */
    public static final String NORMALIZED_MAPPING_RULES_TAG = "normalizedobjectmappingrules";

    /** The XML tag for a normalized  mapping collection tag. */
    public static final String MAPPINGS_TAG = "normalizedobjectmappings";

    /** The XML tag for a normalized  mapping tag. */
    public static final String MAPPING_TAG = "mapping";
    
    /** The XML tag for the source normalized field. */
    public static final String SRC_NORMALIZED_FIELD_TAG = "sourcenormalizedfield";

    /** The XML tag for the destination normalized field. */
    public static final String DEST_NORMALIZED_FIELD_TAG = "destinationormalizedfield";

    /**
     * Returns the old root tag.
     * @return the old root tag.
     */
    public String getRootTagOld() {
        // NormalizedObjectMappingFormatXML.read accepts this as the alternative root tag of the
        // rules block.
        return NORMALIZED_MAPPING_RULES_TAG;
    }
    
    /**
     * Returns the old tag name used for collection of mappings.
     * @return the tag name used for collection of mappings.
     */
    protected String getMappingsTagOld () {
        // The old names are the normalized-object-specific tags, kept so that older definitions
        // still map to this rules format.
        return MAPPINGS_TAG;
    }

	/**
	 * Returns the old tag name used for each mapping.
	 * @return the tag name used for each mapping.
	 */
	protected String getMappingTagOld () {
	    return MAPPING_TAG;
	}
	
    /**
     * Returns the old source field tag name.
     * @return the tag name.
     */
    protected String getSourceFieldTagOld() {
        return SRC_NORMALIZED_FIELD_TAG;
    }

    /**
     * Returns the old destination field tag name.
     * @return the tag name.
     */
    protected String getDestinationFieldTagOld() {
        // These tag texts must stay exactly as written to match the element names in files already
        // saved with them.
        return DEST_NORMALIZED_FIELD_TAG;
    }

}
