/*
 * Panel for a validate step in a message flow, where the user picks a message and a validation
 * rule name defined on that message. It extends the message flow element panel and hides the
 * destination fields, since validation has no output. It adds an editable combo of rule names
 * taken from the selected message. Default validation names are shown as "Default" and stored on
 * the element as null. When the message field fires an action, the name list is rebuilt and the
 * previous choice is put back.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ValidateFlowElement;
import com.ixnodor.transform.design.ui.FormulaComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ValidateMessageFlowElementPanel extends MessageFlowElementPanel {

    FormulaComboBox validationNamesComboBox;

    /**
     * validationNamesComboBox has no field initializer, so a combo box assigned to it while
     * super(model) runs is kept. Adding an initializer would overwrite it once the superclass
     * constructor returns.
     */
    public ValidateMessageFlowElementPanel(ProcessMessageFlowModel model) {
        super(model);
        sourceDesc.setText("(Message Object)");
        destinationLabel.setVisible(false);
        destinationTextField.setVisible(false);
        destinationDesc.setVisible(false);
        addModificationListener(validationNamesComboBox);
    }

    @Override
    protected JPanel createMessagePanel(String name, JLabel composerElementLabel,
            MessageTextField messageFormatTextField) {
        // The combo box is made before the superclass panel is built, then placed in row 3 of that
        // panel next to a "Validation" label.
        validationNamesComboBox = new MessageFlowFormulaComboBox(this);
        validationNamesComboBox.setEditable(true);
        JPanel serviceElementPanel = super.createMessagePanel(name, composerElementLabel, messageFormatTextField);
        serviceElementPanel.add(new JLabel("Validation"), "1, 3");
        serviceElementPanel.add(validationNamesComboBox, "3, 3");
        return serviceElementPanel;
    }

    void updateValidationNames() {
        // Example: if the selected message has rules "A" and "B" and "B" is chosen, the list is
        // rebuilt as A, B and "B" is selected again. With no message, or the undefined one, the
        // list is emptied and the old name is still passed back to the combo box.
        IMessage message = messageFormatTextField.getSelectedMessage();
        // Save old selection
        String oldSelectionStr = validationNamesComboBox.getSelectedText();
        // Update the items
        if (message == null || message == UndefinedMessage.getUndefinedMessage()) {
            DefaultComboBoxModel validationNamesComboBoxModel = new DefaultComboBoxModel(new Object[] {});
            validationNamesComboBox.setModel(validationNamesComboBoxModel);
        } else {
            List valRules = message.getValidationRulesList();
            String[] names = new String[valRules.size()];
            for (int i = 0; i < valRules.size(); i++) {
                IDesignElement designElement = (IDesignElement) valRules.get(i);
                names[i] = designElement.getName();
            }
            DefaultComboBoxModel validationNamesComboBoxModel = new DefaultComboBoxModel(names);
            validationNamesComboBox.setModel(validationNamesComboBoxModel);
        }
        // Restore the selection
        if (oldSelectionStr != null) {
            selectValidationName(oldSelectionStr);
        }
    }

    void selectValidationName(String name) {
        // Any name that ValidateFlowElement treats as the default is displayed as "Default".
        if (ValidateFlowElement.isDefaultValidationName(name)) {
            name = "Default";
        }
        validationNamesComboBox.setSelectedItem(name);
        if (validationNamesComboBox.getModel().getSize() == 0) {
            validationNamesComboBox.setSelectedItem(name);
        }
    }

    String getValidationName() {
        String valName = validationNamesComboBox.getSelectedText();
        // A default name becomes null, and that null is what updateFlowElement stores on the
        // element.
        if (ValidateFlowElement.isDefaultValidationName(valName)) {
            valName = null;
        }
        return valName;
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        super.setFlowElement(elm);
        ValidateFlowElement validateFlowElement = (ValidateFlowElement) elm;
        // The stored name is selected before the list is built, so updateValidationNames below
        // saves it as the old selection and restores it after filling the list.
        selectValidationName(validateFlowElement.getValidationName());
        // Rebuilds the name list each time the message field fires an action; each call to
        // setFlowElement adds one such listener.
        messageFormatTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateValidationNames();
            }
        });
        // Add validation names
        updateValidationNames();
    }

    @Override
    public boolean updateFlowElement() {
        // Update elements
        if (super.updateFlowElement()) {
            // messageElm is the element loaded through the superclass. The validation name is
            // written only when the superclass update succeeds; otherwise false is passed on.
            ValidateFlowElement validateFlowElement = (ValidateFlowElement) messageElm;
            validateFlowElement.setValidationName(getValidationName());
            return true;
        }
        return false;
    }

    @Override
    protected List getAvailableFormats() {
        List messages = getMessages();
        // Removes the transform exception message so it cannot be chosen as the message to
        // validate.
        messages.remove(getTransformExceptionMessage());
        return messages;
    }

    @Override
    protected Object[] getSourceVariableNames() {
        return getSelectedMessageVariableNames();
    }

    @Override
    protected DesignerType getInputVariableType() {
        return getMessageVariableType();
    }

    /**
     * No output means no destination, which matches the hidden destination fields and the null
     * output type below.
     */
    @Override
    protected boolean hasOutput() {
        return false;
    }

    @Override
    protected DesignerType getOutputVariableType() {
        return null;
    }

    @Override
    public String getPanelName() {
        return "Validate";
    }
}
