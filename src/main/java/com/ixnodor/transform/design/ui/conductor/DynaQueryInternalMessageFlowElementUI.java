/*
 * Ties the dynamic-query flow element into the flow editor. Its description reads like "Query
 * 'Orders'" for a message named Orders, and its single settings panel is built from the parent
 * editor's root model and context.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.QueryInternalMessageFlowElement;
import com.ixnodor.transform.design.ui.DesignUIContext;

public class DynaQueryInternalMessageFlowElementUI extends InternalMessageFlowElementUI
{
    public String getDescriptiveInfo()
    {
        QueryInternalMessageFlowElement flowElm = (QueryInternalMessageFlowElement) getFlowElement();
        return "Query '" + flowElm.getInternalMessageName() + "'";
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor)
    {
        DesignUIContext cxt = getParentEditor().getContext();
        return new FlowElementPanel[] {
            new DynaQueryInternalMessageFlowElementPanel(getParentEditor().getRootModel(), cxt)
        };
    }
}
