/*
 * Converts a normalize step to and from XML, after the base class has handled the shared flow
 * element data. It holds one normalized field name and an ordered list of key fields. Each key
 * field gets its own key-fields element with a single fieldName child, and the reader walks those
 * elements in document order, so the key order survives a round trip.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.design.conductor.etl.NormalizeFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NormalizeFlowElementXML extends AbstractFlowElementXML {

    public static final String KEY_FIELDS = "key-fields";
    public static final String FIELD_NAME_TAG = "fieldName";
    /**
     * Stays private because only the two methods here use the normalized field tag.
     */
    private static final String NORMALIZE_FIELD = "normalized-field";



    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement, ProcessMessageFlowModel model
            , SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        NormalizeFlowElement normalizeFlowElement = (NormalizeFlowElement) flowElement;
        normalizeFlowElement.setNormalizedField(MessageFlowXML.getSingleChildElementValue(elm, NORMALIZE_FIELD));
        // The repeated key-fields elements are direct children of the step element and are not
        // grouped under a container.
        NodeList sortList = DesignElementXML.getChildElementsByTagName(elm, KEY_FIELDS);
        for (int i = 0; i < sortList.getLength(); i++) {
            Element caseElm = (Element) sortList.item(i);
            String name = DesignElementXML.getSingleChildElementValue(caseElm, FIELD_NAME_TAG);
            // Only the field name is stored for each key; addKeyFieldInfo builds the KeyFieldInfo
            // that getKeyFieldInfo later returns.
            normalizeFlowElement.addKeyFieldInfo(name);
        }
    }

    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite
            , SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        NormalizeFlowElement normalizeFlowElement = (NormalizeFlowElement) flowElement;
        toWrite.append(xmlWriter.tagValue(NORMALIZE_FIELD, normalizeFlowElement.getNormalizedField()));
        List sortByInfos = normalizeFlowElement.getKeyFieldInfo();
        for (int i = 0; i < sortByInfos.size(); i++) {
            KeyFieldInfo sortByInfo = (KeyFieldInfo) sortByInfos.get(i);
            // One key-fields wrapper is opened and closed per field, the same shape the reader
            // expects; for example, two keys give two sibling key-fields elements.
            toWrite.append(xmlWriter.startTag(KEY_FIELDS));
            toWrite.append(xmlWriter.tagValue(FIELD_NAME_TAG, sortByInfo.getFieldName()));
            toWrite.append(xmlWriter.endTag(KEY_FIELDS));
        }
    }
}
