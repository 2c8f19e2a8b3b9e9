/*
 * Reads and writes the XML form of a group flow element: a duplicates output and the list of key
 * field names. On both paths the base class handles the common element parts first, and then the
 * element is cast to GroupFlowElement. The model turns the duplicate-out text into a formula on
 * read, and on write the formula's string form goes back under the same tag.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.GroupFlowElement;
import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GroupFlowElementXML extends AbstractFlowElementXML{
	
    public static final String  KEY_FIELDS     = "key-fields";
    public static final String  FIELD_NAME_TAG = "fieldName";

    private static final String DUPLICATE_TAG  = "duplicate-out";          // variablename
    
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		GroupFlowElement groupFlowElement = (GroupFlowElement) flowElement;
		
		// The duplicate-out text goes through model.toFormula, so the element holds a formula
		// rather than the raw string.
		groupFlowElement.setDuplicates(model.toFormula(MessageFlowXML.getSingleChildElementValue(elm, DUPLICATE_TAG)));
		NodeList sortList = DesignElementXML.getChildElementsByTagName(elm, KEY_FIELDS);
        // Keys are read in NodeList order, one fieldName per key-fields element. This is the same
        // shape the aggregate, deduplicate and denormalize serializers use.
        for (int i = 0; i < sortList.getLength(); i++) {
            Element caseElm = (Element) sortList.item(i);
            String name = DesignElementXML.getSingleChildElementValue(caseElm, FIELD_NAME_TAG);
            groupFlowElement.addKeyFieldInfo(name);
        }		
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		// getDuplicates is checked for null before getAsString is called. An element with no
		// duplicates formula therefore passes null to tagValue for duplicate-out instead of
		// throwing a NullPointerException.
		GroupFlowElement groupFlowElement = (GroupFlowElement) flowElement;
		
		// The duplicates output is written as its variable name, to match the toFormula call on read.
		toWrite.append(xmlWriter.tagValue(DUPLICATE_TAG, groupFlowElement.getDuplicates() == null ? null : groupFlowElement.getDuplicates().getAsString()));
        List sortByInfos = groupFlowElement.getKeyFieldInfo();
        // Keys are written in list order, each wrapped in its own key-fields element, so reading
        // them back keeps their order when the NodeList follows document order.
        for (int i = 0; i < sortByInfos.size(); i++) {
            KeyFieldInfo sortByInfo = (KeyFieldInfo) sortByInfos.get(i);
            toWrite.append(xmlWriter.startTag(KEY_FIELDS));
            toWrite.append(xmlWriter.tagValue(FIELD_NAME_TAG, sortByInfo.getFieldName()));
            toWrite.append(xmlWriter.endTag(KEY_FIELDS));
        }
		
	}

}
