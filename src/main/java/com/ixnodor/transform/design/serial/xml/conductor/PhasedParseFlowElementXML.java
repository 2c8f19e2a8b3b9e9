/*
 * Adds nothing; reading and writing are inherited from StructuredParseFlowElementXML.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

public class PhasedParseFlowElementXML extends StructuredParseFlowElementXML {

}
