/*
 * Stand-in for the node view factory interface of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

/**
 * Makes the view of a model node; the graph view calls it for each node of its model.
 */
public interface NodeViewFactory {
    NodeView createViewFor(Object node);
}
