/*
 * Reads and writes a start flow element's process inputs, the name and type pairs held as port
 * data on the element's output port. They are written as a ProcessInput element holding one INPUT
 * element per pair, with name and type attributes, after the inherited AbstractFlowElementXML
 * data. Reading tolerates a missing ProcessInput element and adds each INPUT entry in document
 * order.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.StartFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StartFlowElementXML extends AbstractFlowElementXML {
	
    public static final String PROCESS_INPUT_LIST_TAG = "ProcessInput";
    public static final String INPUT_TAG = "INPUT";
    
    @Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);

		StartFlowElement start = (StartFlowElement)flowElement;

        DefaultPort processPort = start.getOutputPort();

        Element processInputElm = MessageFlowXML.getSingleChildElement(elm, PROCESS_INPUT_LIST_TAG);
        if (processInputElm != null) {
            // Inputs are added to the port's existing data; nothing is cleared first.
            NodeList inputList = MessageFlowXML.getChildElementsByTagName(processInputElm, INPUT_TAG);            
            for (int i = 0; i < inputList.getLength(); i++ ) {
                Element inputElm = (Element)inputList.item(i);
                // getAttribute gives an empty string for a missing attribute, so an INPUT with no
                // name or type is added with empty text.
                String name = inputElm.getAttribute( "name" );
                String type = inputElm.getAttribute( "type" );
                processPort.addPortData(name, type);
            }
        }

    }

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        StartFlowElement start = (StartFlowElement)flowElement;

        DefaultPort processPort = start.getOutputPort();
        // With no port data the ProcessInput wrapper is left out, which reading treats the same as
        // an empty list.
        if ((processPort.getPortDataCount()>0)) {            
            toWrite.append(xmlWriter.startTag(PROCESS_INPUT_LIST_TAG));
            for (int i=0; i<processPort.getPortDataCount(); i++) {
                Port.PortData portData = processPort.getPortData(i);
                // Pairs are written in port order, the same order reading adds them back in.
                toWrite.append(xmlWriter.tagWithAttr(
                    INPUT_TAG, 
                    "name", portData.getName(), 
                    "type", portData.getType()
                    ));
            }

            toWrite.append(xmlWriter.endTag(PROCESS_INPUT_LIST_TAG));
        }
	}
}
