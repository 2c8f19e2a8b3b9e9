/*
 * A message flow node for internal messages that keeps the internal message name in the inherited
 * message-name slot, so both accessor pairs read and write one value. It reports InternalMessage
 * as its service type, and validation defers entirely to the superclass.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.ValidationMessageListener;

public class InternalMessageFlowElement extends MessageFlowElement {

    public static final String INTERNAL_FORMAT_NAME = "Internal Message";
    public InternalMessageFlowElement(String name) {
        super(name);
    }

    /**
     * Sets the internal message name as the message name of this element.
     * @param internalMessageName
     */
    public void setInternalMessageName(String internalMessageName) {
        super.setMessageName(internalMessageName);
    }


    public String getInternalMessageName() {
        return super.getMessageName();
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener);
    }

    public Class getServiceType() {
        return InternalMessage.class;
    }
}
