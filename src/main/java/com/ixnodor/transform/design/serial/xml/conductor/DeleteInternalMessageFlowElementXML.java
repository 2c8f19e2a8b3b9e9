/*
 * Inherits all reading and writing from InternalMessageFlowElementXML unchanged.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

public class DeleteInternalMessageFlowElementXML
	extends InternalMessageFlowElementXML {
}
