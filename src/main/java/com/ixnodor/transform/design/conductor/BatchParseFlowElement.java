/*
 * Validates a Batch Parse element with the superclass's structured parse checks, and then requires
 * that the message named by the wrapped parse element is a batched message.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * <p>Title: BatchParseFlowElement</p>
 * <p>Description: Used to parse a batched message </p>
 */
public class BatchParseFlowElement extends StructuredParseFlowElement {
    public BatchParseFlowElement() {
        this(null);
    }

    public BatchParseFlowElement(MessageFlowModel model) {
        super("Batch Parse", model);
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener);
        //ensure message type
        IMessage message = (IMessage) ServiceFlowElementHelper.checkServiceElement(messageFlow, parseFlowElement.getMessageName(),
                IMessage.class, parseFlowElement, "Message", listener);
        // The batching check is skipped when the message lookup returns null.
        if (message != null) {
            MessageFlowElement.ensureBatchedMessage(message, this, listener);
        }
    }
}
