/*
 * Loop-element variant of the structured parse UI; both constructors only delegate to
 * StructuredParseFlowElementUI.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.LoopFlowElement;

public class BatchParseFlowElementUI extends StructuredParseFlowElementUI {
	public BatchParseFlowElementUI() {
	}
	
	public BatchParseFlowElementUI(MessageFlowModelUI modelUI, LoopFlowElement flowElm) {
		super(modelUI, flowElm);
	}
}
