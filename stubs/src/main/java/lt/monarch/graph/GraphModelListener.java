/*
 * Stand-in for the listener interface of the commercial "lt.monarch.graph" graph-drawing
 * library, which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph;

/**
 * Told by a graph model when its nodes or links change, so a view can redraw them.
 */
public interface GraphModelListener {
    void nodeAdded(Object node);

    void nodeRemoved(Object node);

    void nodeChanged(Object node);

    void linkAdded(Object from, Object to);

    void linkRemoved(Object from, Object to);

    void modelChanged();
}
