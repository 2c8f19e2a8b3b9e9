/*
 * Supplies the editor UI for a validate step in a message flow: two panels bound to the parent
 * editor's root model, plus a text summary read from the step's element.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ValidateFlowElement;

public class ValidateFlowElementUI extends AbstractServiceFlowElementUI {

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {

        getParentEditor().getContext();

        ProcessMessageFlowModel model = getParentEditor().getRootModel();

        // Both panels share the same root model, and the message panel comes before the options
        // panel in the array.
        FlowElementPanel[] panels =
        { new ValidateMessageFlowElementPanel(model),
                new ServiceElementOptionsPanel(model, "Options", true, true, null) };
        return panels;
    }

    public String getDescriptiveInfo() {
        // The cast needs the element to be a ValidateFlowElement; any other type throws
        // ClassCastException.
        ValidateFlowElement flowElm = (ValidateFlowElement) getFlowElement();
        // Two-line summary, for example "Validate 'Order'" then "Input : msg". Missing names show
        // as "null".
        return
                "Validate '" + flowElm.getMessageName() + "'" + "\n" + "Input : " + flowElm.getInputVariableName();
    }

}
