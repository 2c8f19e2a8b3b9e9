package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * FlowFlowElement is a structured element that groups child flow elements.
 */
public class FlowFlowElement extends AbstractStructuredFlowElement
{
    public FlowFlowElement()
    {
        super("Flow");
    }

    public FlowFlowElement(MessageFlowModel model)
    {
        super("Flow", model);
    }

    /**
     * Returns a Copy of this Flow Element.
     */
    @Override
        public FlowElement makeCopy()
    {
        // No extra state to copy. The cast requires the superclass copy to be a FlowFlowElement.
        FlowFlowElement elm = (FlowFlowElement) super.makeCopy();

        return elm;
    }

    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener)
    {
        super.validate(messageFlow, listener);
    }


    /**
     * Returns "Flow", the same text as the default label.
     */
    protected String getInputPortName()
    {
        return "Flow";
    }
}
