/*
 * Draws a link end as a small ring: a disc in the current graphics colour centred on the second
 * point, overdrawn by a white disc one pixel smaller in radius, with the radius scaled for the
 * zoom factor.
 */
package com.ixnodor.transform.design.ui.conductor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

import lt.monarch.graph.view.LinkConnector;
import lt.monarch.graph.view.utils.ZoomingUtilities;

public class FlowDotLinkConnector implements LinkConnector {
    int dotRadius = 4;
    public FlowDotLinkConnector() {
    }
    public FlowDotLinkConnector(int dotRadius) {
        this.dotRadius = dotRadius;
    }
    public void setRadius(int dotRadius) {
        this.dotRadius = dotRadius;
    }

    /**
     * If the zoomed radius is 4, the outer disc is 8 pixels wide and the white disc 6, leaving a
     * one-pixel ring. The caller's colour is restored at the end so later drawing is unaffected.
     */
    public void drawConnector(Graphics2D g, Point p1, Point p2, int zoomFactor) {
        int radius = ZoomingUtilities.zoom(dotRadius, zoomFactor);
        Color color = Color.white;
        Color c = g.getColor();
        g.fillOval(p2.x-radius, p2.y-radius, radius*2, radius*2);
        g.setColor(color);
        g.fillOval(p2.x-(radius-1), p2.y-(radius-1), (radius-1)*2, (radius-1)*2);
        g.setColor(c);
    }

}
