/*
 * Handles an element that invokes another message flow: the target flow name, a cascade-exceptions
 * flag, and two parameter lists for input and output. The static readParamFormat and
 * writeParamFormat convert one DataFormat of ValueFields to and from field elements, and
 * readFlowElement and writeFlowElement use them for the input and output sections after the
 * inherited service-element content.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InvokeMessageFlowFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ValueField;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InvokeMessageFlowFlowElementXML extends AbstractServiceFlowElementXML {
    
    private static final String INPUT_TAG = "input";
    private static final String OUTPUT_TAG = "output";
    private static final String FIELD_TAG = "field";       
    public static final String CASCADE_TAG = "cascade-exceptions";        
    public InvokeMessageFlowFlowElementXML() {        
    }
    
    @Override    
    public void readFlowElement(MessageFlowXML xmlReader,  Element elm, FlowElement flowElement, ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        InvokeMessageFlowFlowElement invokeMessageFlowFlowElement = (InvokeMessageFlowFlowElement) flowElement;
        invokeMessageFlowFlowElement.setMessageFlowName(MessageFlowXML.getSingleChildElementValue(elm, NAME_ATTR));
        // A missing cascade-exceptions tag reads as false.
        invokeMessageFlowFlowElement.setCascadeExceptions(DesignElementXML.getSingleChildElementBooleanValue(elm, CASCADE_TAG, false));

        // A missing input or output section leaves that format without added fields, because
        // readParamFormat does nothing for a null element.
        readParamFormat(MessageFlowXML.getSingleChildElement(elm, INPUT_TAG), invokeMessageFlowFlowElement.getInvokeInput(), model);
        readParamFormat(MessageFlowXML.getSingleChildElement(elm, OUTPUT_TAG), invokeMessageFlowFlowElement.getInvokeOutput(), model);           
    }
    
    @Override    
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        InvokeMessageFlowFlowElement invokeMessageFlowFlowElement = (InvokeMessageFlowFlowElement) flowElement;
        toWrite.append(xmlWriter.tagValue(NAME_ATTR, invokeMessageFlowFlowElement.getMessageFlowName()));
        toWrite.append(xmlWriter.tagValue(CASCADE_TAG, invokeMessageFlowFlowElement.isCascadeExceptions()));
        toWrite.append(xmlWriter.startTag(INPUT_TAG));
        writeParamFormat(invokeMessageFlowFlowElement.getInvokeInput(), toWrite, xmlWriter);
        toWrite.append(xmlWriter.endTag(INPUT_TAG));
        toWrite.append(xmlWriter.startTag(OUTPUT_TAG));
        writeParamFormat(invokeMessageFlowFlowElement.getInvokeOutput(), toWrite, xmlWriter);
        toWrite.append(xmlWriter.endTag(OUTPUT_TAG));               
    }

    /**
     * Appends one ValueField per field element in document order; the type string is resolved
     * through the format's getDesignerType, and the value text is converted to a Formula by the
     * model. A field whose notnull tag is absent counts as required.
     */
    public static void readParamFormat(Element params, DataFormat paramFormat, ProcessMessageFlowModel model) {
        if (params != null) {
            NodeList paramList = MessageFlowXML.getChildElementsByTagName(params, FIELD_TAG);
            for(int i=0; i<paramList.getLength(); i++) {
                Element param = (Element) paramList.item(i);
                String name = MessageFlowXML.getSingleChildElementValue(param, NAME_ATTR);
                String type = MessageFlowXML.getSingleChildElementValue(param, TYPE_ATTR);
                String value = MessageFlowXML.getSingleChildElementValue(param, "value");
                boolean required = MessageFlowXML.getSingleChildElementBooleanValue(param, "notnull", true);        
                ValueField fld = (ValueField) paramFormat.addField(name, paramFormat.getDesignerType(type));
                // Example: notnull true gives optional false, notnull false gives optional true,
                // and no notnull tag counts as true.
                fld.setOptional(!required);
                fld.setValue(model.toFormula(value));
            }
        }        
    }
    
    /**
     * Writes fields in index order, so readParamFormat rebuilds them in the same order; notnull is
     * written as the negation of isOptional, matching the read side.
     */
    public static void writeParamFormat(DataFormat invokeInput, StringBuffer toWrite,
            MessageFlowXML xmlWriter) {
        for(int i=0; i<invokeInput.getFieldCount(); i++) {
            toWrite.append(xmlWriter.startTag(FIELD_TAG));
            // Every field must be a ValueField, otherwise the cast throws ClassCastException.
            ValueField paramField = (ValueField) invokeInput.getField(i);
            toWrite.append(xmlWriter.tagValue(NAME_ATTR, paramField.getName()));
            toWrite.append(xmlWriter.tagValue(TYPE_ATTR, paramField.getType().toString()));
            toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty("value", paramField.getValue()));
            toWrite.append(xmlWriter.tagValue("notnull", !paramField.isOptional()));
            toWrite.append(xmlWriter.endTag(FIELD_TAG));
        }
    }            
    
}
