/*
 * Supplies the property dialog for a timer element as a single TimerElementPanel, created anew on
 * each call.
 */
package com.ixnodor.transform.design.ui.conductor;

public class TimerFlowElementUI extends DirectedFlowElementUI {

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {

        FlowElementPanel[] panels = { new TimerElementPanel() };
        return panels;
    }

}
