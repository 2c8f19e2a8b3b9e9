/*
 * Base code generator for flow elements bound to a message service. Init code declares the service
 * object for the element's message format, and createMessageFormatCode emits its creation into a
 * buffer. The element's message is also looked up as a design element, using its name and service
 * type, so subclasses can tell whether it is a batched external message.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowElement;

public class MessageFlowElementCG extends AbstractServiceElementFlowElementCG 
{
	public MessageFlowElementCG()
	{
	}
	
	/**
	 * This method is used to generate init code.
	 */
	public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException 
	{
		  return generateInitFlowElementCode(elm, getMessageFormatName(elm), cxt);
	}

	static void createMessageFormatCode(FlowElement elm, FlowElementCGContext cxt, StringBuffer code)  throws CGException
	{
		createServiceElementCode(elm, getMessageFormatName(elm), cxt, code);
	}

	/**
	 * True only for an ExternalMessage marked as batched; any other element, including a null
	 * lookup result, gives false.
	 */
	protected static boolean isBatchMessage(FlowElement elm, FlowElementCGContext cxt) {
		IDesignElement serviceElement = getServiceMessage(elm, cxt);
		if(serviceElement instanceof ExternalMessage)
		{
			ExternalMessage ex = (ExternalMessage) serviceElement;
			return ex.isBatchedMessage();
		}
		return false;
	}

	protected static IDesignElement getServiceMessage(FlowElement elm, FlowElementCGContext cxt) 
	{
		MessageFlowElement parseFlowElement =(MessageFlowElement)elm;
		String serviceName = parseFlowElement.getMessageName();
		IDesignElement serviceElement = getServiceElement(serviceName,
				parseFlowElement.getServiceType(), cxt);
		return serviceElement;
	}
}
