/*
 * Contract for the UI side of a note element: it holds the note model, builds and caches its graph
 * view for a flow editor, and tracks its parent editor.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.NoteElement;

import java.io.Serializable;

import lt.monarch.graph.view.ViewObject;

public interface NoteElementUI extends Serializable {

    public void setNoteElement(NoteElement elm);

    NoteElement getNoteElement();

    ViewObject createView(FlowEditor editor);

    ViewObject getView();

    void discardView();

    void setParentEditor(FlowEditor flowEditor);

    FlowEditor getParentEditor();

}
