/*
 * Axis provider for message-style services: it finds the operation from the first body element's
 * QName, parses each SOAP body element into the matching input field through that field's
 * DesignerType, and runs the flow through handler.onMessage. Each returned value is written back
 * as a body element named after the output field at the same index. The request must carry exactly
 * one body element per input field.
 */
package com.ixnodor.transform.runtime.external.handler.soap.axis.extensions;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.external.handler.soap.axis.AxisInputHandler;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.i18n.Messages;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.Text;

/**
 * Axis provider to support Volante message style web services.
 */

public class VolanteMsgProvider extends VolanteMessageFlowProvider {
	
	public VolanteMsgProvider(AxisInputHandler handler) {
		super(handler);
	}

	/**
	 * Process the message
	 */
    public void processMessage(MessageContext msgContext, SOAPEnvelope reqEnvelope, SOAPEnvelope resEnv)
			throws Exception {
		SOAPEnvelope reqEnv = reqEnvelope;
    OperationDesc operation = msgContext.getOperation();
    SOAPService service = msgContext.getService();
    ServiceDesc serviceDesc = service.getServiceDescription();

    // If we don't already have the operation, figure it out now.
    QName opQName = null;
    // The lookup matches the element QName that initServiceDesc registered, so the first body
    // element must carry the service's namespace and the flow's name.
    if (operation == null) {
        // Figure out the operation/method name from the element QName of
        // the body.
        Vector bodyElements = reqEnv.getBodyElements();
        if (bodyElements.size() > 0) {
            MessageElement element = (MessageElement)bodyElements.get(0);
            if (element != null) {
                opQName =
                    new QName(element.getNamespaceURI(), element.getLocalName());

                operation = serviceDesc.getOperationByElementQName(opQName);
            }
        }
    }
    
    // If we still don't know what the operation is, throw a "Client" fault.
    if (operation == null ) {
        throw new AxisFault(
                Messages.getMessage(
                        "noOperationForQName", (opQName == null ? "null" : opQName.toString())));
    }
    
        
    Vector bodies = reqEnv.getBodyElements();
    MessageFlow messageFlow = handler.getMessageFlow(handler.getMessageFlowName());
		DataObject inObject = messageFlow.createInputDataObject();
		int count = inObject.getFieldCount();
		// TODO - add better checking
		if (count != bodies.size()) throw new AxisFault("Incorrect number of parameters");
		DataObjectMetaInfo info = inObject.getMetaInfo();
		Object[] args = new Object[count];
      System.out.println("count = "+count);
		for (int i=0;i<count;i++) {
      System.out.println("arg "+i);
      
			SOAPBodyElement soapBodyElement = (SOAPBodyElement)bodies.get(i);
			soapBodyElement.getTagName();
			// The element's whole serialized XML, tag included, is what the field's
			// DesignerType.parse receives.
			String bodyStr = soapBodyElement.getAsString();
			DesignerType type = info.getFieldDesignerType(i);
			System.out.println("ARG "+i+"="+bodyStr);
			System.out.println("Parsing arg");
			Object arg = type.parse(bodyStr);
			args[i] = arg;
      System.out.println("Next arg");
		}
    System.out.flush();
		Object[] ret;
        try {
          // The flow's result is cast to an array with one entry per output value; any failure,
          // including one already reported by onMessage, is sent back as a fault.
          ret = (Object[])handler.onMessage(args);
        }
        catch(Exception e) {
        	e.printStackTrace();
			// Report a fault when the message flow fails
			throw AxisFault.makeFault(e);
        }
        DataObject outObject = messageFlow.createOutputDataObject();
		DataObjectMetaInfo outInfo = outObject.getMetaInfo();
		// Value i is written under output field i, e.g. field "total" with value 42 gives a
		// wrapper total in the operation's namespace holding an unqualified total with text 42; an
		// empty result is a fault.
		if (ret.length > 0) {
			for (int i=0; i<ret.length;i++) {
				Object value = ret[i];
				System.out.println("Output = "+value);
				String paramNamespace = operation.getElementQName().getNamespaceURI();
				FieldMetaInfo fieldMetaInfo = outInfo.getFieldMetaInfo(i);
				SOAPBodyElement bodyElement =
					new SOAPBodyElement(new QName(paramNamespace, fieldMetaInfo.getName()));
				bodyElement.addChild(new MessageElement(new QName("", fieldMetaInfo.getName()),
						new Text(value.toString())));
				resEnv.addBodyElement(bodyElement);
			}
		}
		else {
            throw new AxisFault("badMsgMethodStyle");
		}
	}
}
