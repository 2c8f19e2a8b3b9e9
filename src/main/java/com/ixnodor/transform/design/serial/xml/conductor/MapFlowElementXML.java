/*
 * Reads and writes the map-specific XML of a map flow element, on top of the common service flow
 * element handling in the superclass. Both directions call the superclass first. They then handle
 * the optional multi-source input and output parameter formats, the message mapping name and the
 * create-destination flag. The multi-source sections are written only when a format is set and
 * read only when their tag exists, so an absent section leaves the element's formats as they were.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MapFlowElement;
import com.ixnodor.transform.design.conductor.ParametersDataFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;

import org.w3c.dom.Element;

public class MapFlowElementXML extends AbstractServiceFlowElementXML{

    public static final String MESSAGE_MAPPING = "messagemapping";
    
    public static final String RAW_INPUT = "raw-input";
    
    public static final String RAW_OUTPUT = "raw-output";
    
    public static final String CASCADE_TAG = "cascade-exceptions";

    private static final String CREATE_DESTINATION_TAG = "create-destination";

    private static final String MULTI_SOURCE_INPUT_TAG = "multi-source-input";
    
    private static final String MULTI_SOURCE_OUTPUT_TAG = "multi-source-output";

    public void readFlowElement(MessageFlowXML xmlReader, Element elm, 
            FlowElement flowElement, ProcessMessageFlowModel model, SerializationContext cxt)
    throws SerialException {
        // Base-class children are read first; the cast below requires the caller to pass a
        // MapFlowElement, otherwise a ClassCastException is thrown.
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        MapFlowElement mapFlowElm = (MapFlowElement)flowElement;
        
        Element mutiInputElm = MessageFlowXML.getSingleChildElement(elm, MULTI_SOURCE_INPUT_TAG);
        if(mutiInputElm != null){
            // The format returned by getOrCreateMultiSourceInputFormat is filled in place by
            // readParamFormat and then set back, so the element holds the filled format whatever
            // the getter returned.
            ParametersDataFormat multiSourceInputFormat = mapFlowElm.getOrCreateMultiSourceInputFormat();
            InvokeMessageFlowFlowElementXML.readParamFormat(mutiInputElm, multiSourceInputFormat, model);
            mapFlowElm.setMultiSourceInputFormat(multiSourceInputFormat);
        }
        
        Element mutiOutputElm = MessageFlowXML.getSingleChildElement(elm, MULTI_SOURCE_OUTPUT_TAG);
        if(mutiOutputElm != null){
            ParametersDataFormat multiSourceOutputFormat = mapFlowElm.getOrCreateMultiSourceOutputFormat();
            InvokeMessageFlowFlowElementXML.readParamFormat(mutiOutputElm, multiSourceOutputFormat, model);
            mapFlowElm.setMultiSourceOutputFormat(multiSourceOutputFormat);
        }
        
        mapFlowElm.setMessageMappingName(MessageFlowXML.getSingleChildElementValue(elm, MESSAGE_MAPPING));
    
        // A missing create-destination tag defaults to true, so documents without it read back in
        // create mode.
        mapFlowElm.setCreateMode(DesignElementXML.getSingleChildElementBooleanValue(
                elm, CREATE_DESTINATION_TAG, true));
        
    }

    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement,
                                 StringBuffer toWrite, SerializationContext cxt)
    throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        MapFlowElement mapFlowElm = (MapFlowElement)flowElement;
        
        // A null format writes no tag at all, which the reader treats as leaving the format unset.
        ParametersDataFormat input = mapFlowElm.getMultiSourceInputFormat();
        if(input != null){
            toWrite.append(xmlWriter.startTag(MULTI_SOURCE_INPUT_TAG));
            InvokeMessageFlowFlowElementXML.writeParamFormat(input, toWrite, xmlWriter);
            toWrite.append(xmlWriter.endTag(MULTI_SOURCE_INPUT_TAG));
        }
        
        ParametersDataFormat output = mapFlowElm.getMultiSourceOutputFormat();
        if(output != null){
            toWrite.append(xmlWriter.startTag(MULTI_SOURCE_OUTPUT_TAG));
            InvokeMessageFlowFlowElementXML.writeParamFormat(output, toWrite, xmlWriter);
            toWrite.append(xmlWriter.endTag(MULTI_SOURCE_OUTPUT_TAG));
        }
           
        // The mapping name and create flag are always written, so a written element carries its
        // create mode explicitly instead of relying on the reader's default of true.
        toWrite.append(xmlWriter.tagValue(MESSAGE_MAPPING, mapFlowElm.getMessageMappingName()));
        
        toWrite.append(xmlWriter.tagValue(CREATE_DESTINATION_TAG, mapFlowElm.isCreateMode()));
    }
    
}
