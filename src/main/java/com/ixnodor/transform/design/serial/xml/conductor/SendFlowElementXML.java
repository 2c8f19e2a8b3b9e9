/*
 * Reads and writes the output port of a send flow element on top of AbstractServiceFlowElementXML.
 * The port is written as a port element with a name attribute. Reading also accepts a port element
 * without a name that lists a device and protocol, from which it builds an OutputPort and a
 * derived name.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.OutputPort;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.SendFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class SendFlowElementXML extends AbstractServiceFlowElementXML {

    private static final String PORT_TAG = "port";
    private static final String DEVICE_TAG = "device";
    private static final String PROTOCOL_TAG = "protocol";

    @Override
    public void readFlowElement(MessageFlowXML xmlReader,
            Element elm, FlowElement flowElement, ProcessMessageFlowModel model,
            SerializationContext cxt) throws SerialException {

        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        
        SendFlowElement sendFlowElement = (SendFlowElement)flowElement;
        // The port element is expected to be present; getAttribute is called on it directly.
        Element portElm = MessageFlowXML.getSingleChildElement(elm, PORT_TAG);
        String name = portElm.getAttribute("name");
        // DOM returns an empty string for a missing name attribute, which selects the device and
        // protocol form. For device "dev" the port name becomes "devport" and a new OutputPort is
        // set from protocol and device. With no device the name is null.
        if (name.length() == 0) {
            String protocol = MessageFlowXML.getSingleChildElementValue(portElm, PROTOCOL_TAG);
            String device = MessageFlowXML.getSingleChildElementValue(portElm, DEVICE_TAG);
            if (device != null) {
                name = device + "port";
                sendFlowElement.setOutputPort(new OutputPort(protocol, device));
            }
            else {
                name = null;
            }
        }
        sendFlowElement.setPortName(name);
    }

    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter,
            FlowElement flowElement, StringBuffer toWrite,
            SerializationContext cxt) throws SerialException {
        
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        SendFlowElement sendFlowElement = (SendFlowElement)flowElement;
        // Only the name is written, so a port read from the device and protocol form is saved back
        // by its derived name.
        toWrite.append(xmlWriter.tagWithAttr(PORT_TAG, "name", sendFlowElement.getPortName()));
    }
}
