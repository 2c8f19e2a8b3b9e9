/*
 * Message flow panel for the output format step: the source choices are message variables of the
 * selected message and the destination choices are raw data variables. The input variable type is
 * binary, and the output type comes from the normalized format of the element's business
 * transaction.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

class OutputFormatFlowElementPanel extends MessageFlowElementPanel {

    public OutputFormatFlowElementPanel(ProcessMessageFlowModel model) {
        super(model);
        sourceLabel.setText("Source Variable (Internal Message)");
        destinationLabel.setText("Destination Variable (Raw  Output)");
    }
    
    protected Object[] getSourceVariableNames() {
        return getSelectedMessageVariableNames();
    }

    protected Object[] getDestinationVariableNames() {
        return getRawDataVariableNames();
    }

    public String getPanelName() {
        return "Output Format";
    }

    @Override
    protected DesignerType getInputVariableType() {
        return DataTypeConstants.DESIGNER_BINARY_TYPE;
    }

    /**
     * Looks up the external message named by the flow element and returns the normalized format of
     * its business transaction; if no external message matches that name, the result is null.
     */
    @Override
    protected DesignerType getOutputVariableType() {
        ExternalMessage externalMessage = getExternalMessage(messageElm.getMessageName());
        if (externalMessage != null) {
            InternalMessage bt =  getBusinessTransaction(externalMessage);
            return bt.getNormalizedFormat();
        }
        return null;
    }

}
