/*
 * Input formats serialize their mapping rules with the input-side tag names.
 */
package com.ixnodor.transform.design.serial.xml;

public abstract class InputFormatXML extends InputOutputFormatXML {

	protected BaseMappingRulesXML getMappingRulesXML()
	{
		return new InputMappingRulesXML();
	}

}
