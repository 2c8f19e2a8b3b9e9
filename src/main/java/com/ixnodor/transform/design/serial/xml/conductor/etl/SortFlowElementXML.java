/*
 * Converts a sort step to and from XML, after the base class has handled the shared flow element
 * data. The step holds an ordered list of sort keys, each with a field name and an order enum.
 * Each key is written as its own sort-info element, and the reader rebuilds the keys in document
 * order, which sets their priority.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.SortFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SortFlowElementXML extends AbstractFlowElementXML {
    
    /**
     * Each sort key gets its own sort-info element placed directly under the step element.
     */
    public static final String SORT_INFO = "sort-info";
    public static final String FIELD_NAME_TAG = "fieldName";
    public static final String ORDER_TAG = "order";
    
    public SortFlowElementXML() {
    }
    
    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement, ProcessMessageFlowModel model
            , SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        SortFlowElement sortFlowElement = (SortFlowElement) flowElement;
        NodeList sortList = DesignElementXML.getChildElementsByTagName(elm, SORT_INFO);
        for(int i = 0; i < sortList.getLength(); i++) {            
            Element caseElm = (Element)sortList.item(i);
            String name = DesignElementXML.getSingleChildElementValue(caseElm, FIELD_NAME_TAG);
            String order = DesignElementXML.getSingleChildElementValue(caseElm, ORDER_TAG);
            // Order.valueOf needs the exact enum constant name. Other text throws
            // IllegalArgumentException, and a missing order tag that yields null throws
            // NullPointerException.
            sortFlowElement.addSortInfo(name, SortFlowElement.SortByInfo.Order.valueOf(order));
        }
    }
    
    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite
            , SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        SortFlowElement sortFlowElement = (SortFlowElement) flowElement;
        List sortByInfos = sortFlowElement.getSortByInfos();
        for(int i = 0; i < sortByInfos.size(); i++) {
            // The raw list is cast per entry to SortByInfo.
            SortFlowElement.SortByInfo sortByInfo = (SortFlowElement.SortByInfo) sortByInfos.get(i);
            toWrite.append(xmlWriter.startTag(SORT_INFO));
            toWrite.append(xmlWriter.tagValue(FIELD_NAME_TAG, sortByInfo.getFieldName()));
            // The order is written as CDATA. An enum's name() is never empty, so the tag is always
            // written when the order is set, which keeps it readable by valueOf above.
            toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty(ORDER_TAG, sortByInfo.getOrder().name()));
            toWrite.append(xmlWriter.endTag(SORT_INFO));
        }        
    }
}
