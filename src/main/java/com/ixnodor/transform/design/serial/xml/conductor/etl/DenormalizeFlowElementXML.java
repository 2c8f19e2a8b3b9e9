/*
 * Reads and writes the XML form of a denormalize flow element: the name of the normalized field
 * and the list of key field names. After the base class handles the common parts, the element is
 * cast to DenormalizeFlowElement. Its own children are handled in the same order on both sides:
 * normalized-field first, then one key-fields block per key.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.DenormalizeFlowElement;
import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DenormalizeFlowElementXML extends AbstractFlowElementXML {

    public static final String KEY_FIELDS      = "key-fields";
    public static final String FIELD_NAME_TAG  = "fieldName";

    private static final String NORMALIZE_FIELD = "normalized-field";
	
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		DenormalizeFlowElement normalizeFlowElement = (DenormalizeFlowElement) flowElement;
		// Unlike the formula-valued tags in the other serializers, normalized-field is stored and
		// restored as a plain string, with no toFormula conversion.
		normalizeFlowElement.setNormalizedField(MessageFlowXML.getSingleChildElementValue(elm,NORMALIZE_FIELD));
		
		NodeList sortList = DesignElementXML.getChildElementsByTagName(elm, KEY_FIELDS);
		// For keys "id" and "region" the XML holds two key-fields elements, each with one
		// fieldName. This loop then calls addKeyFieldInfo("id") and then
		// addKeyFieldInfo("region"), in the order the NodeList returns them.
		for (int i = 0; i < sortList.getLength(); i++) {
			Element caseElm = (Element) sortList.item(i);
			String name = DesignElementXML.getSingleChildElementValue(caseElm, FIELD_NAME_TAG);
			normalizeFlowElement.addKeyFieldInfo(name);
		}
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		DenormalizeFlowElement normalizeFlowElement = (DenormalizeFlowElement) flowElement;
		
		toWrite.append(xmlWriter.tagValue(NORMALIZE_FIELD, normalizeFlowElement.getNormalizedField()));
		
        List sortByInfos = normalizeFlowElement.getKeyFieldInfo();
        // The raw List is cast entry by entry, so every entry must be a KeyFieldInfo. Each entry
        // becomes its own key-fields element.
        for (int i = 0; i < sortByInfos.size(); i++) {
            KeyFieldInfo sortByInfo = (KeyFieldInfo) sortByInfos.get(i);
            toWrite.append(xmlWriter.startTag(KEY_FIELDS));
            toWrite.append(xmlWriter.tagValue(FIELD_NAME_TAG, sortByInfo.getFieldName()));
            toWrite.append(xmlWriter.endTag(KEY_FIELDS));
        }
 		
	}

}
