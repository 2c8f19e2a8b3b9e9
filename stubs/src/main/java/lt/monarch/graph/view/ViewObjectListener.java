/*
 * Stand-in for the view listener interface of the commercial "lt.monarch.graph" graph-drawing
 * library, which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

/**
 * Told when a view moves, needs repainting or a new layout, or is disposed.
 */
public interface ViewObjectListener {
    void viewChanged(ViewObject view);

    void viewInvalidated(ViewObject view, java.awt.Rectangle dirty);

    void viewLayoutInvalidated(ViewObject view);

    void viewDisposed(ViewObject view);
}
