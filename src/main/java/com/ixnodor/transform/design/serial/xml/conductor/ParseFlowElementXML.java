/*
 * Declares no members; reading and writing come wholly from MessageFlowElementXML.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

public class ParseFlowElementXML extends MessageFlowElementXML {

}
