/*
 * Base editor for flow elements that work on one message: a message combo plus source and
 * destination variable combos. setFlowElement fills the combos and selects the stored values,
 * choosing a message refreshes the variable lists, and updateFlowElement commits typed text,
 * writes the values back, asks for confirmation when the message is unknown and registers
 * variables. Subclasses adjust the panel by overriding its hooks: the variable name lists, which
 * are empty here, hasInput, hasOutput, getAvailableFormats and createMessagePanel.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class MessageFlowElementPanel extends AbstractServiceFlowElementPanel {
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
	JLabel composerElementLabel = new JLabel("Message");
	MessageTextField messageFormatTextField = new MessageTextField(this);
	JLabel sourceLabel = new JLabel("Source Variable");
	protected JLabel sourceDesc = new JLabel("(Raw Message)");
	JComboBoxExt sourceTextField = new JComboBoxExt();
	protected JLabel destinationLabel = new JLabel("Destination Variable");
	protected JLabel destinationDesc = new JLabel("(Message)");
	JComboBoxExt destinationTextField = new JComboBoxExt();
	MessageFlowElement messageElm = null;
	JPanel inputOutputPanel;
	
	/**
	 * initUI is overridable and runs from the constructor; any exception is logged at debug level
	 * and not rethrown, so listeners are still registered.
	 */
	public MessageFlowElementPanel(ProcessMessageFlowModel model) {
		super(model);
		try {
			initUI();
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
		addModificationListener(messageFormatTextField);
		addModificationListener(sourceTextField);
		addModificationListener(destinationTextField);
	}
	
	protected void initUI() {
		// One column filling the width between 12-pixel margins. Rows alternate preferred heights
		// with 10-pixel gaps, and this class fills only rows 1 and 3.
		double[][] tableLayoutInfo = {
				{ 12, TableLayout.FILL, 12},
				{ 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}};
		setLayout(new TableLayout(tableLayoutInfo));
		sourceTextField.setEditable(true);
		destinationTextField.setEditable(true);
		
		JPanel serviceElementPanel = createMessagePanel("Message", composerElementLabel, messageFormatTextField);
		add(serviceElementPanel, "1, 1");
		
		inputOutputPanel = createInputOutputPanel(sourceLabel,
				sourceTextField, sourceDesc, destinationLabel,
				destinationTextField, destinationDesc);		
		
		add(inputOutputPanel, "1, 3");
		messageFormatTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateVariableFields();
			}
		});
	}

	/**
	 * Hook that subclasses can override to change the message section; the default builds the
	 * shared service element panel.
	 */
	protected JPanel createMessagePanel(String name,
			JLabel composerElementLabel,
			MessageTextField messageFormatTextField) {
		JPanel serviceElementPanel = createServiceElementPanel(name, composerElementLabel, messageFormatTextField);
		return serviceElementPanel;
	}
	
	protected void updateVariableFields() {
		updateVariableField(sourceTextField, getSourceVariableNames());
		updateVariableField(destinationTextField, getDestinationVariableNames());
	}

	@Override
	public String getPanelName() {
		return "Message";
	}
	@Override
	public void setFlowElement(FlowElement elm) {
		messageElm = (MessageFlowElement) elm;
		
		// The list from getAvailableFormats is turned into an array for the combo model.
		messageFormatTextField.setModel(new DefaultComboBoxModel(getAvailableFormats().toArray()));
		sourceTextField.setModel(new DefaultComboBoxModel(getSourceVariableNames()));
		destinationTextField.setModel(new DefaultComboBoxModel(getDestinationVariableNames()));
		messageFormatTextField.setSelectedMessageText(messageElm.getMessageName());
		sourceTextField.setSelectedItem(messageElm.getInputVariableName());
		destinationTextField.setSelectedItem(messageElm.getOutputVariableName());
	}
	
	@Override
	public boolean updateFlowElement() {
		// Commits typed text so the selections read below include what the user just entered.
		messageFormatTextField.finishEditing();
		sourceTextField.finishEditing();
		destinationTextField.finishEditing();
		String format = messageFormatTextField.getSelectedMessageText();

		// Values are written before the confirmation, so they stay on the element even when the
		// user declines.
		messageElm.setMessageName(format);
		messageElm.setInput(toFormula(sourceTextField.getSelectedText()));
		messageElm.setOutput(toFormula(destinationTextField.getSelectedText()));
		// 0 is the Yes answer; any other answer aborts and puts focus back on the message field.
		if (showPopupErrors() && (messageFormatTextField.getSelectedMessage() == null)) {
			if (JOptionPane.showConfirmDialog(this, "Message that you selected is not valid.\n" +
					                                "Would you like to proceed?", "Warning", JOptionPane.YES_NO_OPTION) != 0) {
				messageFormatTextField.requestFocus();
				return false;
			}
		}

		// hasInput and hasOutput decide whether the input and output variables are registered;
		// both are true here.
		if (!addVariables(messageElm, hasInput(), hasOutput())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the message name stored on the element, not the combo selection; returns null when no
	 * element or name is set.
	 */
	protected IMessage getSelectedMessage() {
		if (messageElm != null) {
			String messageName = messageElm.getMessageName();
			if (messageName != null) {
				IMessage message = getMessageSupportFormula(messageName);
				return message;
			}
		}
		return null;
	}
	
	/**
	 * Empty here, so the variable combos start with no entries unless a subclass overrides these.
	 */
	@Override
	protected Object[] getSourceVariableNames() {
		return new Object[0];
	}
	@Override
	protected Object[] getDestinationVariableNames() {
		return new Object[0];
	}
	
	/**
	 * Variable names matching the message currently selected in the combo, for subclasses to
	 * return from their variable-list hooks.
	 */
	protected Object[] getSelectedMessageVariableNames() {
		IMessage message = messageFormatTextField.getSelectedMessage();
		return getMessageVariableNames(message);
	}
	protected boolean hasInput() {
		return true;
	}
	protected boolean hasOutput() {
		return true;
	}
	protected List getAvailableFormats() {
		return getMessages();
	}
	protected DesignerType getMessageVariableType() {
		return getMessageVariableType(messageElm.getMessageName());
	}

	/**
	 * Returns the internal message behind an input or output format, or null for any other
	 * external message type.
	 */
	static InternalMessage getBusinessTransaction(ExternalMessage exFmt) {
		if (exFmt instanceof InputFormat) {
			return ((InputFormat)exFmt).getInternalMessage();
		} else if (exFmt instanceof OutputFormat) {
			return ((OutputFormat)exFmt).getInternalMessage();
		}
		return null;
	}
}
