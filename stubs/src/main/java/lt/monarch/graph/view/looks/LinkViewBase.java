/*
 * Stand-in for the link view base class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.looks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

import lt.monarch.graph.view.LinkConnector;
import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.ViewObjectListener;

/**
 * A link view with a colour, a stroke and end decorations. It follows the nodes of its pins: when
 * one moves, its layout is dropped and redone before the next paint.
 */
public abstract class LinkViewBase extends LinkView {
    protected Color color = Color.black;
    protected Stroke stroke = new BasicStroke(1f);
    protected LinkConnector startConnector;
    protected LinkConnector endConnector;
    private final ViewObjectListener follower = new ViewObjectListener() {
        public void viewChanged(ViewObject view) {
            invalidateLinkLayout();
            fireViewChanged();
            invalidate();
        }

        public void viewInvalidated(ViewObject view, Rectangle dirty) {
        }

        public void viewLayoutInvalidated(ViewObject view) {
            invalidateLayout();
        }

        public void viewDisposed(ViewObject view) {
        }
    };

    public LinkViewBase(PinView origin, PinView target) {
        super(origin, target);
        if (origin != null && origin.getNode() != null) {
            origin.getNode().addViewListener(follower);
        }
        if (target != null && target.getNode() != null) {
            target.getNode().addViewListener(follower);
        }
    }

    public void setColor(Color color) {
        this.color = color;
        invalidate();
    }

    public Color getColor() {
        return color;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
        invalidate();
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStartConnector(LinkConnector c) {
        startConnector = c;
    }

    public void setEndConnector(LinkConnector c) {
        endConnector = c;
    }

    /** Drops the laid-out path after a pin moved; the bounds then cover the pins' centres. */
    protected void invalidateLinkLayout() {
        Point p1 = getOriginPin().getConnectionPoint();
        Point p2 = getTargetPin().getConnectionPoint();
        Rectangle r = new Rectangle(p1);
        r.add(p2);
        r.grow(5, 5);
        setBounds(r);
    }

    public abstract Point getOriginPoint();

    public abstract Point getTargetPoint();

    /** The middle of the link, or null before it is laid out. */
    public Point getCenterPoint() {
        Point p1 = getOriginPoint();
        Point p2 = getTargetPoint();
        return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    /** The pin whose end of the link is nearer the point. */
    public PinView getNearestPinAt(Point pt) {
        return pt.distanceSq(getOriginPoint()) <= pt.distanceSq(getTargetPoint()) ? getOriginPin() : getTargetPin();
    }

    public void dispose() {
        if (getOriginPin() != null && getOriginPin().getNode() != null) {
            getOriginPin().getNode().removeViewListener(follower);
        }
        if (getTargetPin() != null && getTargetPin().getNode() != null) {
            getTargetPin().getNode().removeViewListener(follower);
        }
        super.dispose();
    }
}
