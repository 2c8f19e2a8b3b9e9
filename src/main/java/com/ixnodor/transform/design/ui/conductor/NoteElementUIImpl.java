/*
 * Basic note UI that keeps the note element, its parent editor and the last view it built.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.NoteElement;
import com.ixnodor.transform.design.ui.conductor.monarch.SimpleNote;

import lt.monarch.graph.view.ViewObject;

public class NoteElementUIImpl implements NoteElementUI {

    NoteElement elm;
    protected ViewObject view;

    private FlowEditor parentEditor;

    @Override
    public void setNoteElement(NoteElement elm) {
        this.elm = elm;
    }

    @Override
    public NoteElement getNoteElement() {
        return elm;
    }

    /**
     * Builds a new SimpleNote from the note's current text on every call and caches it as the
     * view; setNoteElement must be called first, or elm.getText() throws a NullPointerException.
     * The editor argument is not used.
     */
    @Override
    public ViewObject createView(FlowEditor editor) {
        SimpleNote simpleNote = new SimpleNote(elm.getText());
        view = simpleNote;
        return simpleNote;
    }

    @Override
    public ViewObject getView() {
        return view;
    }

    /**
     * Leaves the cached view in place, so getView still returns it afterwards.
     */
    @Override
    public void discardView() {
    }

    public void setParentEditor(FlowEditor parentEditor) {
        this.parentEditor = parentEditor;
    }

    public FlowEditor getParentEditor() {
        return parentEditor;
    }

    


}
