/*
 * Stand-in for the elbow link class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.looks;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.utils.ZoomingUtilities;

/**
 * A link drawn with horizontal and vertical segments only: it leaves its origin pin in the
 * direction the pin gives, turns once half way and enters the target the same way.
 */
public class ElbowLink extends LinkViewBase {
    private final List<Point> points = new ArrayList<Point>();

    public ElbowLink(PinView origin, PinView target) {
        super(origin, target);
    }

    protected void invalidateLinkLayout() {
        points.clear();
        super.invalidateLinkLayout();
    }

    public void layout(Graphics2D g) {
        points.clear();
        Point c1 = getOriginPin().getConnectionPoint();
        Point c2 = getTargetPin().getConnectionPoint();
        Point p1 = getOriginPin().getConnectionPoint(c2);
        Point p2 = getTargetPin().getConnectionPoint(c1);
        int angle = getOriginPin().getConnectionAngle(p2);
        boolean horizontal = angle == 0 || angle == 180;
        points.add(p1);
        if (p1.x != p2.x && p1.y != p2.y) {
            if (horizontal) {
                int mx = (p1.x + p2.x) / 2;
                points.add(new Point(mx, p1.y));
                points.add(new Point(mx, p2.y));
            } else {
                int my = (p1.y + p2.y) / 2;
                points.add(new Point(p1.x, my));
                points.add(new Point(p2.x, my));
            }
        }
        points.add(p2);
        Rectangle r = new Rectangle(p1);
        for (Point p : points) {
            r.add(p);
        }
        int grow = ZoomingUtilities.zoom(6, zoomFactor);
        r.grow(grow, grow);
        setBounds(r);
    }

    private List<Point> path() {
        if (points.size() >= 2) {
            return points;
        }
        List<Point> straight = new ArrayList<Point>();
        straight.add(getOriginPin().getConnectionPoint());
        straight.add(getTargetPin().getConnectionPoint());
        return straight;
    }

    public void paint(Graphics2D g) {
        List<Point> path = path();
        g.setColor(color);
        g.setStroke(ZoomingUtilities.zoom(stroke, zoomFactor));
        if (points.isEmpty()) {
            LinkPaintUtilities.drawDraftLink(g, path.get(0), path.get(1));
            return;
        }
        for (int i = 0; i + 1 < path.size(); i++) {
            Point a = path.get(i);
            Point b = path.get(i + 1);
            g.drawLine(a.x, a.y, b.x, b.y);
        }
        if (startConnector != null) {
            startConnector.drawConnector(g, path.get(1), path.get(0), zoomFactor);
        }
        if (endConnector != null) {
            endConnector.drawConnector(g, path.get(path.size() - 2), path.get(path.size() - 1), zoomFactor);
        }
    }

    /** The index of the segment passing near the point, or -1. */
    public int getSegmentAt(Point pt) {
        List<Point> path = path();
        int tolerance = Math.max(3, ZoomingUtilities.zoom(3, zoomFactor));
        for (int i = 0; i + 1 < path.size(); i++) {
            Point a = path.get(i);
            Point b = path.get(i + 1);
            if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, pt.x, pt.y) <= tolerance) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Point pt) {
        return getSegmentAt(pt) >= 0;
    }

    public Point getOriginPoint() {
        return new Point(path().get(0));
    }

    public Point getTargetPoint() {
        List<Point> path = path();
        return new Point(path.get(path.size() - 1));
    }

    public Point getCenterPoint() {
        List<Point> path = path();
        if (path.size() == 4) {
            Point a = path.get(1);
            Point b = path.get(2);
            return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
        }
        return super.getCenterPoint();
    }
}
