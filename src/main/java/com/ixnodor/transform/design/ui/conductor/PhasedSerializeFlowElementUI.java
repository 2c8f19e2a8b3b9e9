/*
 * Supplies the editor panels for a phased serialize flow element, both built on the parent
 * editor's root model. The first is the phased serialize panel. The second is an Options panel
 * seeded with the predefined property names from getPredefinedProperties: encoding and
 * batch-sections, unless a subclass overrides it.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

/**
 * UI for the Phased Serialize Flow Element.
 * 
 *
 */
public class PhasedSerializeFlowElementUI extends BatchSerializeFlowElementUI {


    static String predefinedProperties[] = new String[] {"encoding", "batch-sections"};

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();
        ProcessMessageFlowModel model = getParentEditor().getRootModel();
        FlowElementPanel flowElementPanels[] = new FlowElementPanel[] {
                new PhasedSerializeFlowElementPanel(model),
                new ServiceElementOptionsPanel(model, "Options",true,true, getPredefinedProperties())
        };
        return flowElementPanels;
    }

    protected String[] getPredefinedProperties() {
        return predefinedProperties;
    }
}
