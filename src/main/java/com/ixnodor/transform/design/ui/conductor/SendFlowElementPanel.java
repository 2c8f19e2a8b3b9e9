/*
 * Edits a Send activity through a panel with an editable combo of raw-typed source variables and
 * an editable combo of output ports. setFlowElement fills both lists from the process model and
 * selects the element's stored values. updateFlowElement writes the edited values back, then
 * checks the variables and the port, returning false when the user chooses to go back and correct
 * something. When a literal port name has no matching port, the user may define a new output port
 * in a modal dialog, and it joins the model's ports only if that dialog is confirmed.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowOutputPort;
import com.ixnodor.transform.design.conductor.MessageFlowPort;
import com.ixnodor.transform.design.conductor.MessageFlowPorts;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.SendFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

class SendFlowElementPanel extends AbstractServiceFlowElementPanel {
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

	JLabel sourceLabel = new JLabel("Source Variable");
	JLabel sourceDesc = new JLabel("(Raw Output)");
	JComboBoxExt sourceTextField = new JComboBoxExt();
	
	JLabel portLabel = new JLabel("Output Port");
	PortTextField portTextField = new PortTextField(this);

	/**
	 * Element being edited; it is null until setFlowElement runs, so updateFlowElement must not be
	 * called before that.
	 */
	SendFlowElement sendFlowElm = null;

	public SendFlowElementPanel(ProcessMessageFlowModel model) {
		super(model);
		// A layout failure is logged at debug level and swallowed, so the panel is still built and
		// the modification listeners below are still attached.
		try {
			initUI();
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
		addModificationListener(sourceTextField);
		addModificationListener(portTextField);
	}

	void initUI() {
		// Negative sizes are TableLayout size constants
		double[][] tableLayoutInfo = { { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }, { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, 12} };
		sourceTextField.setEditable(true);
		
		// Components sit at odd column and row indexes between the fixed 12 and 10 gaps; for
		// example "3, 1" is the second preferred-width column in the first preferred-height row.
		this.setLayout(new TableLayout(tableLayoutInfo));
		this.add(sourceLabel, "1, 1");
		this.add(sourceTextField, "3, 1");
		this.add(sourceDesc, "5, 1");
		portTextField.setEditable(true);
		this.add(portLabel, "1, 3");
		this.add(portTextField, "3, 3");
	}

	void updateVariableFields() {
		updateVariableField(sourceTextField, getSourceVariableNames());
	}

	public String getPanelName() {
		return "Send";
	}

	public void setFlowElement(FlowElement elm) {
		this.sendFlowElm = (SendFlowElement) elm;
		// Both combo models are rebuilt on each call, so they list the variables and ports now in
		// the model before the stored names are selected.
		sourceTextField.setModel(new DefaultComboBoxModel(getSourceVariableNames()));
		portTextField.setModel(new DefaultComboBoxModel(getPortNames(model)));
		sourceTextField.setSelectedItem(sendFlowElm.getInputVariableName());
		portTextField.setSelectedItem(sendFlowElm.getPortName());
	}
	
	/**
	 * Collects port names in the order the model lists them; an empty port list gives an empty
	 * array.
	 */
	private String[] getPortNames(ProcessMessageFlowModel model) {
		MessageFlowPorts messageFlowPorts = model.getMessageFlowPorts();
		List ports = messageFlowPorts.getPorts();
		String[] toRet = new String[ports.size()];
		for (int i = 0; i < ports.size(); i++) {
			MessageFlowPort messageFlowPort = (MessageFlowPort) ports.get(i);
			toRet[i] = messageFlowPort.getName();
		}
		return toRet;
	}

	protected Object[] getSourceVariableNames() {
		return getVariableNamesOfType(getInputVariableTypes());
	}

	protected Object[] getDestinationVariableNames() {
		// This panel has no destination field, so an empty array is returned.
		return new Object[0];
	}

	public boolean updateFlowElement() {
		// Both values are stored on the element before any check, so they stay set even when this
		// method returns false.
		sendFlowElm.setInput(toFormula(sourceTextField.getSelectedText()));
		sendFlowElm.setPortName(portTextField.getSelectedText());
		// The checks stop at the first one that fails; the port check runs only once the variables
		// pass.
		if (!addVariables(sendFlowElm, true, false)) {
			return false;
		}
		if (!addPort(sendFlowElm)) {
			return false;
		}
		return true;
	}

	private boolean addPort(SendFlowElement sendFlowElm) {
		String portName = portTextField.getSelectedText();
		// With popups enabled, an empty port name prompts the user: Yes returns false so the name
		// can be filled in, No accepts the element without a port.
		if (StringUtils.isEmpty(portName) && showPopupErrors()) {
			if (JOptionPane.showConfirmDialog(this, "Port name not specified.\nWould you like to specify the port name?", "Unspecified port name", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				return false;
			}
			return true;
		}
		// Names that isFormula accepts skip the lookup; only literal names are checked against the
		// model's ports.
		if (!ServiceFlowElementHelper.isFormula(portName)) {
			MessageFlowPorts messageFlowPorts = model.getMessageFlowPorts();
			MessageFlowPort port = messageFlowPorts.getPort(portName);
			// A missing port answered with No, or with popups disabled, still ends in true below.
			if (port == null && showPopupErrors() && JOptionPane.showConfirmDialog(this, "The specified port '" + portName + "' does not exist.\nWould you like to create a new port?", "Missing port definition", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				MessageFlowPortsPanel.PortPanel messageFlowPortPanel = new MessageFlowPortsPanel.PortPanel(false);
				// Name editing is switched off so the new port keeps the name typed in the combo.
				messageFlowPortPanel.setAllowNameEdit(false);
				MessageFlowPort newport = new MessageFlowOutputPort(portName);
				messageFlowPortPanel.setValue(newport);
				JVDialog dlg = new JVDialog(this, "Define New Port", true, messageFlowPortPanel);
				// The port is added only when the dialog is confirmed; cancelling returns false
				// and leaves the model's ports unchanged.
				if (dlg.showDialog()) {
					messageFlowPorts.addPort(newport);
					return true;
				} else {
					return false;
				}
				
			}
		}
		return true;	
	}

	/**
	 * Limits the source combo, through getSourceVariableNames, to variables of RAW_TYPES.
	 */
	protected DesignerType[] getInputVariableTypes() {
		final DesignerType[] requiredTypes = ServiceFlowElementHelper.RAW_TYPES;
		return requiredTypes;
	}

	protected DesignerType getInputVariableType() {
		throw new UnsupportedOperationException("getInputVariableType");
	}

	protected DesignerType getOutputVariableType() {
		return null;
	}

}
