/*
 * Reads and writes a query internal message flow element: the query name and its parameters, each
 * with a name, a type and a value. Reading runs the inherited read first and then
 * readFlowElementImpl, which fills the element's existing ParametersDataFormat. Writing delegates
 * to the inherited writeFlowElement and adds the query data in the overridden writeFlowElementImpl
 * hook. Parameter values go through the model's toFormula on read and are written as CDATA.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParametersDataFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.QueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ValueDataField;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QueryInternalMessageFlowElementXML extends InternalMessageFlowElementXML {

    private static final String PARAMETERS_TAG = "parameters";
    private static final String VALUE_TAG = "value";
    /**
     * Has the same text as PARAMETERS_TAG, so the wrapper and each parameter entry share one
     * element name.
     */
    private static final String PARAMETER_TAG = "parameters";

    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm,
            FlowElement flowElement, ProcessMessageFlowModel model,
            SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        readFlowElementImpl(xmlReader, elm, (QueryInternalMessageFlowElement)flowElement, model, cxt);
    }

    
    void readFlowElementImpl(MessageFlowXML xmlReader, Element elm,
            QueryInternalMessageFlowElement internalFormatFlowElement, ProcessMessageFlowModel model,
            SerializationContext cxt) {
        internalFormatFlowElement.setQueryName(MessageFlowXML.getSingleChildElementValue(elm, "name"));
        
        // Parameters are added to the format the element already owns; nothing is cleared first,
        // so reading into a non-empty element appends.
        ParametersDataFormat parametersDataFormat = internalFormatFlowElement.getQueryParameters();
        
        Element params = MessageFlowXML.getSingleChildElement(elm, PARAMETERS_TAG);
        // A missing parameters element leaves the parameter list unchanged.
        if (params != null) {
            NodeList paramList = MessageFlowXML.getChildElementsByTagName(params, PARAMETER_TAG);
            for (int i = 0; i < paramList.getLength(); i++ ) {
                Element param = (Element)paramList.item(i);
                String name = MessageFlowXML.getSingleChildElementValue(param, "name");
                String type = MessageFlowXML.getSingleChildElementValue(param, "type");
                String value = MessageFlowXML.getSingleChildElementValue(param, VALUE_TAG);
                // The type text is mapped through the format's getDesignerType and the value text
                // turned into a formula by the model, so both depend on the model passed in.
                parametersDataFormat.addField(name, 
                        parametersDataFormat.getDesignerType(type), 
                        model.toFormula(value));
            }
        }
    }

    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement,
            StringBuffer toWrite,SerializationContext cxt) throws SerialException {
        // Adds nothing itself; the query data is written by writeFlowElementImpl below.
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
    }

    @Override
    protected void writeFlowElementImpl(MessageFlowXML xmlWriter, FlowElement flowElement,
            StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        super.writeFlowElementImpl(xmlWriter, flowElement, toWrite, cxt);
        QueryInternalMessageFlowElement internalFormatFlowElement = (QueryInternalMessageFlowElement)flowElement;
        toWrite.append(xmlWriter.tagValue("name", internalFormatFlowElement.getQueryName()));
        
        ParametersDataFormat parametersDataFormat = internalFormatFlowElement.getQueryParameters();
        
       
        // The parameters wrapper is written even when there are no parameters.
        toWrite.append(xmlWriter.startTag(PARAMETERS_TAG));
        for (int i = 0; i < parametersDataFormat.getFieldCount(); i++) {
            toWrite.append(xmlWriter.startTag(PARAMETER_TAG));
            // Casts each field to ValueDataField, so every parameter in the format must be one.
            ValueDataField paramField = (ValueDataField) parametersDataFormat.getField(i);
            toWrite.append(xmlWriter.tagValue("name", paramField.getName()));
            toWrite.append(xmlWriter.tagValue("type", paramField.getType().toString()));
            // CDATA keeps characters such as < and & in the value as they are.
            toWrite.append(xmlWriter.tagCDATAValue(VALUE_TAG, paramField.getValue()));
            toWrite.append(xmlWriter.endTag(PARAMETER_TAG));
        }
        toWrite.append(xmlWriter.endTag(PARAMETERS_TAG));
    }
    
    
}
