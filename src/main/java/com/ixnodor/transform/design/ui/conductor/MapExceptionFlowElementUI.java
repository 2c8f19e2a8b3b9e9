/*
 * Supplies the UI for a map exception flow element. Its edit panel is built on the parent editor's
 * root model, and its descriptive label quotes the element's message mapping name.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.MapFlowElement;

/**
 * Map Exception UI class.
 */
public class MapExceptionFlowElementUI extends AbstractServiceFlowElementUI {

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();
        // The panel takes the parent editor's root model rather than the flowEditor argument.
        return new FlowElementPanel[] { new MapExceptionFlowElementPanel(getParentEditor().getRootModel()) };
    }

    public String getDescriptiveInfo() {
        // This needs the flow element to be a MapFlowElement. With a mapping named "Orders" it
        // yields "Transform Exception 'Orders'", and a null name shows as 'null'.
        MapFlowElement flowElm = (MapFlowElement) getFlowElement();
        return "Transform Exception '" + flowElm.getMessageMappingName() + "'";
    }

}
