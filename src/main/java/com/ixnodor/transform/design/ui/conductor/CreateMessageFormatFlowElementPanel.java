/*
 * Edits a create-message flow step: the user picks a message, a destination variable and optional
 * initializer code. setFlowElement fills the message combo from the model's messages, the
 * destination combo from the variable names of the selected message, and the code area from the
 * element. Picking another message rebuilds the destination choices. updateFlowElement writes the
 * three values back, asks for confirmation when the chosen message does not resolve and popup
 * errors are on, then calls addVariables; a false return keeps the step unaccepted.
 * createConditionsPanel is a static builder for titled code panels.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.conductor.CreateMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.formula.ui.FormulaTextArea;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class CreateMessageFormatFlowElementPanel extends AbstractServiceFlowElementPanel {

	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
	JLabel messageLabel = new JLabel("Message");
	MessageTextField messageTextField = new MessageTextField(this);
	private JComboBoxExt destTextField = new JComboBoxExt();
	JLabel destLabel = new JLabel("Destination Variable");
	/**
	 * Null until setFlowElement runs; updateFlowElement and getOutputVariableType dereference it,
	 * so setFlowElement must be called first.
	 */
	CreateMessageFlowElement createMessageFormatFlowElement = null;
	private FormulaTextArea codeTextField;

	public CreateMessageFormatFlowElementPanel(ProcessMessageFlowModel model) {
		super(model);
		try {
			// Failures in initUI are only logged at debug level. If one occurs before the code
			// area is built, codeTextField is still null when it is registered below.
			initUI();
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
		// Registration follows initUI because the code area only exists once initUI has created
		// it.
		addModificationListener(messageTextField);
		addModificationListener(destTextField);
		addModificationListener(codeTextField);
	}

	void initUI() {
		// Columns are 12 px margins around a filling column. Rows are a 12 px top gap, two
		// preferred rows separated by 10 px gaps, and a filling last row; the "1, n" constraints
		// below use column 1 and rows 1, 3 and 5.
		double[][] tableLayoutInfo = {
				{12, TableLayout.FILL, 12},
				{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL }
		};
		// The combo is editable so the user can type a variable name that is not in the list.
		this.destTextField.setEditable(true);
		this.setLayout(new TableLayout(tableLayoutInfo));
		
		JPanel serviceElementPanel = createServiceElementPanel("Message", messageLabel, messageTextField);
		this.add(serviceElementPanel, "1, 1");
		// The null arguments leave the source side empty, so only the destination row is shown,
		// with the "(Message Object)" hint.
		JPanel inputOutputPanel = createInputOutputPanel(null, null, null, destLabel, destTextField, new JLabel("(Message Object)"));
		this.add(inputOutputPanel, "1, 3");
		
		codeTextField = FormulaCodePanel.createFormulaTextArea(model);
		this.codeTextField.setColumns(40);
		this.codeTextField.setRows(4);

		// vertical and multilineText are both true, so the label sits above the code area and the
		// description goes below it.
		JPanel conditionsPanel = createConditionsPanel(
				"Message Initializer", 
				new JLabel(""), 
				codeTextField, 
				"The code is executed immediately after the message object is created. This can be used for initializing the message object.", 
				true, true);
		this.add(conditionsPanel, "1, 5");

		// Destination choices depend on the chosen message, so they are rebuilt whenever the
		// message changes.
		messageTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateVariableFields();
			}
		});
	}
	
	/**
	 * Same as the overload below with vertical set to false, which places the label beside the
	 * code area.
	 */
	public static JPanel createConditionsPanel(String title, JLabel label, JComponent codeTextArea, String descText, boolean multilineText) {
		return createConditionsPanel(title, label, codeTextArea, descText, false, multilineText);
	}

	public static JPanel createConditionsPanel(String title, JLabel label, JComponent codeTextArea, String descText, boolean vertical, boolean multilineText) {
		JPanel exceptionPanel = new JPanel();
		exceptionPanel.setOpaque(false);
		exceptionPanel.setLayout(new BorderLayout(0, 5));
		JPanel textPanel;
		if (vertical) {
			textPanel = SwingUtils.createLabelTextPanelVertical(label, codeTextArea);
		}
		else {
			textPanel = SwingUtils.createLabelTextPanel(label, codeTextArea);
		}
		textPanel.setOpaque(false);
		JTextLabel desc = new JTextLabel(JLabel.LEFT, 35, descText);
		desc.setMargin(new Insets(0, 0, 0, 0));
		// In multiline mode the code panel takes the stretching centre and the description sits at
		// the bottom; otherwise the code panel sits on top and the description fills the centre.
		if (multilineText) {
			exceptionPanel.add(textPanel, BorderLayout.CENTER);
			exceptionPanel.add(desc, BorderLayout.SOUTH);
		}
		else {
			exceptionPanel.add(textPanel, BorderLayout.NORTH);
			exceptionPanel.add(desc, BorderLayout.CENTER);
		}
		exceptionPanel.setBorder(new CompoundBorder(new TitledBorder(title), new EmptyBorder(0, 5, 2, 5)));
		return exceptionPanel;
	}
	
	void updateVariableFields() {
		updateVariableField(destTextField, getDestinationVariableNames());
	}

	@Override
	protected Object[] getSourceVariableNames() {
		// This step takes no input, so no source variables are offered.
		return new Object[0];
	}

	@Override
	protected Object[] getDestinationVariableNames() {
		return getSelectedMessageVariableNames();
	}
	
	private Object[] getSelectedMessageVariableNames() {
		IMessage message = messageTextField.getSelectedMessage();
		return getMessageVariableNames(message);
	}

	@Override
	public String getPanelName() {
		return "Create Object";
	}

	@Override
	public void setFlowElement(FlowElement elm) {
		this.createMessageFormatFlowElement = (CreateMessageFlowElement) elm;
		this.messageTextField.setModel(new DefaultComboBoxModel(getAvailableFormats().toArray()));
		// Destination names come from the message selected at this point, which is before the
		// stored message name is applied on the next line.
		this.destTextField.setModel(new DefaultComboBoxModel(getDestinationVariableNames()));
		this.messageTextField.setSelectedMessageText(this.createMessageFormatFlowElement.getMessageName());
		this.destTextField.setSelectedItem(createMessageFormatFlowElement.getOutputVariableName());
		codeTextField.setText(this.createMessageFormatFlowElement.getInitializerString());
		// Places the caret at the start without selecting any text.
		codeTextField.select(0, 0);
	}
	
	@Override
	public boolean updateFlowElement() {
		// Pending edits in both combos are finished before their values are read.
		messageTextField.finishEditing();
		destTextField.finishEditing();
		
		createMessageFormatFlowElement.setMessageName(messageTextField.getSelectedMessageText());
		
		Formula formula = model.toFormula(this.codeTextField.getText());
		createMessageFormatFlowElement.setInitializer(formula);
		
		this.createMessageFormatFlowElement.setOutput(toFormula(this.destTextField.getSelectedText()));
		// All three values are already written to the element at this point, so answering No still
		// leaves them set while returning false.
		if (showPopupErrors()) {
			if(messageTextField.getSelectedMessage() == null) {
				if (JOptionPane.showConfirmDialog(this, "Message that you selected is not valid.\nWould you like to proceed?", "Warning", JOptionPane.YES_NO_OPTION) != javax.swing.JOptionPane.YES_OPTION) {
					messageTextField.requestFocus();
					return false;
				}
			}
		}
		// A false result from addVariables also keeps the step unaccepted.
		if (!addVariables(createMessageFormatFlowElement, false, true)) {
			return false;
		}
		
		return true;
	}

	@Override
	protected DesignerType getInputVariableType() {
		return null;
	}

	@Override
	protected DesignerType getOutputVariableType() {
		// The type is derived from the message name stored on the element, so it reflects the
		// value written by updateFlowElement.
		return getMessageVariableType(createMessageFormatFlowElement.getMessageName());
	}
	
	private List getAvailableFormats() {
		return getMessages();
	}
}
