/*
 * Reuses StructuredParseFlowElementXML's format unchanged, adding no fields.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

public class BatchParseFlowElementXML extends StructuredParseFlowElementXML {

	public BatchParseFlowElementXML() {
	}
}
