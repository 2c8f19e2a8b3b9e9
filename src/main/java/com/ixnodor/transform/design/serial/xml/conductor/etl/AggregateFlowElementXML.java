/*
 * Reads and writes the XML form of an aggregate flow element: a sort flag, a list of key field
 * names and the mapping rules it shares with the join element's serializer. Both directions first
 * hand the element to the base class for its common parts, then cast it to AggregateFlowElement,
 * so the caller must pass that type or a ClassCastException is thrown. Writing emits sort, then
 * one key-fields block per key, then the mapping rules, and reading takes the same parts back by
 * tag name.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.AggregateFlowElement;
import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AggregateFlowElementXML extends AbstractFlowElementXML {

    public static final String KEY_FIELDS     = "key-fields";
    public static final String FIELD_NAME_TAG = "fieldName";
    
    private static final String SORT_TAG = "sort";

    
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		AggregateFlowElement aggregateFlowElement = (AggregateFlowElement) flowElement;

        boolean sort = DesignElementXML.getSingleChildElementBooleanValue(elm, SORT_TAG, false);	
        aggregateFlowElement.setSort(sort);
        
        NodeList sortList = DesignElementXML.getChildElementsByTagName(elm, KEY_FIELDS);
        // Keys are added in the order the NodeList returns them, and an element with no key-fields
        // children adds none. For keys "id" and "date" the XML holds two key-fields elements, each
        // with a single fieldName.
        for (int i = 0; i < sortList.getLength(); i++) {
            Element caseElm = (Element) sortList.item(i);
            String name = DesignElementXML.getSingleChildElementValue(caseElm, FIELD_NAME_TAG);
            aggregateFlowElement.addKeyFieldInfo(name);
        }
        // The mapping rules come last through JoinFlowElementXML's static helper, matching
        // writeMappingRules at the end of writeFlowElement, so aggregate and join mappings share
        // one XML shape.
        JoinFlowElementXML.readMapping(xmlReader, elm, aggregateFlowElement, model, cxt);
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		AggregateFlowElement aggregateFlowElement = (AggregateFlowElement) flowElement;

        toWrite.append(xmlWriter.tagValue(SORT_TAG, aggregateFlowElement.isSort()));
        List sortByInfos = aggregateFlowElement.getKeyFieldInfo(); 
        for (int i = 0; i < sortByInfos.size(); i++) {
            // The raw List is cast entry by entry, so every entry must be a KeyFieldInfo.
            KeyFieldInfo sortByInfo = (KeyFieldInfo) sortByInfos.get(i);
            toWrite.append(xmlWriter.startTag(KEY_FIELDS));
            toWrite.append(xmlWriter.tagValue(FIELD_NAME_TAG, sortByInfo.getFieldName()));
            toWrite.append(xmlWriter.endTag(KEY_FIELDS));
        }
        JoinFlowElementXML.writeMappingRules(aggregateFlowElement, xmlWriter, toWrite, cxt);
	}
	
}
