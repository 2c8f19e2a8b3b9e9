/*
 * Supplies BaseMappingRulesXML with the element names for database mapping rules: a
 * databasemapping root holding mappings, each mapping pairing a normalizedfield source with a
 * dbfield destination.
 */
package com.ixnodor.transform.design.serial.xml;

public class DatabaseFormatMappingRulesXML extends BaseMappingRulesXML  
{
	public static final String DATABASE_MAPPING_RULES_TAG = "databasemapping";
	public static final String MAPPINGS_TAG = "mappings";
	public static final String MAPPING_TAG = "mapping";
	public static final String NORMALIZED_FIELD_TAG = "normalizedfield";
	public static final String DATABASE_FIELD_TAG = "dbfield";
	
	
	@Override
    public String getRootTagOld()
	{
		return DATABASE_MAPPING_RULES_TAG;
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
		return DATABASE_FIELD_TAG;
	}

}
