/*
 * Holds the model, flow element and UI object that an undoable flow-element edit works on. save
 * serializes those three to an XML string through TransferableSelection, so subclasses can
 * snapshot the element's state.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Abstract superclass of undoable edits on a flow element.
 */
public abstract class AbstractFlowElementUndoEdit extends AbstractUndoableEdit {
    protected ProcessMessageFlowModel processMessageFlowModel;
    protected FlowElement flowElement;
    protected FlowElementUI flowElementUI;

    public AbstractFlowElementUndoEdit(ProcessMessageFlowModel processMessageFlowModel, FlowElement flowElement, FlowElementUI flowElementUI) {
        this.processMessageFlowModel = processMessageFlowModel;
        this.flowElement = flowElement;
        this.flowElementUI = flowElementUI;
    }

    protected String save() {
        return TransferableSelection.toXML(processMessageFlowModel, flowElement, flowElementUI);
    }
}
