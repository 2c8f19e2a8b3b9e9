/*
 * Stand-in for the link view factory interface of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

/**
 * Makes the view of a link between two model pins; the graph view calls it for each link of its
 * model.
 */
public interface LinkViewFactory {
    LinkView createViewFor(Object from, Object to);
}
