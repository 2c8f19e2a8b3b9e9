/*
 * Stores a send-mail element's from, to, host, subject and message as properties via
 * MessageFlowXML, after the data handled by AbstractFlowElementXML. Read and write use the same
 * five property names, so each value round-trips by name.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.SendMailFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class SendMailFlowElementXML extends AbstractFlowElementXML {


    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement,
            ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        SendMailFlowElement mail = (SendMailFlowElement)flowElement;
        mail.setFrom(xmlReader.readProperty(elm, "from"));
        mail.setTo(xmlReader.readProperty(elm, "to"));
        mail.setHost(xmlReader.readProperty(elm, "host"));
        mail.setSubject(xmlReader.readProperty(elm, "subject"));
        mail.setMessage(xmlReader.readProperty(elm, "message"));
    }

    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement,
            StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        SendMailFlowElement mail = (SendMailFlowElement)flowElement;
        xmlWriter.writeProperty(toWrite, "from", mail.getFrom());
        xmlWriter.writeProperty(toWrite, "to", mail.getTo());
        xmlWriter.writeProperty(toWrite, "host", mail.getHost());
        xmlWriter.writeProperty(toWrite, "subject", mail.getSubject());
        // The message alone is written with writePropertyEx, yet readFlowElement reads it back
        // with plain readProperty like the other four.
        xmlWriter.writePropertyEx(toWrite, "message", mail.getMessage());
    }

}
