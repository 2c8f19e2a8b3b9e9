/*
 * Node UI for a query step: it labels the node with Query plus the message name and edits it with
 * two panels, the query panel and an Options panel.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.QueryInternalMessageFlowElement;
import com.ixnodor.transform.design.ui.DesignUIContext;

/**
 * The UI for query operation.
 */
public class QueryInternalMessageFlowElementUI extends InternalMessageFlowElementUI {

    /**
     * Property names passed to the Options panel as predefined entries.
     */
    String[] predefinedProperties = new String[]{"datasource.name"};

    public String getDescriptiveInfo() {
        QueryInternalMessageFlowElement flowElm = (QueryInternalMessageFlowElement) getFlowElement();
        return "Query '" + flowElm.getInternalMessageName() + "'";
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        DesignUIContext cxt = getParentEditor().getContext();
        ProcessMessageFlowModel model = getParentEditor().getRootModel();
        // The query panel comes first and receives the design context for its parameter editing.
        return new FlowElementPanel[]{
                    new QueryInternalMessageFlowElementPanel(getParentEditor().getRootModel(), cxt),
                    new ServiceElementOptionsPanel(model, "Options", false, true, predefinedProperties)
                };
    }
}
