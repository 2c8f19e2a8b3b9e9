/*
 * Stand-in for the pin view class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A place on a node where links attach; it stands for a model pin (or the node itself) and knows
 * the links that end on it.
 */
public abstract class PinView extends ViewObject {
    private final NodeView node;
    private final Object modelPin;
    private final List<LinkView> links = new ArrayList<LinkView>();

    public PinView(NodeView node, Object modelPin) {
        this.node = node;
        this.modelPin = modelPin;
    }

    public NodeView getNode() {
        return node;
    }

    public Object getModelPin() {
        return modelPin;
    }

    public Iterator getLinks() {
        return new ArrayList<LinkView>(links).iterator();
    }

    void attach(LinkView link) {
        if (!links.contains(link)) {
            links.add(link);
        }
    }

    void detach(LinkView link) {
        links.remove(link);
    }

    /** Where links attach: the centre of the pin. */
    public Point getConnectionPoint() {
        Rectangle r = getBoundsInternal();
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** Where a link coming from the given point attaches. */
    public Point getConnectionPoint(Point from) {
        return getConnectionPoint();
    }

    /** The direction, in degrees, in which a link leaves this pin toward the given point. */
    public int getConnectionAngle(Point from) {
        Point to = getConnectionPoint();
        return (int) Math.round(Math.toDegrees(Math.atan2(to.y - from.y, from.x - to.x)));
    }

    /** The area in which a link drag can start or end on this pin. */
    public Rectangle getHotBounds() {
        return getBounds();
    }

    public void layout(Graphics2D g) {
    }

    /** A plain pin has no look of its own: its node draws it. */
    public void paint(Graphics2D g) {
    }

    public void dispose() {
        for (LinkView link : new ArrayList<LinkView>(links)) {
            link.dispose();
        }
        super.dispose();
    }
}
