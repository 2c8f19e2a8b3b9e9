/*
 * Reuses the send panel for the create-batch step, relabels the source field as the destination
 * variable, and limits the offered variable types to the helper's raw-only set.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;

class CreateBatchMessageFlowElementPanel extends SendFlowElementPanel {

	public CreateBatchMessageFlowElementPanel(ProcessMessageFlowModel model) {
		super(model);
		sourceLabel.setText("Destination Variable");
	}

	@Override
	protected DesignerType[] getInputVariableTypes() {
		return ServiceFlowElementHelper.ONLY_RAW_TYPE;
	}
}
