/*
 * Edits the input and output section variables of a reformat flow element through two variable
 * combo boxes. setFlowElement stores the element and fills the input choices from the model's
 * section names. Picking an input then refills the output choices, and updateFlowElement writes
 * both selections back to the element as formulas. The element changes only in updateFlowElement,
 * so the panel keeps the element reference between the two calls.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.ReformatFlowElement;
import com.ixnodor.transform.design.ui.conductor.AbstractFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.AbstractServiceFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.MessageFlowVariableTextField;
import com.ixnodor.transform.swing.JComboBoxExt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class ReformatElementPanel extends AbstractFlowElementPanel {
    /**
     * Set by setFlowElement and read by updateFlowElement without a null check, so setFlowElement
     * must be called first.
     */
    ReformatFlowElement reformatFlowElement = null;
    private FlowEditor flowEditor;
    JComboBoxExt transformInputSectionTextField = new MessageFlowVariableTextField(this);
    JComboBoxExt transformOutputSectionTextField = new MessageFlowVariableTextField(this);

    public ReformatElementPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
        super(processModel);

        transformInputSectionTextField.setMinimumWidth(240);
        transformOutputSectionTextField.setMinimumWidth(240);
        this.flowEditor = flowEditor;

        setLayout(new MigLayout("", "[][grow]"));
        addSeparator(this, "Input");
        add(new JLabel("Input"), "gap para");
        add(transformInputSectionTextField, "wrap, growx");
        addSeparator(this, "Output");
        add(new JLabel("Output"), "gap para");
        add(transformOutputSectionTextField, "wrap, growx");
        // Only selection changes in the input field refresh the output choices; the output field
        // has no such listener.
        transformInputSectionTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onSectionChanged();
            }
        });
        // Both fields are registered with the panel's modification tracking, so typing in either
        // one marks the design as changed.
        addModificationListener(transformInputSectionTextField);
        addModificationListener(transformOutputSectionTextField);
    }

    /**
     * Resolves the input formula's type with errors ignored and drops the result, then refills the
     * output choices; it passes a null format, where the sort panel passes the input section's
     * format.
     */
    private void onSectionChanged() {
        getFormulaTypeIgnoreException(transformInputSectionTextField.getSelectedText(), model);
        AbstractServiceFlowElementPanel.updateVariableField(transformOutputSectionTextField,
                FilterElementPanel.getSectionVariableNames(null, model));
    }

    @Override
    public String getPanelName() {
        return "Input & Output";
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        reformatFlowElement = (ReformatFlowElement) elm;

        AbstractServiceFlowElementPanel.updateVariableField(transformInputSectionTextField,
                getSourceSectionVariableNames());
        AbstractServiceFlowElementPanel.updateVariableField(transformInputSectionTextField,
                getSourceSectionVariableNames());
        // The stored names are selected only after the input list is filled, so the element's
        // current variables appear in the fields.
        transformInputSectionTextField.setSelectedItem(reformatFlowElement.getInputVariableName());
        transformOutputSectionTextField.setSelectedItem(reformatFlowElement.getOutputVariableName());
    }

    @Override
    public boolean updateFlowElement() {
        // finishEditing commits any text still being typed, so getSelectedText returns the latest
        // value rather than the last committed one.
        transformInputSectionTextField.finishEditing();
        transformOutputSectionTextField.finishEditing();

        reformatFlowElement.setInput(toFormula(transformInputSectionTextField.getSelectedText()));
        reformatFlowElement.setOutput(toFormula(transformOutputSectionTextField.getSelectedText()));

        // Nothing is validated here, so this update never blocks the editor.
        return true;
    }

    private Object[] getSourceSectionVariableNames() {
        return MessageFlowVariablesHelper.getSectionNames(this.model);
    }

    public FlowEditor getFlowEditor() {
        return flowEditor;
    }

}
