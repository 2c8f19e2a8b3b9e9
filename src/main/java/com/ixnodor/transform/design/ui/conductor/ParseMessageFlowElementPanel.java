/*
 * Message flow panel for parsing raw data into a message object. The source list holds variables
 * of any raw type, the destination list holds variables of the selected message, and the available
 * formats are the known messages. Input defaults to the input variable scope, and the output is a
 * collection when the selected message is batched.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.conductor.VariableScope;

import java.util.List;

class ParseMessageFlowElementPanel extends MessageFlowElementPanel {

    public ParseMessageFlowElementPanel(ProcessMessageFlowModel model) {
        super(model);
        sourceDesc.setText("(Raw Data)");
        destinationDesc.setText("(Message Object)");
    }

    protected Object[] getSourceVariableNames() {
        return getVariableNamesOfType(getInputVariableTypes());
    }

    protected Object[] getDestinationVariableNames() {
        return getSelectedMessageVariableNames();
    }

    protected List getAvailableFormats() {
        return getMessages();
    }

    @Override
    protected DesignerType[] getInputVariableTypes() {
        // Accept any of the raw input types.
        DesignerType[] requiredTypes = ServiceFlowElementHelper.RAW_TYPES;
        
        return requiredTypes;
    }

    /**
     * This panel works with several raw input types, so the single-type accessor throws
     * UnsupportedOperationException.
     */
    protected DesignerType getInputVariableType() {
        throw new UnsupportedOperationException("getInputVariableType");
    }

    protected boolean isOutputCollection() {
        IMessage mes = getSelectedMessage();
        if (mes != null) {
            return mes.isBatchedMessage();
        } else {
            return false;
        }
    }

    @Override
    protected VariableScope getPreferredInputVariableScope() {
        return VariableScope.INPUT;
    }

    protected DesignerType getOutputVariableType() {
        return getMessageVariableType();
    }

    @Override
    protected DesignerType[] getOutputVariableTypes() {
        // Includes the undefined format so that raw input can be parsed into any format.
        return addUndefinedType(getMessageVariableType());
    }

    /**
     * A null or undefined message type gives only the undefined format, so that format is not
     * listed twice; otherwise the message type comes first, for example an order format yields
     * {order format, undefined format}.
     */
    public static DesignerType[] addUndefinedType(DesignerType messageVariableType) {
        DataFormat undefinedFormat = UndefinedMessage.getUndefinedFormat();
        if (messageVariableType == null || messageVariableType == undefinedFormat) {
            return new DesignerType[] { undefinedFormat };
        } else {
            return new DesignerType[] { messageVariableType, undefinedFormat };
        }
    }
    
    public String getPanelName() {
        return "Parse";
    }

}
