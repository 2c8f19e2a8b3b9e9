/*
 * Edits a map flow element: the user picks a message mapping, then either one source and one
 * destination variable or, in many-to-many mode, tables of input and output parameters.
 * setFlowElement loads the element into the combo boxes, the checkbox and the radio buttons.
 * Choosing a mapping runs updateVariableFields, which refreshes the variable choices and
 * descriptions from the mapping's source and destination formats and decides whether many-to-many
 * mode is forced, allowed or barred. currentMultiState holds the last applied checkbox state and
 * decides which controls show and which variables updateFlowElement registers. updateFlowElement
 * writes the values back and stores or clears the parameter formats.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MapFlowElement;
import com.ixnodor.transform.design.conductor.ParametersDataFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ValueField;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.MessageTypeRenderer;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

class MapFlowElementPanel extends AbstractServiceFlowElementPanel implements FormulaDesignContextProvider {
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
	JLabel internalFormatMappingLabel = new JLabel("Message Mapping");
	MessageMappingTextField messagemappingTextField = new MessageMappingTextField(this);
	JLabel sourceLabel = new JLabel("Source Variable");
	JLabel sourceDesc = new JLabel("");
	JComboBoxExt sourceTextField = new JComboBoxExt();
	JLabel destinationLabel = new JLabel("Destination Variable");
	JLabel destinationDesc = new JLabel("");
	JComboBoxExt destinationTextField = new JComboBoxExt();
	JCheckBox multiInputMappingCheck = new JCheckBox("Many to Many Mapping");

	MapFlowElement mapElm = null;
	JRadioButton createDestButton = new JRadioButton("Always create destination object");
	JRadioButton appendDestButton = new JRadioButton("Reuse destination object");
	ParametersPanel inputParametersPanel = new ParametersPanel(this);
	/**
	 * Working copy shown in the input table. prepareDataFormatPanel replaces it each time
	 * many-to-many mode is shown, and it is written to the element only when the checkbox is
	 * selected at update time.
	 */
	ParametersDataFormat inputParametersDataFormat;
	ParametersPanel outputParametersPanel = new ParametersPanel(this);
	ParametersDataFormat outputParametersDataFormat;
	/**
	 * Checkbox state last applied to visibility. multiInputMappingCheckStateChanged compares it
	 * with the checkbox so the parameter tables are not rebuilt when nothing changed.
	 */
	boolean currentMultiState;
	private DesignUIContext cxt;
	
	/**
	 * Exceptions from initUI are printed and logged but not rethrown, so the panel is still built
	 * and the modification listeners below are still registered.
	 */
	public MapFlowElementPanel(ProcessMessageFlowModel model, DesignUIContext cxt) {
		super(model);
		multiInputMappingCheck.setOpaque(false);
		createDestButton.setOpaque(false);
		appendDestButton.setOpaque(false);
		this.cxt = cxt;
		try {
			initUI();
		} catch (Exception ex) {
			ex.printStackTrace();
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
		addModificationListener(messagemappingTextField);
		addModificationListener(sourceTextField);
		addModificationListener(destinationTextField);
		addModificationListener(multiInputMappingCheck);
		addModificationListener(createDestButton);
		addModificationListener(appendDestButton);
	}
	
	void initUI() {
		sourceTextField.setEditable(true);
		destinationTextField.setEditable(true);
		
		// Two columns: labels at fixed preferred width and a growing field column. hidemode 3
		// makes hidden components take no space, so hiding the single-variable rows or the
		// parameter tables collapses them.
		MigLayout layout = new MigLayout("hidemode 3, fillx, ins 12", "[pref!][grow, fill]");
		
		
		setLayout(layout);
		addSeparator(this, "Mapping");
		
		add(internalFormatMappingLabel, "gap para");
		add(messagemappingTextField, "span, wrap, left, growx");
		add(multiInputMappingCheck, "gap para, span, wrap para");
		
		addSeparator(this, "Input/Output");
		
		add(sourceLabel, "gap para");
		add(sourceTextField, "");
		add(sourceDesc, "span, wrap");
		
		add(inputParametersPanel, "gap para, span, wrap, growx");
		// Both tables start hidden; showHideMultiSourcePanel shows them once many-to-many mode is
		// applied.
		inputParametersPanel.setVisible(false);
		inputParametersPanel.setPreferredSize(new Dimension(300, 150));

		add(outputParametersPanel, "gap para, span, wrap, growx");
		outputParametersPanel.setVisible(false);
		outputParametersPanel.setPreferredSize(new Dimension(300, 150));

		add(destinationLabel, "gap para");
		add(destinationTextField, "");
		add(destinationDesc, "span, wrap para");
		
		addSeparator(this, "Output Mode");
		
		add(createDestButton, "gap para, span, wrap");
		add(appendDestButton, "gap para, span, wrap");
		
		// The group makes the two output-mode buttons mutually exclusive, so exactly one mode is
		// stored by updateFlowElement.
		ButtonGroup group = new ButtonGroup();
		group.add(createDestButton);
		group.add(appendDestButton);
		messagemappingTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateVariableFields();
			}
		});
		
		BaseTable.enableComponentFocusTraversal(inputParametersPanel.getDataFormatTable());
		BaseTable.enableComponentFocusTraversal(outputParametersPanel.getDataFormatTable());
	}

	/**
	 * When the state is unchanged and not forced, only editability is recomputed. Otherwise the
	 * new state is recorded and the tables rebuilt. updateMultiMappingCheck passes true, so a
	 * newly chosen mapping rebuilds the tables even if the checkbox stays checked.
	 */
	private void multiInputMappingCheckStateChanged(boolean force) {
		if (currentMultiState == multiInputMappingCheck.isSelected() && !force) {
			enableInputParamsEditing();
		} else {
			currentMultiState = multiInputMappingCheck.isSelected();
			showHideMultiSourcePanel();
		}
	}

	void showHideMultiSourcePanel() {
		inputParametersPanel.setVisible(currentMultiState);
		outputParametersPanel.setVisible(currentMultiState);
		sourceLabel.setVisible(!currentMultiState);
		sourceTextField.setVisible(!currentMultiState);
		sourceDesc.setVisible(!currentMultiState);
		destinationLabel.setVisible(!currentMultiState);
		destinationTextField.setVisible(!currentMultiState);
		destinationDesc.setVisible(!currentMultiState);
		// Parameter formats are rebuilt only in many-to-many mode, from the selected mapping's
		// formats, or from null when no valid mapping is selected.
		if (currentMultiState) {
			MessageMapping messageMapping = messagemappingTextField.getSelectedMessageMapping();
			MessageNormalizedFormat inputNormalizedFormat = messageMapping != null?messageMapping.getSourceFormat():null;
			inputParametersDataFormat= prepareDataFormatPanel(inputNormalizedFormat, inputParametersDataFormat, inputParametersPanel);
			MessageNormalizedFormat outputNormalizedFormat = messageMapping != null? messageMapping.getDestinationFormat(): null;
			outputParametersDataFormat = prepareDataFormatPanel(outputNormalizedFormat, outputParametersDataFormat, outputParametersPanel);
		}
	}

	/**
	 * Builds a new ParametersDataFormat from the previous one, so the previous one must be
	 * non-null; setFlowElement ensures this through the getOrCreate calls. A nested format locks
	 * editing. Any other format copies the previous parameters and may fill pseudo parameters.
	 * setParamsEditable affects both tables, so the output call, made last in
	 * showHideMultiSourcePanel, sets the editability left on both.
	 */
	private ParametersDataFormat prepareDataFormatPanel(MessageNormalizedFormat inputNormalizedFormat,
			ParametersDataFormat inputParametersDataFormat,
			ParametersPanel inputParametersPanel) {
		// Read before the format is replaced so the new instance keeps the same section-supported
		// flag.
		boolean sectionSupported = inputParametersDataFormat.isSectionSupported();
		if ((Object) inputNormalizedFormat instanceof NestedDataFormat) {
			inputParametersDataFormat = new ParametersDataFormat(inputNormalizedFormat, inputParametersDataFormat);
			setParamsEditable(false);
		} else {
			inputParametersDataFormat = new ParametersDataFormat(inputParametersDataFormat);
			IMessage message = inputNormalizedFormat != null? inputNormalizedFormat.getMessage(): null;
			// Pseudo parameters are generated only when the copy is empty and the message is real,
			// so parameters already entered are kept.
			if (inputParametersDataFormat.getFieldCount() == 0 && message != null && !(message instanceof UndefinedMessage)) {
				mapElm.createPsuedoOutputParameterFormat(inputNormalizedFormat, inputParametersDataFormat);
			}
			setParamsEditable(true);
		}
		inputParametersDataFormat.setSectionSupported(sectionSupported);
		inputParametersPanel.setDesignElement(inputParametersDataFormat, cxt);
		return inputParametersDataFormat;
	}

	/**
	 * Tables are editable only when the mapping text matches no known mapping.
	 */
	void enableInputParamsEditing() {
		MessageMapping messageMapping = messagemappingTextField.getSelectedMessageMapping();
		setParamsEditable(messageMapping == null);
	}

	void setParamsEditable(boolean undefinedQuery) {
		inputParametersPanel.setEditable(undefinedQuery);
		outputParametersPanel.setEditable(undefinedQuery);
	}
	

	@Override
	public String getPanelName() {
		return "Message Mapping";
	}
	/**
	 * The parameter formats are fetched first because prepareDataFormatPanel needs them. Combo
	 * models are filled before the stored selections are applied, so those selections can match
	 * list items.
	 */
	@Override
	public void setFlowElement(FlowElement elm) {
		mapElm = (MapFlowElement) elm;
		
		inputParametersDataFormat = mapElm.getOrCreateMultiSourceInputFormat();
		outputParametersDataFormat = mapElm.getOrCreateMultiSourceOutputFormat();
		
		messagemappingTextField.setModel(new DefaultComboBoxModel(getAvailableFormats()));
		sourceTextField.setModel(new DefaultComboBoxModel(getSourceVariableNames()));
		destinationTextField.setModel(new DefaultComboBoxModel(getDestinationVariableNames()));
		
		messagemappingTextField.setSelectedMessageMappingText(mapElm.getMessageMappingName());
		sourceTextField.setSelectedItem(mapElm.getInputVariableName());
		destinationTextField.setSelectedItem(mapElm.getOutputVariableName());
		
		createDestButton.setSelected(mapElm.isCreateMode());
		appendDestButton.setSelected(!mapElm.isCreateMode());
		updateVariableFields();
		
		// This listener is added after updateVariableFields, so only later user toggles go through
		// the unforced state change.
		multiInputMappingCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				multiInputMappingCheckStateChanged(false);
			}
		});
		// The initial check reflects whether the element stores a many-to-many input format.
		// setSelected fires no action event, and updateMultiMappingCheck may then override the
		// check from the mapping's source format.
		multiInputMappingCheck.setSelected(mapElm.getMultiSourceInputFormat() != null);
		updateMultiMappingCheck();
	}
	
	/**
	 * finishEditing commits typed text before the selections are read. Descriptions change only
	 * when a format is found, so the previous text stays when no mapping is selected.
	 */
	void updateVariableFields() {
		messagemappingTextField.finishEditing();
		sourceTextField.finishEditing();
		destinationTextField.finishEditing();
		updateMultiMappingCheck();
		updateVariableField(sourceTextField, getSourceVariableNames());
		updateVariableField(destinationTextField, getDestinationVariableNames());
		
		MessageNormalizedFormat sourceFormat = getExpectedSourceFormat();
		if (sourceFormat != null) {
			sourceDesc.setIcon(MessageTypeRenderer.getItemIcon(sourceFormat.getMessage()));
			String dispText = sourceFormat.getMessageName();
			sourceDesc.setText(dispText);
		}
		MessageNormalizedFormat destFormat = getExpectedDestinationFormat();
		if (destFormat != null) {
			destinationDesc.setIcon(MessageTypeRenderer.getItemIcon(destFormat.getMessage()));
			String dispText = destFormat.getMessageName();
			destinationDesc.setText(dispText);
		}
	}

	/**
	 * Three cases: a nested source format forces the mode on and locks the checkbox; no format, or
	 * the undefined message's format, leaves the choice to the user; any other format forces it
	 * off and locks it. The forced state change then makes visibility and tables match.
	 */
	private void updateMultiMappingCheck() {
		MessageNormalizedFormat sourceFormat = getExpectedSourceFormat();
		if ((Object) sourceFormat instanceof NestedDataFormat) {
			multiInputMappingCheck.setSelected(true);
			multiInputMappingCheck.setEnabled(false);
		} else if (sourceFormat == null || sourceFormat == UndefinedMessage.getUndefinedMessage().getNormalizedFormat()) {
			multiInputMappingCheck.setEnabled(true);
		} else {
			multiInputMappingCheck.setSelected(false);
			multiInputMappingCheck.setEnabled(false);
		}
		multiInputMappingCheckStateChanged(true);
	}

	@Override
	protected Object[] getDestinationVariableNames() {
		DataFormat expectedFormat = getExpectedDestinationFormat();
		return getMessageVariableNames(expectedFormat);
	}
	/**
	 * Null when no mapping is selected or the mapping has no destination element;
	 * getExpectedSourceFormat follows the same rule for the source side.
	 */
	private MessageNormalizedFormat getExpectedDestinationFormat() {
		MessageMapping messageMapping = messagemappingTextField.getSelectedMessageMapping();
		MessageNormalizedFormat destinationFormat = messageMapping != null && messageMapping.getDestinationElement() != null? messageMapping.getDestinationFormat(): null;
		MessageNormalizedFormat expectedFormat = messageMapping == null ? null : destinationFormat;
		return expectedFormat;
	}

	@Override
	protected Object[] getSourceVariableNames() {
		DataFormat expectedFormat = getExpectedSourceFormat();
		return getMessageVariableNames(expectedFormat);
	}

	private MessageNormalizedFormat getExpectedSourceFormat() {
		MessageMapping messageMapping = messagemappingTextField.getSelectedMessageMapping();
		MessageNormalizedFormat sourceFormat = messageMapping != null && messageMapping.getSourceElement() != null? messageMapping.getSourceFormat(): null;
		MessageNormalizedFormat expectedFormat = messageMapping == null ? null : sourceFormat;
		return expectedFormat;
	}

	/**
	 * The mapping name and variable formulas are written before the confirmation, so they stay on
	 * the element even when the user declines. The input table is committed before the dialog and
	 * the output table after it.
	 */
	@Override
	public boolean updateFlowElement() {
		mapElm.setMessageMappingName(messagemappingTextField.getSelectedMessageMappingText());
		mapElm.setInput(toFormula(sourceTextField.getSelectedText()));
		mapElm.setOutput(toFormula(destinationTextField.getSelectedText()));
		inputParametersPanel.updateDesignElement();
		if (showPopupErrors() && (messagemappingTextField.getSelectedMessageMapping() == null)) {
			// showConfirmDialog returns 0 for Yes; No or closing the dialog aborts the update and
			// returns focus to the mapping field.
			if (JOptionPane.showConfirmDialog(this, "Message Mapping that you selected is not valid.\n" +
		                        "Would you like to proceed?", "Warning", JOptionPane.YES_NO_OPTION) != 0) {
				messagemappingTextField.requestFocus();
				return false;
			}
		}
		outputParametersPanel.updateDesignElement();
		
		// Clearing both formats when unchecked takes the element out of many-to-many mode.
		if (multiInputMappingCheck.isSelected()) {
			mapElm.setMultiSourceInputFormat(inputParametersDataFormat);
			mapElm.setMultiSourceOutputFormat(outputParametersDataFormat);
		} else {
			mapElm.setMultiSourceInputFormat(null);
			mapElm.setMultiSourceOutputFormat(null);
		}
		// Single input and output variables are registered only outside many-to-many mode; in that
		// mode the variables named in the input table are registered instead.
		boolean inputOutputVariables = !currentMultiState;
		if (!addVariables(mapElm, inputOutputVariables, inputOutputVariables)) {
			return false;
		}
		if (currentMultiState && !createMultiInputVariables()) {
			return false;
		}
		mapElm.setCreateMode(createDestButton.isSelected());

		return true;
	}
	
	/**
	 * The type comes from the mapping name stored on the element, not from the combo box, so it
	 * follows the value last written by updateFlowElement.
	 */
	@Override
	protected DesignerType getInputVariableType() {
		MessageMapping messageMapping = getMessageMappingSupportFormula(mapElm.getMessageMappingName());
		if (messageMapping != null && messageMapping.getSourceElement() != null) {
			return messageMapping.getSourceFormat();
		}
		return null;
	}
	@Override
	protected DesignerType getOutputVariableType() {
		MessageMapping messageMapping = getMessageMappingSupportFormula(mapElm.getMessageMappingName());
		if (messageMapping != null && messageMapping.getDestinationElement() != null) {
			return messageMapping.getDestinationFormat();
		}
		return null;
	}
	
	protected Vector getAvailableFormats() {
		List mappings = getMessageMappings();
		return new Vector(mappings);
	}
	
	protected MessageMapping getAvailableFormat(String name) {
		return getMessageMappingSupportFormula(name);
	}

	/**
	 * For each input parameter whose value is a simple variable name, declares that variable. A
	 * nested section gives its original format and repeating flag, any other section is skipped,
	 * and a plain field gives its type as non-repeating. The first failed declaration returns
	 * false.
	 */
	boolean createMultiInputVariables() {
		if (!currentMultiState) {
			return true;
		}
		for (int i = 0; i < inputParametersDataFormat.getFieldCount(); i++) {
			ValueField fld = (ValueField)inputParametersDataFormat.getField(i);
			// Falls back to the value field itself when it has no original field.
			DataField flowField = fld.getOriginalField();
			if (flowField == null) {
				flowField = (DataField) fld;
			}
			String variableName = fld.getValue();
			if (isSimpleVariable(variableName)) {
				if (flowField instanceof DataFieldSection) {
					DataFieldSection flowSection = (DataFieldSection)flowField;
					if (flowSection instanceof NestedDataSection) {
						NestedDataSection nestedDataSection = (NestedDataSection)flowSection;
						if (!addInputVariable(variableName, nestedDataSection.getOriginalFormat(), flowSection.isRepeating())) {
							return false;
						}
					}
				} else if (!addInputVariable(variableName, flowField.getType(), false)) {
					return false;
				}
			} 
		}
		return true;
	}
}
