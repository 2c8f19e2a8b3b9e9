package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowFlowElement;

/**
 * Class which is responsible for the user interface of
 * <code>FlowFlowElement</code> instances.
 */
public class FlowFlowElementUI  extends StructuredFlowElementUI
{
    /**
     * No-argument form, used when no model UI or element is given at creation.
     */
    public FlowFlowElementUI() { }

    public FlowFlowElementUI(MessageFlowModelUI modelUI, FlowFlowElement flowElm) {
        super(modelUI, flowElm);
    }
}
