/*
 * Draws and hit-tests a link between two pin views that can be marked as control flow, data flow
 * or both. invalidateLinkLayout clears the cached attachment points and sizes the bounds from the
 * pins' plain connection points, and layout recomputes both points from the link midpoint and
 * resizes the bounds. Until layout runs, paint draws a gray draft line, contains answers false,
 * getCenterPoint returns null and the point getters fall back to the pins' own connection points.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.looks.LinkPaintUtilities;
import lt.monarch.graph.view.looks.LinkViewBase;
import lt.monarch.graph.view.utils.ZoomingUtilities;

public class MultiDirectLink extends LinkViewBase {
    /**
     * Attachment points set by layout and cleared by invalidateLinkLayout; null marks a stale
     * layout.
     */
    Point pc1, pc2;
    /**
     * Both flags start true and each setter calls invalidate. Only both together add the dotted
     * curve in paint.
     */
    boolean controlFlowLink = true;
    boolean dataFlowLink = true;

    //Defines dotted stroke used for data flow
    private static final Stroke dataStroke =
        new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f,
                new float[] { 2, 5 }, 2.0f);

    /**
     * Constructor
     */
    public MultiDirectLink(PinView origin, PinView target) {
        super(origin, target);
    }

    public boolean isControlFlowLink() {
        return controlFlowLink;
    }

    public boolean isDataFlowLink() {
        return dataFlowLink;
    }

    public void setControlFlowLink(boolean controlFlow) {
        controlFlowLink = controlFlow;
        invalidate();
    }

    public void setDataFlowLink(boolean dataFlow) {
        dataFlowLink = dataFlow;
        invalidate();
    }

    /**
     * Calculates bounds
     */
    protected void invalidateLinkLayout() {
        pc1 = pc2 = null;
        Point p1 = getOriginPin().getConnectionPoint();
        Point p2 = getTargetPin().getConnectionPoint();
        // Bounds span both points plus a zoom(5) margin on each side. Points (10,20) and (50,40)
        // with a margin of 5 give x 5, y 15, width 50 and height 30.
        setBounds(new Rectangle(Math.min(p1.x, p2.x) - ZoomingUtilities.zoom(5,
                    zoomFactor),
            Math.min(p1.y, p2.y) - ZoomingUtilities.zoom(5, zoomFactor),
            Math.abs(p1.x - p2.x) + ZoomingUtilities.zoom(10, zoomFactor),
            Math.abs(p1.y - p2.y) + ZoomingUtilities.zoom(10, zoomFactor)));
    }

    /**
     * Calculates bounds and line attachment points
     */
    public void layout(Graphics2D g) {
        Point p1 = getOriginPin().getConnectionPoint();
        Point p2 = getTargetPin().getConnectionPoint();
        // The midpoint of the plain connection points is passed to each pin's getConnectionPoint
        // to choose the attachment points.
        Point pc = new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        pc1 = getOriginPin().getConnectionPoint(pc);
        pc2 = getTargetPin().getConnectionPoint(pc);
        setBounds(new Rectangle(Math.min(pc1.x, pc2.x) -
                ZoomingUtilities.zoom(5, zoomFactor),
            Math.min(pc1.y, pc2.y) - ZoomingUtilities.zoom(5, zoomFactor),
            Math.abs(pc1.x - pc2.x) + ZoomingUtilities.zoom(10, zoomFactor),
            Math.abs(pc1.y - pc2.y) + ZoomingUtilities.zoom(10, zoomFactor)));
    }

    /**
     * Paints line connecting two pins.  When the link is both a control and a data flow link,
     * also draws a dotted curve between the two attachment points
     */
    public void paint(Graphics2D g) {
        if ((pc1 == null) || (pc2 == null)) {
            Point p1 = getOriginPin().getConnectionPoint();
            Point p2 = getTargetPin().getConnectionPoint();
            g.setColor(Color.gray);
            LinkPaintUtilities.drawDraftLink(g, p1, p2);
        } else {
            g.setColor(color);
            // A data-only link draws its main line with the dotted stroke.
            if (controlFlowLink) {
                g.setStroke(ZoomingUtilities.zoom(stroke, zoomFactor));
            } else {
                g.setStroke(ZoomingUtilities.zoom(dataStroke, zoomFactor));
            }
            // Attachment points closer than zoom(4) get a circle at pc1 instead of a line.
            if (distance(pc1, pc2) < ZoomingUtilities.zoom(4, zoomFactor)) {
                LinkPaintUtilities.drawCircle(g, pc1, zoomFactor);
            } else {
                LinkPaintUtilities.drawLink(g, pc1, pc2, startConnector,
                    endConnector, zoomFactor);
                if (controlFlowLink && dataFlowLink) {
                    // The curve bends through a point set off from the midpoint along the line's
                    // normal by 5 to 12 pixels, a tenth of the length. For pc1 (0,0) and pc2
                    // (100,0) the length is 100, the offset is 10 and the bend point is (50,10).
                    double oldLength = pc2.distance(pc1);
                    int offset = Math.max(5,
                            Math.min(12, (int) oldLength / 10));
                    int centerX = (int) ((pc1.x + pc2.x) / 2 -
                            (offset / oldLength) * (pc2.y - pc1.y));
                    int centerY = (int) ((pc1.y + pc2.y) / 2 +
                            (offset / oldLength) * (pc2.x - pc1.x));
                    int[] x = { pc1.x, centerX, pc2.x };
                    int[] y = { pc1.y, centerY, pc2.y };
                    // Antialiasing is on only while the curve is drawn and is set off afterwards.
                    // The link stroke is saved and put back around the dotted stroke.
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                    Stroke oldStroke = g.getStroke();
                    g.setStroke(ZoomingUtilities.zoom(dataStroke, zoomFactor));
                    g.drawPolyline(x, y, x.length);
                    g.setStroke(oldStroke);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            }
        }
    }

    /**
     * Returns distance between two points.
     */
    protected static final int distance(Point p1, Point p2) {
        // Gives the Euclidean distance truncated to int, so (0,0) to (3,5) gives 5.
        int dx = p1.x - p2.x;
        int dy = p1.y - p2.y;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Calculates the nearest pin
     */
    public PinView getNearestPinAt(Point pt) {
        // Reads pc1 and pc2 directly, so layout must have run. The origin is returned only while
        // twice its squared distance is at most the target's, so a point midway goes to the
        // target.
        Point p1 = pc1;
        Point p2 = pc2;
        int d1 = (p1.x - pt.x) * (p1.x - pt.x) + (p1.y - pt.y) * (p1.y - pt.y);
        int d2 = (p2.x - pt.x) * (p2.x - pt.x) + (p2.y - pt.y) * (p2.y - pt.y);
        return ((2 * d1 > d2) ? getTargetPin() : getOriginPin());
    }

    /**
     * Checks for point in the link
     */
    public boolean contains(Point pc) {
        // A point must lie inside the endpoints' box widened by the tolerance, and within sqrt(2)
        // times the tolerance of its projection onto the line through pc1 and pc2. With tolerance
        // 3, pc1 (0,0), pc2 (10,0) and pc (5,2), u is 0.5 and the projection is (5,0). The squared
        // distance of 4 is under 18, so the point hits.
        int tolerance = ZoomingUtilities.zoom(3, zoomFactor);
        if ((pc1 == null) || (pc2 == null)) {
            return false;
        } else if ((pc1 != null) && (pc2 != null) &&
                (pc.x >= (Math.min(pc1.x, pc2.x) - tolerance)) &&
                (pc.x <= (Math.max(pc1.x, pc2.x) + tolerance)) &&
                (pc.y >= (Math.min(pc1.y, pc2.y) - tolerance)) &&
                (pc.y <= (Math.max(pc1.y, pc2.y) + tolerance))) {
            double u = (pc.x - pc1.x) * (pc2.x - pc1.x) +
                (pc.y - pc1.y) * (pc2.y - pc1.y);
            u = u /
                ((pc2.x - pc1.x) * (pc2.x - pc1.x) +
                    (pc2.y - pc1.y) * (pc2.y - pc1.y));
            double xx = pc1.x + u * (pc2.x - pc1.x);
            double yy = pc1.y + u * (pc2.y - pc1.y);
            if (((xx - pc.x) * (xx - pc.x) + (yy - pc.y) * (yy - pc.y)) < 2 *
                    tolerance * tolerance) {
                return true;
            }
        }
        return false;
    }

    public Point getOriginPoint() {
        return (pc1 != null) ? pc1 : getOriginPin().getConnectionPoint();
    }

    public Point getTargetPoint() {
        return (pc2 != null) ? pc2 : getTargetPin().getConnectionPoint();
    }

    public Point getCenterPoint() {
        if ((pc1 != null) && (pc2 != null)) {
            return new Point((pc1.x + pc2.x) / 2, (pc1.y + pc2.y) / 2);
        } else {
            return null;
        }
    }
}
