/*
 * Stand-in for the rectangular pin class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.looks;

import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.PinView;

/**
 * A pin covering a rectangle of its node: links attach where the line from the rectangle's
 * centre toward their other end crosses its border.
 */
public class SimpleRectangularPin extends PinView {
    public SimpleRectangularPin(NodeView node, Object pin) {
        super(node, pin);
    }

    public Point getConnectionPoint(Point from) {
        Rectangle r = getBoundsInternal();
        Point c = getConnectionPoint();
        if (r.isEmpty() || r.contains(from)) {
            return c;
        }
        double dx = from.x - c.x;
        double dy = from.y - c.y;
        double sx = dx == 0 ? Double.MAX_VALUE : (r.width / 2.0) / Math.abs(dx);
        double sy = dy == 0 ? Double.MAX_VALUE : (r.height / 2.0) / Math.abs(dy);
        double s = Math.min(sx, sy);
        return new Point((int) Math.round(c.x + dx * s), (int) Math.round(c.y + dy * s));
    }

    /** 0 when the link leaves by the right side, 90 the top, 180 the left, -90 the bottom. */
    public int getConnectionAngle(Point from) {
        Rectangle r = getBoundsInternal();
        Point c = getConnectionPoint();
        double dx = (from.x - c.x) / Math.max(1.0, r.width);
        double dy = (from.y - c.y) / Math.max(1.0, r.height);
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx >= 0 ? 0 : 180;
        }
        return dy < 0 ? 90 : -90;
    }
}
