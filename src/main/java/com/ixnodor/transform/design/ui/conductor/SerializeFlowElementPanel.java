/*
 * Edits a Serialize activity: on top of the inherited message panel it takes a message variable as
 * source and a raw-typed variable as destination, and adds an append checkbox. setFlowElement
 * loads the inherited fields before the checkbox, while updateFlowElement stores the checkbox
 * before running the inherited update.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.SerializeFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.conductor.VariableScope;

import java.util.List;

import javax.swing.JCheckBox;

class SerializeFlowElementPanel extends MessageFlowElementPanel {

	JCheckBox append = new JCheckBox("Append to specified output message");

	public SerializeFlowElementPanel(ProcessMessageFlowModel model) {
		this(model, true);
	}

	public SerializeFlowElementPanel(ProcessMessageFlowModel model, boolean enableAppend) {
		super(model);
		sourceDesc.setText("(Message Object)");
		destinationDesc.setText("(Raw output)");

		append.setOpaque(false);
		if (enableAppend) {
			// Only placement depends on enableAppend; the checkbox is still listened to, loaded
			// and saved when hidden, so the element's stored append flag is written back
			// unchanged.
			this.add(append, "1, 5");
		}
		addModificationListener(append);
	}

	public void setFlowElement(FlowElement elm) {
		SerializeFlowElement serializeFlowElement = (SerializeFlowElement) elm;
		super.setFlowElement(elm);
		append.setSelected(serializeFlowElement.isAppendOutput());
	}

	public boolean updateFlowElement() {
		SerializeFlowElement serializeFlowElement = (SerializeFlowElement) messageElm;
		serializeFlowElement.setAppendOutput(append.isSelected());
		// The append flag is stored even when the inherited update returns false.
		return super.updateFlowElement();
	}

	protected Object[] getSourceVariableNames() {
		return getSelectedMessageVariableNames();
	}

	protected Object[] getDestinationVariableNames() {
		return getVariableNamesOfType(getOutputVariableTypes());
	}

	protected DesignerType getInputVariableType() {
		return getMessageVariableType();
	}

	protected DesignerType[] getInputVariableTypes() {
		return ParseMessageFlowElementPanel.addUndefinedType(getMessageVariableType());
	}

	/**
	 * A batched message makes the input a collection; with no message selected the result is
	 * false.
	 */
	protected boolean isInputCollection() {
		IMessage mes = getSelectedMessage();
		if (mes != null) {
			return mes.isBatchedMessage();
		}
		return false;
	}

	protected DesignerType getOutputVariableType() {
		throw new UnsupportedOperationException("getOutputVariableType");
	}
	
	protected List getAvailableFormats() { 
		return getMessages();
	}

	/**
	 * Limits the destination combo, through getDestinationVariableNames, to variables of
	 * RAW_TYPES.
	 */
	protected DesignerType[] getOutputVariableTypes() {
		final DesignerType[] requiredTypes = ServiceFlowElementHelper.RAW_TYPES;
		return requiredTypes;
	}

	/**
	 * Reports OUTPUT as the preferred scope for the destination variable.
	 */
	protected VariableScope getPreferredOutputVariableScope() {
		return VariableScope.OUTPUT;
	}
	
	public String getPanelName() {
		return "Serialize";
	}

}
