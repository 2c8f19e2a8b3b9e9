/*
 * Adapts the invoke-element editor to external class calls. A plain text field replaces the flow
 * selector, and its text is stored as the element's message-flow name. Parameters are handled as
 * an undefined flow: input rows are fully editable, while output rows keep their names but allow
 * type changes. setFlowElement guarantees at least one output field and widens the output's
 * allowed types to every scalar and list type.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InvokeMessageFlowFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.util.ArrayUtils;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

class ExternalInvokeFlowElementPanel extends InvokeElementPanel {
    JTextField externalClassField;

    public ExternalInvokeFlowElementPanel(ProcessMessageFlowModel model, DesignUIContext cxt) {
        super(model, cxt);
        messageFlowLabel.setText("External Class Reference");
        sourceLabel.setText("Input Parameters");
        destinationLabel.setText("Output Value");
        inputPanel.setFieldColumnName("Name");
        outputPanel.setFieldColumnName("Name");
        addModificationListener(externalClassField);
    }

    /**
     * Creates the field on each call and keeps a reference, which the constructor and later
     * methods use.
     */
    protected JComponent getServiceElementField() {
        externalClassField = new JTextField(20);
        return externalClassField;
    }

    protected void updateInvokeParameters() {
        setUpUndefinedFlowParameters();
        setInputOutputEditable(true);
    }

    public void setFlowElement(FlowElement elm) {
        super.setFlowElement(elm);

        InvokeMessageFlowFlowElement.InvokeDataFormat invokeOutput = invokeMessageFlowFlowElement.getInvokeOutput();
        // A fresh element gets one default string field named "Output". Existing output fields are
        // left untouched.
        if (invokeOutput.getFieldCount() == 0) {
            invokeOutput.addField("Output", DataTypeConstants.DESIGNER_STRING_TYPE);
        }
        DesignerType types[] = DataTypeConstants.getAllDataTypes();
        DesignerType[] listtypes = DataTypeConstants.getListDataTypes();
        // The allowed types are every data type followed by the list types.
        types = (DesignerType[])ArrayUtils.add(types, listtypes);
        invokeOutput.setDataTypes(types);

        externalClassField.setText(invokeMessageFlowFlowElement.getMessageFlowName());
        updateVariableFields();
    }

    /**
     * The base validation runs first. The class reference is stored on the element even if the
     * later check fails. The mapping check and its warning run only inside a dialog. Declining the
     * warning refocuses the field and returns false, while proceeding returns true.
     */
    public boolean updateFlowElement() {
        if (super.updateFlowElement()) {
            String flow = externalClassField.getText();
            invokeMessageFlowFlowElement.setMessageFlowName(flow);
            if (showPopupErrors()) {
                MessageMapping formula = getMessageMappingSupportFormula(flow);
                if (formula == null) {
                    int option = JOptionPane.showConfirmDialog(this, "Message Flow that you selected is not valid.\nWould you like to proceed?", "Warning", JOptionPane.YES_NO_OPTION);
                    if (option != JOptionPane.YES_OPTION) {
                        externalClassField.requestFocus();
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Output names stay fixed while their types remain selectable. Input editability follows the
     * argument, which updateInvokeParameters always passes as true.
     */
    void setInputOutputEditable(boolean undefinedFlow) {
        inputPanel.setEditable(undefinedFlow);
        outputPanel.setEditable(false);
        outputPanel.setTypeEditable(true);
    }

}
