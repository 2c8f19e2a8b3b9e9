/*
 * Extends the internal-message flow panel with a "Processing" combo box that picks one of the
 * selected internal message's processing rules by name. setFlowElement loads the stored name,
 * builds the choices and attaches a listener that rebuilds them whenever the message field fires.
 * updateFlowElement writes the name back only after the parent's own update succeeds. When no real
 * internal message is selected, the combo turns into free text, so a name can still be kept for a
 * message that is not defined yet.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.FormulaComboBox;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ProcessFlowElementPanel extends InternalMessageFlowElementPanel {

    FormulaComboBox processingNamesComboBox;

    public ProcessFlowElementPanel(ProcessMessageFlowModel model, boolean supportCascading) {
        super(model, supportCascading);
        // The field is set only in createMessagePanel and has no initializer, so that method must
        // have run before this point for the combo box to be registered for change tracking.
        addModificationListener(processingNamesComboBox);
    }

    protected JPanel createMessagePanel(String name, JLabel composerElementLabel,
            MessageTextField messageFormatTextField) {
        processingNamesComboBox = new MessageFlowFormulaComboBox(this);
        JPanel serviceElementPanel = super.createMessagePanel(
                name, composerElementLabel, messageFormatTextField);
        // Adds the label and the combo box in columns 1 and 3 of row 3 of the panel the parent
        // built.
        serviceElementPanel.add(new JLabel("Processing"), "1, 3");
        serviceElementPanel.add(processingNamesComboBox, "3, 3");
        return serviceElementPanel;
    }

    void updateProcessingNames() {
        IMessage message = internalFormatTextField.getSelectedMessage();
        String oldSelectionStr = processingNamesComboBox.getSelectedText();
        // A missing message, the undefined message or a non-internal message has no rule list, so
        // the combo becomes an editable box with an empty model.
        if (message == null || message == UndefinedMessage.getUndefinedMessage() || !(message instanceof InternalMessage)) {
            processingNamesComboBox.setEditable(true);
            processingNamesComboBox.setModel(new DefaultComboBoxModel());
        } else {
            InternalMessage internalMessage = (InternalMessage) message;
            processingNamesComboBox.setEditable(false);
            List valRules = internalMessage.getProcessingRulesList();
            // Collects the "name" property of each processing rule; for rules named A and B the
            // choices become A, B.
            List names = ListUtil.getPropertyList(valRules, "name");
            processingNamesComboBox.setModel(new DefaultComboBoxModel(names.toArray()));
        }
        // The previous text is applied again after the model is replaced. A name that still exists
        // stays selected, and with an empty model the text survives as typed text.
        if (oldSelectionStr != null) {
            selectProcessingName(oldSelectionStr);
        }
    }

    void selectProcessingName(String name) {
        name = StringUtils.fixNull(name);
        processingNamesComboBox.setSelectedItem(name);
        if (processingNamesComboBox.getModel().getSize() == 0) {
            processingNamesComboBox.setSelectedItem(name); // ProcessingName was removed, so
        }                                                      // make it a free form text.
    }

    String getProcessingName() {
        String valName = processingNamesComboBox.getSelectedText();
        // An empty selection is stored as null, so a blank combo clears the processing name on the
        // element.
        if (StringUtils.isEmpty(valName)) {
            valName = null;
        }
        return valName;
    }

    public void setFlowElement(FlowElement elm) {
        super.setFlowElement(elm);
        ProcessInternalMessageFlowElement validateFlowElement =
                (ProcessInternalMessageFlowElement) elm;
        // Selecting the stored name first means updateProcessingNames below reads it as the old
        // selection and selects it again once the rule list is built.
        selectProcessingName(validateFlowElement.getProcessingName());
        internalFormatTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateProcessingNames();
            }
        });

        updateProcessingNames();
    }

    public boolean updateFlowElement() {
        // The processing name is written only when the parent update returned true. Otherwise
        // false is passed on and the element keeps its previous processing name.
        if (super.updateFlowElement()) {
            ProcessInternalMessageFlowElement processInternalMessageFlowElement =
                    (ProcessInternalMessageFlowElement) internalMessageElm;
            processInternalMessageFlowElement.setProcessingName(getProcessingName());
            return true;
        } else {
            return false;
        }
    }
}
