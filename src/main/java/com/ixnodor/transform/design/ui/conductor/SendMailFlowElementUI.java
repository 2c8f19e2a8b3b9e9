/*
 * Gives the Send Mail activity a single editor tab, a new SendMailPanel.
 */
package com.ixnodor.transform.design.ui.conductor;

public class SendMailFlowElementUI extends DirectedFlowElementUI {

	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
		return new FlowElementPanel[] { new SendMailPanel(), };
	}

}
