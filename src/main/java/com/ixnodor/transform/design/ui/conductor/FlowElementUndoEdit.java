/*
 * Undoes and redoes edits to a flow element by swapping whole serialized snapshots. The
 * constructor stores the state before the change, changed() stores the state after it, and undo or
 * redo rebuilds the element from the matching snapshot through TransferableSelection.fromXML.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class FlowElementUndoEdit extends AbstractFlowElementUndoEdit {

    /**
     * Taken in the constructor, so the edit must be created before the element is changed.
     */
    String original;
    String modified;
    
    public FlowElementUndoEdit(ProcessMessageFlowModel root, FlowElement flowElement, FlowElementUI ui) {
        super( root, flowElement, ui);
        original = save(); 
    }

    /**
     * Must be called once the change is done; until then redo has no snapshot to restore.
     */
    public void changed(){
        modified = save(); 
    }
    
    @Override
    public void undo() throws CannotUndoException {
        TransferableSelection.fromXML( original, flowElement, flowElementUI, processMessageFlowModel);
    }
    @Override
    public void redo() throws CannotRedoException {
        // Restores the snapshot taken by changed(), reapplying it to the same element, UI and
        // model as undo.
        TransferableSelection.fromXML( modified, flowElement, flowElementUI, processMessageFlowModel);
    }
}
