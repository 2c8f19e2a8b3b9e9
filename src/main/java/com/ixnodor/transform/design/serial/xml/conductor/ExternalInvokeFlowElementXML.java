package com.ixnodor.transform.design.serial.xml.conductor;

/**
 * parsing/writing ExternalInvokeFlowElement instances.
 */
public class ExternalInvokeFlowElementXML extends InvokeMessageFlowFlowElementXML {
    
}
