/*
 * Converts a reformat step to and from XML, with no tags of its own beyond those of the base
 * class. It passes its mapping flag, mapping name and mapping rules to the static helpers in
 * JoinFlowElementXML, so reformat and join steps store mappings in the same layout.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.ReformatFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

import org.w3c.dom.Element;

public class ReformatFlowElementXML extends AbstractFlowElementXML {
    
    /**
     * Has the same tag text as JoinFlowElementXML.MAPPING, which the shared helpers use.
     */
    public static final String MAPPING = "mapping";
    
    public ReformatFlowElementXML() {
    }
    
    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement, ProcessMessageFlowModel model
            , SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        ReformatFlowElement reformatFlowElement = (ReformatFlowElement) flowElement;
        // Works because ReformatFlowElement is accepted as an AbstractMappableFlowElement. Rules
        // are loaded only when use-defined-mapping reads as true.
        JoinFlowElementXML.readMapping(xmlReader, elm, reformatFlowElement, model, cxt);
    }
    
    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite
            , SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        ReformatFlowElement reformatFlowElement = (ReformatFlowElement) flowElement;
        // Runs after the base write, just as the read side runs after the base read, so the
        // mapping tags follow the common ones.
        JoinFlowElementXML.writeMappingRules(reformatFlowElement, xmlWriter, toWrite, cxt);
    }
}
