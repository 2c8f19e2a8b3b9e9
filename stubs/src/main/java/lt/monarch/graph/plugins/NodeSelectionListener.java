/*
 * Stand-in for the node selection listener interface of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.plugins;

/**
 * Told when a node joins or leaves the selection.
 */
public interface NodeSelectionListener {
    void nodeSelected(Object node);

    void nodeUnselected(Object node);
}
