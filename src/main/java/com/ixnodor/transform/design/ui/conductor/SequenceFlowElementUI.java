/*
 * Adds nothing to StructuredFlowElementUI: the no-argument constructor and the one taking a model
 * UI and a SequenceFlowElement only delegate to it.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.SequenceFlowElement;

public class SequenceFlowElementUI extends StructuredFlowElementUI {

	public SequenceFlowElementUI() {
		super();
	}
	
	public SequenceFlowElementUI(MessageFlowModelUI modelUI, SequenceFlowElement flowElm) {
		super(modelUI, flowElm);
	}

}
