/*
 * Turns a generic flow element into two property maps, input and output, followed by its transform
 * context properties, which are delegated to static helpers in AbstractServiceFlowElementXML.
 * Reading replaces each map's contents from its section; writing emits a base-type tag, then both
 * sections, then the context properties. Each property is one element, with the key in a name
 * attribute and the value in a value child.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.generic.GenericFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenericFlowElementXML extends AbstractFlowElementXML{
    public static final String INPUT = "input-property";
    public static final String OUTPUT = "output-property";
    public static final String PROPERTY = "property";
    public static final String NAME = "name";
    public static final String VALUE = "value";
        
    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm, 
            FlowElement flowElement, ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        GenericFlowElement generic = (GenericFlowElement)flowElement;

        Element input = MessageFlowXML.getSingleChildElement(elm, INPUT);
        Map inputProperties = generic.getInputProperties();
        // A missing input section leaves the input map empty, since readProperties clears the map
        // before checking for the element.
        readProperties(xmlReader, input, inputProperties);
        
        Element output = MessageFlowXML.getSingleChildElement(elm, OUTPUT);
        Map outputProperties = generic.getOutputProperties();
        readProperties(xmlReader, output, outputProperties);

        AbstractServiceFlowElementXML.readTransformContextProperties(xmlReader, elm, generic, model, cxt);
    }
    
    /**
     * Clears the map first, so the XML fully replaces existing entries; when two properties share
     * a name, the later one in document order wins.
     */
    private void readProperties(MessageFlowXML xmlReader, Element elm, Map genericProperties){
        genericProperties.clear();
        if(elm!=null){
            NodeList properties = MessageFlowXML.getChildElementsByTagName(elm, PROPERTY);
            for(int i=0;i<properties.getLength();i++){
                Element item = (Element)properties.item(i);
                String name = item.getAttribute(NAME);
                String value = MessageFlowXML.getSingleChildElementValue(item, VALUE);
                // Values are stored as the strings read from the document, whatever type they had
                // before writing.
                genericProperties.put(name, value);
            }
        }
    }
    
    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, 
                    StringBuffer toWrite, SerializationContext cxt) throws SerialException {
            super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
            toWrite.append(xmlWriter.tagValue("base-type", flowElement.getBaseType()));
            GenericFlowElement generic = (GenericFlowElement)flowElement;
            writeProperties(xmlWriter, INPUT, generic.getInputProperties(), toWrite);
            writeProperties(xmlWriter, OUTPUT, generic.getOutputProperties(), toWrite);
            AbstractServiceFlowElementXML.writeTransformContextProperties(xmlWriter, generic, toWrite, cxt);
    }

    /**
     * Entries are written in the map's iteration order, and entries with null values are skipped.
     * Example: {a="x", c=null, d=5} writes only a and d, and reading that back yields {a="x",
     * d="5"}, because d is written through toString.
     */
    private void writeProperties(MessageFlowXML xmlWriter, String tagName, Map properties, StringBuffer toWrite){
        toWrite.append(xmlWriter.startTag(tagName));
        Iterator iterator = properties.entrySet().iterator();
        while( iterator.hasNext() ){
                Map.Entry entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                Object value = entry.getValue();
                if(value==null || isEmptyString(value)){
                    continue;
                }
                toWrite.append(xmlWriter.startTagWithAttr(PROPERTY, NAME, key));
                toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty(VALUE, value.toString()));
                toWrite.append(xmlWriter.endTag(PROPERTY));
        }
        toWrite.append(xmlWriter.endTag(tagName));
    }

    /**
     * Only String values can count as empty; a value of any other type is written whatever its
     * toString returns.
     */
    private boolean isEmptyString(Object value){
        if(value instanceof String){
            if(StringUtils.isEmpty((String)value)){
                return true;
            }
        }
        return false;
    }
}
