/*
 * Settings panel for the batch serialize step: it reuses the serialize panel, limits the output
 * variable to the raw message type, offers only batched message formats and treats the input as a
 * single value rather than a collection.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

import java.util.List;

class BatchSerializeFlowElementPanel extends SerializeFlowElementPanel {

	public BatchSerializeFlowElementPanel(ProcessMessageFlowModel model) {
		super(model, false);
	}

	protected DesignerType[] getOutputVariableTypes() {
		DesignerType[] requiredTypes = new DesignerType[1];
		requiredTypes[0] = DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE;
		return requiredTypes;
	}

	protected List getAvailableFormats() {
		return getAllBatchedMessages();
	}

	protected boolean isInputCollection() {
		return false;
	}
}
