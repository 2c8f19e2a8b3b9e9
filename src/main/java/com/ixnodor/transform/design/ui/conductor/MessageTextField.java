/*
 * Combo box for external and internal messages, where the selection is either an IMessage or typed
 * text, and the owning service flow element panel resolves names. getSelectedMessage resolves text
 * through the formula-aware lookup, which can reach messages of other process messages.
 * setSelectedMessageText matches only the current process message and otherwise selects the plain
 * name.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.IMessage;

public class MessageTextField extends MessageFlowFormulaComboBox {

	MessageTextField(AbstractServiceFlowElementPanel serviceFlowElementPanel) {
		super(serviceFlowElementPanel);
		serviceFlowElementPanel.setMessageTypeRenderer(this);
	}
	
	IMessage getSelectedMessage() {
		Object item = getSelectedText();		
		 if (item instanceof IMessage) {
			return (IMessage) item;
		} else if (item instanceof String) {
			return getMessageSupportFormula((String) item);
		}
		return null;
	}
	
	/**
	 * @return a external/internal message even if the message is from a different Process message.
	 */
	private IMessage getMessageSupportFormula(String name) {
	    return serviceFlowElementPanel.getMessageSupportFormula(name);
	}

	/**
	 * ONLY for the external/internal messages of current  Process message.
	 */
	private IMessage getMessage(String name) {
	    return serviceFlowElementPanel.getMessage(name);
	}

	String getSelectedMessageText() {
		Object item = getSelectedText();
		if (item instanceof IMessage) {
			return ((IMessage) item).getMessageName();
		}
		item = getSelectedText();
		if (item instanceof String) {
			String toRet = (String) item;
			// Whitespace-only text is treated as empty, so the method returns null.
			if (toRet.trim().length() == 0) {
				toRet = null;
			}
			return toRet;
		}
		return null;
	}
	
	void setSelectedMessageText(String messageName) {
		IMessage message = getMessage(messageName);
		if (message != null) {
			setSelectedItem(message);
		} else {
			setSelectedItem(messageName);
		}
	}
	


}
