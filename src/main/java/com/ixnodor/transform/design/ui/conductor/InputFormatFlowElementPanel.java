/*
 * Configures a message flow panel that turns raw input into a message. Sources are raw data
 * variables of binary type, and destinations are the selected message's variables. The output type
 * is the normalized format of the internal message linked to the element's external message, or
 * null when no external message matches that name.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

class InputFormatFlowElementPanel extends MessageFlowElementPanel {
	public InputFormatFlowElementPanel(ProcessMessageFlowModel messageFlowModel) {
    	super(messageFlowModel);
	}

	protected Object[] getSourceVariableNames() {
		return getRawDataVariableNames();
	}
	protected Object[] getDestinationVariableNames() {
		return getSelectedMessageVariableNames();
	}
	public String getPanelName() {
		return "Input Format";
	}
    protected DesignerType getInputVariableType() {
        return DataTypeConstants.DESIGNER_BINARY_TYPE;
    }
    protected DesignerType getOutputVariableType() {
    	ExternalMessage emt = getExternalMessage(messageElm.getMessageName());
    	if (emt!=null) {
        	InternalMessage bt = getBusinessTransaction(emt);	
    		return bt.getNormalizedFormat();
    	}
    	return null;
    }
}
