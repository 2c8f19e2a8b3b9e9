/*
 * Extends the graph library's node selector so that only one editor holds a selection at a time,
 * and notifies an optional listener on every selection change. The editor is fixed at
 * construction. The listener can be set or replaced later, and null turns notification off.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import com.ixnodor.transform.design.ui.conductor.MessageFlowEditor;
import com.ixnodor.transform.design.ui.conductor.NodeSelectionChangeListener;

import lt.monarch.graph.plugins.NodeSelectionManager;
import lt.monarch.graph.plugins.NodeSelector;

/**
 * Node selector of a message flow editor. Selecting in one editor clears the selection of the
 * other (nested) editors of the same flow, and every change is reported to the editor's
 * listener.
 */
public class CustomNodeSelector extends NodeSelector {

    private final MessageFlowEditor editor;
    private NodeSelectionChangeListener nodeSelectionChangeListener;

    public CustomNodeSelector(MessageFlowEditor editor, NodeSelectionManager selection) {
        super(selection);
        this.editor = editor;
    }

    public void setNodeSelectionChangeListener(NodeSelectionChangeListener listener) {
        this.nodeSelectionChangeListener = listener;
    }

    protected void selectionChanged() {
        // Other editors are cleared only when this one now has a selection, so emptying this
        // selection leaves theirs alone.
        if (selection.isAnyNodeSelected()) {
            editor.unselectAllOtherEditorNodes();
        }
        // Reported whether or not a node is now selected, and after the other editors have been
        // cleared.
        if (nodeSelectionChangeListener != null) {
            nodeSelectionChangeListener.onNodeSelectionChanged();
        }
    }
}
