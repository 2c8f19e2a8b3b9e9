/*
 * Stand-in for the node selection manager class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.plugins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lt.monarch.graph.AbstractGraphModel;
import lt.monarch.graph.GraphModelListener;

/**
 * The selected model nodes of a graph, in the order they were selected; a node removed from the
 * model leaves the selection.
 */
public class NodeSelectionManager implements GraphModelListener {
    private final AbstractGraphModel model;
    private final Set<Object> selected = new LinkedHashSet<Object>();
    private final List<NodeSelectionListener> listeners = new ArrayList<NodeSelectionListener>();

    public NodeSelectionManager(AbstractGraphModel model) {
        this.model = model;
        model.addGraphModelListener(this);
    }

    public AbstractGraphModel getModel() {
        return model;
    }

    public void addSelectionListener(NodeSelectionListener l) {
        listeners.add(l);
    }

    public void removeSelectionListener(NodeSelectionListener l) {
        listeners.remove(l);
    }

    public boolean isNodeSelected(Object node) {
        return selected.contains(node);
    }

    public boolean isAnyNodeSelected() {
        return !selected.isEmpty();
    }

    public int getSelectedNodeCount() {
        return selected.size();
    }

    public Iterator getSelectedNodes() {
        return new ArrayList<Object>(selected).iterator();
    }

    public void selectNode(Object node) {
        if (node != null && selected.add(node)) {
            for (NodeSelectionListener l : new ArrayList<NodeSelectionListener>(listeners)) {
                l.nodeSelected(node);
            }
        }
    }

    public void unselectNode(Object node) {
        if (selected.remove(node)) {
            for (NodeSelectionListener l : new ArrayList<NodeSelectionListener>(listeners)) {
                l.nodeUnselected(node);
            }
        }
    }

    /** Adds the nodes to the selection. */
    public void selectNodes(Iterator nodes) {
        while (nodes.hasNext()) {
            selectNode(nodes.next());
        }
    }

    /** Makes the node the only one selected. */
    public void selectSingleNode(Object node) {
        for (Object o : new ArrayList<Object>(selected)) {
            if (o != node) {
                unselectNode(o);
            }
        }
        selectNode(node);
    }

    public void unselectAll() {
        for (Object o : new ArrayList<Object>(selected)) {
            unselectNode(o);
        }
    }

    public void nodeAdded(Object node) {
    }

    public void nodeRemoved(Object node) {
        unselectNode(node);
    }

    public void nodeChanged(Object node) {
    }

    public void linkAdded(Object from, Object to) {
    }

    public void linkRemoved(Object from, Object to) {
    }

    /** Nodes no longer in the model leave the selection. */
    public void modelChanged() {
        Set<Object> present = new java.util.HashSet<Object>();
        for (Iterator it = model.getNodes(); it.hasNext();) {
            present.add(it.next());
        }
        for (Object o : new ArrayList<Object>(selected)) {
            if (!present.contains(o)) {
                unselectNode(o);
            }
        }
    }
}
