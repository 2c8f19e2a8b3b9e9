/*
 * Property panel for a batch parse activity. It extends the parse panel with a batch record
 * variable, a record exception variable, an append-to-destination flag and a per-record condition.
 * setFlowElement fills these from the structured element and then hands its inner parse element to
 * the superclass. updateFlowElement writes them back only after the superclass update succeeds,
 * and may stop to ask for a missing exception variable.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.BatchExternalMessage;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.StructuredParseFlowElement;
import com.ixnodor.transform.design.conductor.VariableScope;
import com.ixnodor.transform.design.formula.ui.FormulaTextArea;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class StructuredParseMessageFlowElementPanel extends ParseMessageFlowElementPanel {

    /**
     * These widget fields have no initializers, so any values initUI assigns during the superclass
     * constructor are kept rather than reset after super returns.
     */
    StructuredParseFlowElement batchParseFlowElement;
    JComboBoxExt destinationBatchObjectTextField;
    FormulaTextArea codeTextField;
    JComboBoxExt exceptionTextField;
    JCheckBox addToDestination;
    JPanel batchPanel;

    public StructuredParseMessageFlowElementPanel(ProcessMessageFlowModel model) {
        super(model);
        // Listeners are attached only after super(model) returns, once initUI has created the
        // widgets.
        addModificationListener(destinationBatchObjectTextField);
        addModificationListener(codeTextField);
        addModificationListener(exceptionTextField);
        addModificationListener(addToDestination);
    }

    protected boolean isOutputCollection() {
        return false;
    }

    protected void initUI() {
        // The new rows go into column 1 at rows 5, 7, 9 and 11 of the table layout, after the
        // superclass content.
        super.initUI();

        destinationBatchObjectTextField = new JComboBoxExt();
        JPanel separatorPanel = createSeparator("Batch Details");
        add(separatorPanel, "1, 5");

        batchPanel = SwingUtils.createLabelTextPanel(new JLabel("  Batch Record"), destinationBatchObjectTextField);
        // Both combos are editable, so a variable name not in the list can be typed.
        destinationBatchObjectTextField.setEditable(true);
        add(batchPanel, "1, 7");

        exceptionTextField = new JComboBoxExt();
        exceptionTextField.setEditable(true);

        codeTextField = FormulaCodePanel.createFormulaTextArea(model);
        // The condition editor is one row high.
        codeTextField.setRows(1);

        addToDestination = new JCheckBox("Add to destination");
        addToDestination.setOpaque(false);

        JPanel exceptionsPanel = CreateMessageFormatFlowElementPanel.createConditionsPanel("Record Exception", new JLabel("Exception Variable"), exceptionTextField,
                "In case of exceptions in a record(of the batch), the exceptions are bound to the specified variable. You need to enable 'Cascade Exceptions' option for this to work.", false);
        // The append checkbox sits at the bottom of the exception panel.
        exceptionsPanel.add(addToDestination, BorderLayout.SOUTH);
        add(exceptionsPanel, "1, 9");

        JPanel conditionsPanel = CreateMessageFormatFlowElementPanel.createConditionsPanel("Condition", new JLabel("Condition Code"), codeTextField,
                "The condition is evaluated after each record is parsed. If condition is false, control breaks out of the Batch Parse activity (the current and subsequent records in the input are not processed).", true);

        add(conditionsPanel, "1, 11");
    }


    private void updateLayout() {
       	
    	double[][] tableLayoutInfo = {
    			{ 0.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 0.0},
    			{ 0.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 4.0}
    	};
    	inputOutputPanel.setLayout(new TableLayout(tableLayoutInfo));
    }
    

    public void setFlowElement(FlowElement elm) {
        batchParseFlowElement = (StructuredParseFlowElement) elm;

        // The choice list is filled before the saved name is selected below.
        destinationBatchObjectTextField.setModel(new DefaultComboBoxModel(getBatchObjectVariableNames()));
        // Elements without an independent record object lose the Batch Record row; this method
        // only removes it and never adds it back.
        if (!batchParseFlowElement.hasIndependentRecordObject()) {
            batchPanel.setVisible(false);
            remove(batchPanel);
        }

        ParseFlowElement parseElm = batchParseFlowElement.getParseFlowElement();

        codeTextField.setText(batchParseFlowElement.getConditionString());
        // Puts the caret at the start with nothing selected.
        codeTextField.select(0, 0);
        // The model is replaced before setSelectedItem, so the stored exception variable is the
        // selection.
        exceptionTextField.setModel(new DefaultComboBoxModel(getExceptionVariableNames()));
        exceptionTextField.setSelectedItem(batchParseFlowElement.getExceptionVariableName());
        addToDestination.setSelected(batchParseFlowElement.isAppendToDestination());
        destinationBatchObjectTextField.setSelectedItem(batchParseFlowElement.getBatchRecordOutputVariableName());
        // The inner parse element goes to the superclass last, after the batch-specific fields are
        // set.
        super.setFlowElement(parseElm);
    }

    private Object[] getBatchObjectVariableNames() {
        // Candidates are the message variables matching the undefined message.
        return getMessageVariableNames(UndefinedMessage.getUndefinedMessage());
    }

    protected void updateVariableFields() {
        // Also refreshes the exception and batch record choice lists.
        super.updateVariableFields();
        updateVariableField(exceptionTextField, getExceptionVariableNames());
        updateVariableField(destinationBatchObjectTextField, getBatchObjectVariableNames());
    }

    protected Object[] getExceptionVariableNames() {
        // Only variables whose message matches the transform exception message are offered.
        IMessage expectedMessage = getTransformExceptionMessage();
        return MessageFlowVariablesHelper.getMessageVariableNames(model, expectedMessage);
    }


    public boolean updateFlowElement() {
        // If the superclass update fails, nothing here is written and false is returned.
        if (super.updateFlowElement()) {
            Formula formula = model.toFormula(codeTextField.getText());
            String exceptionVariable = exceptionTextField.getSelectedText();
            if (StringUtils.isNotEmpty(exceptionVariable)) {
                DesignerType messageVariableType = getTransformExceptionFormat();
                // A non-empty name is declared as a local variable of the transform exception
                // format.
                addVariable(exceptionVariable, new DesignerType[]{messageVariableType}, VariableScope.LOCAL, false);
            } else if (showPopupErrors() &&
                    JOptionPane.showConfirmDialog(this, "Exception variable not specified.\nWould you like to specify the variable name?", "Missing Variable Name", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Returning false here leaves the element untouched. Answering no, or having
                // popups off, continues and stores an empty exception variable.
                exceptionTextField.requestFocus();
                return false;
            }
            batchParseFlowElement.setCondition(formula);
            batchParseFlowElement.setExceptionVariable(toFormula(exceptionVariable));
            batchParseFlowElement.setAppendToDestination(addToDestination.isSelected());
            batchParseFlowElement.setBatchRecordOutputVariableName(toFormula(destinationBatchObjectTextField.getSelectedText()));
            return true;
        }
        return false;
    }

    protected List getAvailableFormats() {

        // Batch external service types list all batched messages; any other type lists the general
        // messages.
        Class serviceType = batchParseFlowElement.getServiceType();
        if (BatchExternalMessage.class.isAssignableFrom(serviceType)) {
            return getAllBatchedMessages();
        }
        return getMessages();

    }
}
