/*
 * Combo box for picking a message mapping, where the selection is either a MessageMapping object
 * or typed text such as a formula or a name. All lookups go through the owning flow element panel,
 * and the constructor registers this box with that panel as its message type renderer. Reading the
 * selection resolves text through the wider formula-aware lookup. Setting it by name matches only
 * mappings of the current process message and otherwise keeps the raw text.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.MessageMapping;

public class MessageMappingTextField extends MessageFlowFormulaComboBox {

	public MessageMappingTextField(AbstractFlowElementPanel serviceFlowElementPanel) {
		super(serviceFlowElementPanel);
		serviceFlowElementPanel.setMessageTypeRenderer(this);
	}

	public MessageMapping getSelectedMessageMapping() {
		Object item = getSelectedText();		
		if (item instanceof String) {
			return getMessageMappingSupportFormula((String) item);
		} else if (item instanceof MessageMapping) {
			return (MessageMapping) item;
		}
		return null;
	}
	
	/**
	 * @return a Message Mapping even if the Message Mapping is from a different Process message.
	 */
	private MessageMapping getMessageMappingSupportFormula(String name) {
	    return serviceFlowElementPanel.getMessageMappingSupportFormula(name);
	}

	/**
	 * ONLY for the Message Mappings of current  Process message.
	 */
	private MessageMapping getMessageMapping(String name) {
	    return serviceFlowElementPanel.getMessageMapping(name);
	}

	public String getSelectedMessageMappingText() {
		Object item = getSelectedText();
		if (item instanceof MessageMapping) {
			return ((MessageMapping) item).getName();
		}
		if (item instanceof String) {
			String toRet = (String) item;
			// Blank or whitespace-only text counts as no selection, so the method returns null.
			if (toRet.trim().length() == 0) {
				toRet = null;
			}
			return toRet;
		}
		return null;
	}

	
	public void setSelectedMessageMappingText(String messageName) {
		MessageMapping message = getMessageMapping(messageName);
		if (message != null) {
			setSelectedItem(message);
		} else {
			setSelectedItem(messageName);
		}
	}	
	
}
