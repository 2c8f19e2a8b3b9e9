/*
 * A concrete invoke panel whose flow picker is a MessageFlowTextField. setFlowElement fills the
 * picker with the available flows sorted case-insensitively, selects the element's flow, builds
 * the parameter tables, and from then on rebuilds them whenever the picker fires an action.
 * updateInvokeParameters derives the tables from the chosen flow's variables and unlocks them only
 * for the undefined flow. updateFlowElement saves the flow name and parameters, asks for
 * confirmation if the flow does not resolve, and then registers the variables.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InvokeMessageFlowFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * This class contains UI for Invoke message flow
 */
class InvokeMessageFlowFlowElementPanel extends InvokeElementPanel implements FormulaDesignContextProvider {

	/**
	 * Assigned in getServiceElementField during the superclass constructor. It must keep no
	 * initializer, because an initializer would run afterwards and overwrite the assignment.
	 */
	MessageFlowTextField messageFlowTextField;

	public InvokeMessageFlowFlowElementPanel(ProcessMessageFlowModel model, DesignUIContext cxt) {
		super(model, cxt);
	}

	public void setFlowElement(FlowElement elm) {
		super.setFlowElement(elm);
		// Initialize combo box choices
		List availableFormats = getAvailableFormats();
		// Orders the flows by toString ignoring case; for example "billing" sorts before "Orders".
		Collections.sort(availableFormats, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				return arg0.toString().compareToIgnoreCase(arg1.toString());
			}
		});
		messageFlowTextField.setModel(new DefaultComboBoxModel(availableFormats.toArray()));
		messageFlowTextField.setSelectedMessageFlowText(invokeMessageFlowFlowElement.getMessageFlowName());
		
		updateVariableFields();
		
		// The listener is attached only after the initial selection and refresh, so the selection
		// made above does not fire it.
		messageFlowTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateVariableFields();
			}
		});
		addModificationListener(messageFlowTextField);
	}

	/**
	 * finishEditing commits any typed text before it is read. The parameters and flow name are
	 * written before the validity check, so the element already holds them even when the user
	 * declines and false is returned.
	 */
	public boolean updateFlowElement() {
		messageFlowTextField.finishEditing();
		super.updateFlowElement();
		
		invokeMessageFlowFlowElement.setMessageFlowName(messageFlowTextField.getSelectedMessageFlowText());
		
		MessageFlow messageFlow = messageFlowTextField.getSelectedMessageFlow();
		// Popups aside, a null flow is still accepted, because createInputVariables and
		// createOutputVariables return true for null without doing anything.
		if (showPopupErrors() && messageFlow == null) {
			int response = JOptionPane.showConfirmDialog(this,
					"Message Flow that you selected is not valid.\n" +
					"Would you like to proceed?",
					"Warning", JOptionPane.YES_NO_OPTION);
			if (response != JOptionPane.YES_OPTION) {
				messageFlowTextField.requestFocus();
				return false;
			}
		}
		
		if (createInputVariables(messageFlow) == false) return false;
		if (createOutputVariables(messageFlow) == false) return false;
		
		return true;
	}

	/**
	 * For a resolved flow, each new format is built from the flow's declared input or output
	 * format plus the previous format. A null selection leaves both formats and tables as they
	 * were, and the tables are locked.
	 */
	protected void updateInvokeParameters() {
		MessageFlow messageFlow = messageFlowTextField.getSelectedMessageFlow();
		
		if (messageFlow == MessageFlow.getUndefinedMessageFlow()) {
			setUpUndefinedFlowParameters();
		} else {
			if (messageFlow != null) {
				MessageFlowVariablesFormat variables = messageFlow.getModel().getVariables();
				
				inputFormat = new InvokeMessageFlowFlowElement.InvokeDataFormat(variables.createInputDataFormat(), inputFormat);
				inputPanel.setDesignElement(inputFormat, cxt);
				
				outputFormat = new InvokeMessageFlowFlowElement.InvokeDataFormat(variables.createOutputDataFormat(), outputFormat);
				outputPanel.setDesignElement(outputFormat, cxt);
			}
		}
		
		boolean undefinedFlow = (messageFlow == MessageFlow.getUndefinedMessageFlow()) ? true : false;
		setInputOutputEditable(undefinedFlow);
	}

	/**
	 * Called from the superclass constructor by initUI, which is how the field is populated before
	 * setFlowElement uses it.
	 */
	protected JComponent getServiceElementField() {
		messageFlowTextField = new MessageFlowTextField(this);
		return messageFlowTextField;
	}

}
