/*
 * A message flow combo box that registers itself with the service flow element panel as the
 * message type renderer. It converts its selected item, which may be a MessageFlow or typed text,
 * to and from message flows using that panel's lookups.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.MessageFlow;

class MessageFlowTextField extends MessageFlowFormulaComboBox {
    
    MessageFlowTextField(AbstractServiceFlowElementPanel serviceFlowElementPanel) {
        super(serviceFlowElementPanel);
        serviceFlowElementPanel.setMessageTypeRenderer(this);
    }
    
    MessageFlow getSelectedMessageFlow() {
        // Typed text is resolved through the formula-aware lookup, a MessageFlow item is returned
        // as it is, and anything else yields null.
        Object item = getSelectedText();
        if (item instanceof String) {
            return getMessageFlowSupportFormula((String) item);
        }
        if (item instanceof MessageFlow) {
            return (MessageFlow) item;
        }
        return null;
    }
    private MessageFlow getMessageFlowSupportFormula(String name) {
        return serviceFlowElementPanel.getMessageFlowSupportFormula(name);
    }
    private MessageFlow getMessageFlow(String name) {
        return serviceFlowElementPanel.getMessageFlow(name);
    }

    String getSelectedMessageFlowText() {
        Object item = getSelectedText();
        if (item instanceof MessageFlow) {
            return ((MessageFlow)item).getName();
        }
        if (item instanceof String) {
            // Blank input counts as no selection: "  " returns null, while " A " is returned
            // untrimmed.
            String toRet = (String) item;
            if (toRet.trim().length() == 0)
                toRet = null;
            return toRet;
        }
        return null;
    }
    void setSelectedMessageFlowText(String messageName) {
        // When the name resolves to a flow, the flow object is selected; otherwise the raw name is
        // kept so an unknown name still shows.
        MessageFlow message = getMessageFlow(messageName);
        if (message != null)
            setSelectedItem(message);
        else
            setSelectedItem(messageName);
    }
}
