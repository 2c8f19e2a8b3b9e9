/*
 * A service flow element whose service is an IMessage; the message name is stored as the inherited
 * service name. Two helpers check the batch mode of a message: one raises an error when a batched
 * message is required, the other warns when one is used.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;

public class MessageFlowElement extends AbstractServiceFlowElement{

	public static final String MESSAGE_NAME = "Message";
	
	public MessageFlowElement(String name){
		super(name);
	}
	
	public final String getMessageName() {
		return getServiceName();
	}

	public final void setMessageName(String messageName) {
		setServiceName(messageName);
	}
		
	public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
		super.validate(messageFlow, listener);
	}

	public Class getServiceType() {
		return IMessage.class;
	}

	protected static void ensureBatchedMessage(IMessage message, FlowElement flowElement, ValidationMessageListener listener) {
		// Null messages and the shared undefined message are skipped; only a real message that is
		// not batched produces an error.
		if ((message != null) && (message != UndefinedMessage.getUndefinedMessage()) && !message.isBatchedMessage()) {
			listener.validationError("", "The message " + message.getMessageName() + " should be a batched message.", flowElement, MESSAGE_NAME);
		}
	}
	
	protected void checkBatchedMessageAndWarn(IMessage message, ValidationMessageListener listener){
		// Reports a warning rather than an error, on this element, whenever a non-null message is
		// batched.
		if(message != null && message.isBatchedMessage()){
			listener.validationWarning("", "The message " + message.getMessageName() 
					+ " uses batch mode. Using batched messages in this context would mean that entire message in loaded in memory. This usage is recommended only for testing purposes", 
				this, MESSAGE_NAME);
		}		
	}
}
