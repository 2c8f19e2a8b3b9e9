package com.ixnodor.transform.design.serial.xml.conductor;

/**
 * MessageFlowElementXML for an InternalMessageFlowElement.
 */
public class InternalMessageFlowElementXML extends MessageFlowElementXML {
}
