/*
 * Stand-in for the straight link class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.looks;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.utils.ZoomingUtilities;

/**
 * A straight link between the points where the line joining its two pins crosses their borders.
 */
public class DirectLink extends LinkViewBase {
    private Point p1;
    private Point p2;

    public DirectLink(PinView origin, PinView target) {
        super(origin, target);
    }

    protected void invalidateLinkLayout() {
        p1 = null;
        p2 = null;
        super.invalidateLinkLayout();
    }

    public void layout(Graphics2D g) {
        Point c1 = getOriginPin().getConnectionPoint();
        Point c2 = getTargetPin().getConnectionPoint();
        p1 = getOriginPin().getConnectionPoint(c2);
        p2 = getTargetPin().getConnectionPoint(c1);
        Rectangle r = new Rectangle(p1);
        r.add(p2);
        int grow = ZoomingUtilities.zoom(6, zoomFactor);
        r.grow(grow, grow);
        setBounds(r);
    }

    public void paint(Graphics2D g) {
        Point a = getOriginPoint();
        Point b = getTargetPoint();
        g.setColor(color);
        g.setStroke(ZoomingUtilities.zoom(stroke, zoomFactor));
        if (p1 == null) {
            LinkPaintUtilities.drawDraftLink(g, a, b);
        } else {
            LinkPaintUtilities.drawLink(g, a, b, startConnector, endConnector, zoomFactor);
        }
    }

    public boolean contains(Point pt) {
        Point a = getOriginPoint();
        Point b = getTargetPoint();
        int tolerance = Math.max(3, ZoomingUtilities.zoom(3, zoomFactor));
        return Line2D.ptSegDist(a.x, a.y, b.x, b.y, pt.x, pt.y) <= tolerance;
    }

    public Point getOriginPoint() {
        return p1 != null ? new Point(p1) : getOriginPin().getConnectionPoint();
    }

    public Point getTargetPoint() {
        return p2 != null ? new Point(p2) : getTargetPin().getConnectionPoint();
    }
}
