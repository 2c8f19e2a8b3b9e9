/*
 * Stand-in for the link painting helpers of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.looks;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

import lt.monarch.graph.view.LinkConnector;
import lt.monarch.graph.view.utils.ZoomingUtilities;

/**
 * Draws link lines with their end decorations.
 */
public final class LinkPaintUtilities {
    private static final Stroke DRAFT = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f,
            new float[] { 3f, 3f }, 0f);

    private LinkPaintUtilities() {
    }

    /** A thin dashed line, for a link not laid out yet or being dragged. */
    public static void drawDraftLink(Graphics2D g, Point p1, Point p2) {
        Stroke old = g.getStroke();
        g.setStroke(DRAFT);
        g.drawLine(p1.x, p1.y, p2.x, p2.y);
        g.setStroke(old);
    }

    /** A small circle, for a link whose two ends (almost) meet. */
    public static void drawCircle(Graphics2D g, Point p, int zoomFactor) {
        int r = ZoomingUtilities.zoom(4, zoomFactor);
        g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
    }

    /** The line from p1 to p2, the start decoration at p1 and the end decoration at p2. */
    public static void drawLink(Graphics2D g, Point p1, Point p2, LinkConnector start, LinkConnector end,
            int zoomFactor) {
        g.drawLine(p1.x, p1.y, p2.x, p2.y);
        if (start != null) {
            start.drawConnector(g, p2, p1, zoomFactor);
        }
        if (end != null) {
            end.drawConnector(g, p1, p2, zoomFactor);
        }
    }
}
