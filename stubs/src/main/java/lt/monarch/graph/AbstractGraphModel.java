/*
 * Stand-in for the graph model base class of the commercial "lt.monarch.graph" graph-drawing
 * library, which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A graph of nodes and links: a subclass lists its nodes and, for each node or port, the objects
 * it links to; the fire methods tell the registered listeners of each change.
 */
public abstract class AbstractGraphModel {
    private transient List<GraphModelListener> listeners;

    public abstract Iterator getNodes();

    public abstract Iterator getLinksFrom(Object from);

    public void addGraphModelListener(GraphModelListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<GraphModelListener>();
        }
        listeners.add(listener);
    }

    public void removeGraphModelListener(GraphModelListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private List<GraphModelListener> snapshot() {
        return listeners == null ? new ArrayList<GraphModelListener>() : new ArrayList<GraphModelListener>(listeners);
    }

    protected void fireNodeAdded(Object node) {
        for (GraphModelListener l : snapshot()) {
            l.nodeAdded(node);
        }
    }

    protected void fireNodeRemoved(Object node) {
        for (GraphModelListener l : snapshot()) {
            l.nodeRemoved(node);
        }
    }

    public void fireNodeChanged(Object node) {
        for (GraphModelListener l : snapshot()) {
            l.nodeChanged(node);
        }
    }

    protected void fireLinkAdded(Object from, Object to) {
        for (GraphModelListener l : snapshot()) {
            l.linkAdded(from, to);
        }
    }

    protected void fireLinkRemoved(Object from, Object to) {
        for (GraphModelListener l : snapshot()) {
            l.linkRemoved(from, to);
        }
    }

    public void fireModelChanged() {
        for (GraphModelListener l : snapshot()) {
            l.modelChanged();
        }
    }
}
