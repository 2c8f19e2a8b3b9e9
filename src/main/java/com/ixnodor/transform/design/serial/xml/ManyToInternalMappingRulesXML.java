/*
 * Returns fixed tag names from the five BaseMappingRulesXML hooks whose names end in Old; the
 * root-tag hook is public and the other four are protected.
 */
package com.ixnodor.transform.design.serial.xml;

public class ManyToInternalMappingRulesXML extends BaseMappingRulesXML {


    @Override
    public String getRootTagOld() {
        return "mappingrules";
    }
    @Override
    protected String getMappingsTagOld() {
        return "mappings";
    }

    @Override
    protected String getMappingTagOld() {
        return "mapping";
    }

    @Override
    protected String getSourceFieldTagOld() {
        return "source-field";
    }

    @Override
    protected String getDestinationFieldTagOld() {
        return "destination-field";
    }



}
