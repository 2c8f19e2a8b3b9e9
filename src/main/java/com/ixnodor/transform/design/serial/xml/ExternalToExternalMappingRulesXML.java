/*
 * Supplies the older element names (mappingrules, mappings, mapping, source-field,
 * destination-field) to the base mapping-rules serializer through its ...Old hooks.
 */
package com.ixnodor.transform.design.serial.xml;

public class ExternalToExternalMappingRulesXML extends BaseMappingRulesXML {

	public ExternalToExternalMappingRulesXML() {
	}

	public String getRootTagOld() {
		return "mappingrules";
	}
	
	protected String getMappingsTagOld() {
		return "mappings";
	}

	protected String getMappingTagOld() {
		return "mapping";
	}

	protected String getSourceFieldTagOld() {
		return "source-field";
	}

	protected String getDestinationFieldTagOld() {
		return "destination-field";
	}

}
