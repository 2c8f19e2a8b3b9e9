/*
 * An output-side format serializer whose only specialization supplies a new OutputMappingRulesXML
 * as its mapping-rules handler on each call.
 */
package com.ixnodor.transform.design.serial.xml;

public abstract class OutputFormatXML extends InputOutputFormatXML {

    @Override
    protected BaseMappingRulesXML getMappingRulesXML() {
        return new OutputMappingRulesXML();
    }

}
