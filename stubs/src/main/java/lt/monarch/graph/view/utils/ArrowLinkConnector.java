/*
 * Stand-in for the arrow link end class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.utils;

import java.awt.Graphics2D;
import java.awt.Point;

import lt.monarch.graph.view.LinkConnector;

/**
 * Draws a filled arrow head at the end p2 of a link segment coming from p1.
 */
public class ArrowLinkConnector implements LinkConnector {
    private final int length;
    private final int halfWidth;

    public ArrowLinkConnector() {
        this(10, 4);
    }

    public ArrowLinkConnector(int length, int halfWidth) {
        this.length = length;
        this.halfWidth = halfWidth;
    }

    public void drawConnector(Graphics2D g, Point p1, Point p2, int zoomFactor) {
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double d = Math.sqrt(dx * dx + dy * dy);
        if (d == 0) {
            return;
        }
        double ux = dx / d;
        double uy = dy / d;
        double l = ZoomingUtilities.zoom(length, zoomFactor);
        double w = ZoomingUtilities.zoom(halfWidth, zoomFactor);
        double bx = p2.x - ux * l;
        double by = p2.y - uy * l;
        int[] xs = { p2.x, (int) Math.round(bx - uy * w), (int) Math.round(bx + uy * w) };
        int[] ys = { p2.y, (int) Math.round(by + ux * w), (int) Math.round(by - ux * w) };
        g.fillPolygon(xs, ys, 3);
    }
}
