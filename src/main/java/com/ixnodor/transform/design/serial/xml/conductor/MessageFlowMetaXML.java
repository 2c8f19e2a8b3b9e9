/*
 * Writes short main-flow summaries for entry-point message flows, either from cartridge service
 * element metadata or from a full MessageFlow design element. Elements that are not entry points
 * produce an empty buffer, so nothing is written for them. The MessageFlow form also lists input
 * and output variables as param entries, each with a type child and an optional description.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;

import java.io.PrintWriter;
import java.io.Writer;

public class MessageFlowMetaXML extends DesignElementXML {

    public static final String TYPE_ATTR = "type";
    public static final String MAIN_FLOW = "main-flow";

    /**
     * No single root tag is defined; the output is a main-flow element or nothing.
     */
    public String getRootTag(){
        return null;
    }
    
    public void write(Object obj,Writer writer,SerializationContext cxt) throws SerialException{
    	// The writer is flushed but not closed, so the caller keeps ownership of the underlying
    	// stream.
    	PrintWriter pw = new PrintWriter(writer);
		StringBuffer buffer =write((CartridgeMetaData.ServiceElementMetaData)obj,cxt);
		pw.write(buffer.toString());
		pw.flush();
    }

   
  
    public StringBuffer write(CartridgeMetaData.ServiceElementMetaData serviceElementMetaData,SerializationContext cxt)throws SerialException {
        StringBuffer buffer = new StringBuffer();
        
        tagValue("dummy","b");
        if(serviceElementMetaData.isEntryPoint()){
            // getVersion must return non-null because toString is called on it; the description
            // element is omitted when empty.
            buffer.append(startTagWithAttr(MAIN_FLOW,"name",serviceElementMetaData.getName(),"version",serviceElementMetaData.getVersion().toString())); //NOI18N
                buffer.append(tagValueIgnoreEmpty("description",serviceElementMetaData.getDescription()));
            buffer.append(endTag(MAIN_FLOW)); //NOI18N
        }
        return buffer;
    }

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        MessageFlow messageFlow =(MessageFlow) elm;
        StringBuffer buffer = new StringBuffer();
        if(((MessageFlow)elm).isEntryPoint()){
            buffer.append(startTagWithAttr( MAIN_FLOW,"name",messageFlow.getName(),"version",messageFlow.getVersion().toString())); //NOI18N
            buffer.append(tagValueIgnoreEmpty("description",messageFlow.getDescription()));

            // Input and output are always written for an entry point, even when a format has no
            // fields, giving an empty element.
            buffer.append(startTag("input"));//NOI18N
                writeParams(buffer, messageFlow.getInputVariables());
            buffer.append(endTag("input"));//NOI18N

            buffer.append(startTag("output"));//NOI18N
                writeParams(buffer, messageFlow.getOutputVariables());
            buffer.append(endTag("output"));//NOI18N
            
            buffer.append(endTag(MAIN_FLOW)); //NOI18N
            
        }
        return buffer;
    }

    private void writeParams(StringBuffer buffer, DataFormat inputVariables) {
        // Fields are written in index order; each becomes a param whose name is an attribute and
        // whose type is a child element named by TYPE_ATTR.
        for(int i=0; i<inputVariables.getFieldCount(); ++i){
            DataField field=inputVariables.getField(i);
            buffer.append(startTagWithAttr("param","name",field.getName())); //NOI18N
                buffer.append(tagValue(TYPE_ATTR,field.getType().toString())); //NOI18N
                buffer.append(tagValueIgnoreEmpty("description",field.getDescription())); // NOI18N
            buffer.append(endTag("param")); //NOI18N
        }
    }
}
