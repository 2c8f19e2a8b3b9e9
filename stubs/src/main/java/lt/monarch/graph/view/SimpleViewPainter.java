/*
 * Stand-in for the layer painter class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints the views of a layer one by one; a subclass may hold some back or paint them otherwise,
 * and may grow the area repainted when a view changes.
 */
public class SimpleViewPainter {
    public void paintView(Graphics2D g, ViewObject view) {
        view.paint(g);
    }

    public Rectangle updateInvalidRectangle(ViewObject view, Rectangle r) {
        return r;
    }
}
