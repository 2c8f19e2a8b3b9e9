/*
 * Undo record for adding a flow element. The element's state is captured as a string when the edit
 * is created. Undo removes the element from the process model, and redo rebuilds it from that
 * saved string through TransferableSelection.fromXML.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class controls undoable actions that respond to adding a flow element to the model.
 */
public class FlowElementAddedUndoEdit extends AbstractFlowElementUndoEdit {
    String modified;

    public FlowElementAddedUndoEdit(ProcessMessageFlowModel processMessageFlowModel, FlowElement flowElement, FlowElementUI flowElementUI) {
        super(processMessageFlowModel, flowElement, flowElementUI);
        // The state is captured once here, and every redo reuses this same string.
        modified = save();
    }

    public void undo() throws CannotUndoException {
        processMessageFlowModel.deleteFlowElement(flowElement);
    }

    public void redo() throws CannotRedoException {
        TransferableSelection.fromXML(modified, flowElement, flowElementUI, processMessageFlowModel);
    }
}
