/*
 * UI for a persist internal message flow element; it pairs the persistence panel with an options
 * panel whose predefined keys are a data source name and a batch size.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.PersistInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

public class PersistInternalMessageFlowElementUI extends
        InternalMessageFlowElementUI {
    
    String[] predefinedProperties = new String[] {
            "datasource.name",
            "batch.size"
    };

    public PersistInternalMessageFlowElementUI() {

    }

    @Override
    public String getDescriptiveInfo() {
        // Builds a label such as Persist 'Invoice' from the internal message name; the flow
        // element must be a PersistInternalMessageFlowElement.
        PersistInternalMessageFlowElement flowElm = (PersistInternalMessageFlowElement) getFlowElement();
        return new StringBuilder(40).append("Persist '")
                .append(flowElm.getInternalMessageName()).append("'").toString();
    }

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();

        ProcessMessageFlowModel model = getParentEditor().getRootModel();
        return new FlowElementPanel[] { new PersistInternalMessageFlowElementPanel(
                getParentEditor().getRootModel()) ,
                new ServiceElementOptionsPanel(model, "Options", false, true, predefinedProperties)
        };
    }

}
