/*
 * Stand-in for the visual object view factory interface of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

/**
 * Makes the view of a model object that is drawn on the graph but is no linked node (a note);
 * returns null for the objects it does not handle, which then become nodes.
 */
public interface VisualObjectViewFactory {
    ViewObject createViewFor(Object object);
}
