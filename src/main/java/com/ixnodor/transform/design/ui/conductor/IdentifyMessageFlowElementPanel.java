/*
 * Edits an identify-message flow element through an editable combo box for the source variable and
 * a text field for the message identifier. setFlowElement must run first: it stores the element,
 * refills the combo with the raw data variable names and loads the element's current values.
 * updateFlowElement writes the combo text back as a formula and the identifier text as typed, then
 * returns the result of addVariables. The type overrides declare binary input and the undefined
 * message's normalized format as output.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.IdentifyMessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTextField;

class IdentifyMessageFlowElementPanel extends AbstractServiceFlowElementPanel {

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

    JLabel sourceLabel = new JLabel("Source Variable");
    JLabel sourceDesc = new JLabel("(Raw Output)");
    JComboBoxExt sourceTextField = new JComboBoxExt();
    JLabel identifierLabel = new JLabel("Message Identifier");
    JTextField identifierLabelTextField = new JTextField();
    IdentifyMessageFlowElement identifyMessageFlowElement = null;

    /**
     * Any exception from building the layout is only logged at debug level, so construction
     * completes even if the panel is left partly laid out.
     */
    public IdentifyMessageFlowElementPanel(ProcessMessageFlowModel model) {
        super(model);
        try {
            initUI();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    void initUI() {
        // Padding and preferred-size cells alternate, so "3, 1" means column 3, row 1: labels sit
        // in column 1, inputs in column 3, the description in column 5, and row 5 stays empty.
        double[][] tableLayoutInfo = {{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
                                      {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, 12}
                                     };
        sourceTextField.setEditable(true);
        setLayout(new TableLayout(tableLayoutInfo));
        add(sourceLabel, "1, 1");
        add(sourceTextField, "3, 1");
        add(sourceDesc, "5, 1");
        identifierLabelTextField.setEditable(true);

        add(identifierLabel, "1, 3");
        add(identifierLabelTextField, "3, 3");
    }

    void updateVariableFields() {
        updateVariableField(sourceTextField, getSourceVariableNames());
    }

    public String getPanelName() {
        return "Idenfity Message";
    }

    public void setFlowElement(FlowElement elm) {
        identifyMessageFlowElement = (IdentifyMessageFlowElement) elm;
        // A new model is built on each call; because the combo is editable, setSelectedItem still
        // shows the stored input name when it is not in the list.
        sourceTextField.setModel(new DefaultComboBoxModel(getSourceVariableNames()));
        sourceTextField.setSelectedItem(identifyMessageFlowElement.getInputVariableName());
        identifierLabelTextField.setText(identifyMessageFlowElement.getMessageIdentifierName());
    }

    protected Object[] getSourceVariableNames() {
        return getRawDataVariableNames();
    }

    protected Object[] getDestinationVariableNames() {
        return getMessageVariableNames(getMessageSupportFormula("="));
    }

    protected DesignerType getInputVariableType() {
        return DataTypeConstants.DESIGNER_BINARY_TYPE;
    }

    protected DesignerType getOutputVariableType() {
        return UndefinedMessage.getUndefinedMessage().getNormalizedFormat();
    }

    /**
     * Needs setFlowElement to have run; the element is changed before addVariables, so a false
     * result leaves the new values in place.
     */
    public boolean updateFlowElement() {
        identifyMessageFlowElement.setInput(toFormula(sourceTextField.getSelectedText()));
        identifyMessageFlowElement.setMessageIdentifierName(identifierLabelTextField.getText());

        if (!addVariables(identifyMessageFlowElement, true, false)) {
            return false;
        }
        return true;
    }

}
