/*
 * Serializes a user-activity element: its display text, a list of labelled cases, input
 * declarations and an assigned user. Reading clears all output ports first, adds one case per case
 * tag in document order, then adds each declared input through addUserPortData. Writing emits the
 * cases in index order and takes the input declarations from output port 0. The ProcessInput block
 * and the user tag are both optional on read.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.DecisionCasePort;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.UserActivityFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserActivityFlowElementXML extends AbstractFlowElementXML {
	public static final String DISPLAY_TEXT_TAG = "displaytext";
	public static final String CASE_TAG = "case";
	public static final String PROCESS_INPUT_LIST_TAG = "ProcessInput";
	public static final String INPUT_TAG = "INPUT";
	public static final String USER_TAG = "user";
	
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		UserActivityFlowElement userActivity=(UserActivityFlowElement)flowElement;
		// The output ports are cleared first so that the cases read below are not added on top of
		// ports the element already has.
		userActivity.removeAllOutputPorts();
		String displayText=DesignElementXML.getSingleChildElementValue(elm,DISPLAY_TEXT_TAG);
		NodeList caseList=DesignElementXML.getChildElementsByTagName(elm, CASE_TAG);
		userActivity.setDisplayText(displayText);
		for(int i = 0;i<caseList.getLength();i++){
			Element caseElm=(Element)caseList.item(i);
			String label = DesignElementXML.getSingleChildElementValue(caseElm, "label");
			// Only the label is stored in the file, and null is passed as the second argument of
			// addCase.
			userActivity.addCase(label, null);
		}
		Element processInputElm=DesignElementXML.getSingleChildElement(elm, PROCESS_INPUT_LIST_TAG);
		// The ProcessInput wrapper is optional; without it, no input declarations are added.
		if(processInputElm != null){
			NodeList inputList=DesignElementXML.getChildElementsByTagName(processInputElm, INPUT_TAG);
			for(int i = 0; i < inputList.getLength(); i++){
				Element inputElm=(Element)inputList.item(i);
				// DOM getAttribute returns an empty string, not null, when the attribute is
				// missing.
				String name=inputElm.getAttribute("name");
				String type=inputElm.getAttribute("type");
				userActivity.addUserPortData(name,type);
			}
		}
		String user = MessageFlowXML.getSingleChildElementValue(elm,USER_TAG);
		// If the user tag is missing, the element keeps the user it already had.
		if(user != null){
			userActivity.setUser(user);
		}
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		UserActivityFlowElement userActivity = (UserActivityFlowElement)flowElement;
		// The display text goes in a CDATA section, so markup characters in it are kept literal.
		toWrite.append(xmlWriter.tagCDATAValue(DISPLAY_TEXT_TAG,userActivity.getDisplayText()));
		for(int i = 0; i < userActivity.getCaseCount(); i++){
			DecisionCasePort port=userActivity.getCase(i);
			toWrite.append(xmlWriter.startTag(CASE_TAG));
			toWrite.append(xmlWriter.tagValue("label",port.getLabel()));
			toWrite.append(xmlWriter.endTag( CASE_TAG));
		}
		List ports=userActivity.getOutputPorts();
		// Writing requires at least one output port, and port 0 must be a DefaultPort because its
		// port data is saved as the activity's inputs.
		DefaultPort firstPort=(DefaultPort)ports.get(0);
		// The ProcessInput wrapper is written only when port 0 has port data, which matches the
		// optional read.
		if(firstPort.getPortDataCount()>0){
			toWrite.append(xmlWriter.startTag(PROCESS_INPUT_LIST_TAG));
			for(int i=0; i<firstPort.getPortDataCount(); i++){
				Port.PortData portData = firstPort.getPortData(i);
				toWrite.append(xmlWriter.tagWithAttr(INPUT_TAG, "name", portData.getName(), "type", portData.getType()));		
			}
			toWrite.append(xmlWriter.endTag( PROCESS_INPUT_LIST_TAG));
		}
		// The user tag is always written, even though reading treats it as optional.
		toWrite.append(xmlWriter.tagValue(USER_TAG,userActivity.getUser()));
	}
}
