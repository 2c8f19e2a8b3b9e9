/*
 * Stand-in for the link note view class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.view.looks.LinkViewBase;
import lt.monarch.graph.view.utils.ZoomingUtilities;

/**
 * A text attached to a link: it sits at the link's centre moved by an offset, and follows the
 * link when its ends move. Dragging it changes the offset.
 */
public class LinkNote extends ViewObject implements ViewObjectListener {
    protected final LinkView link;
    protected String text;
    protected Font font = new Font("Dialog", Font.PLAIN, 10);
    protected Color foreground = Color.black;
    private Point offset = new Point();

    public LinkNote(LinkView link, String text) {
        this.link = link;
        this.text = text;
        link.addViewListener(this);
    }

    public LinkView getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Point getOffsetPosition() {
        return new Point(offset);
    }

    public void setOffsetPosition(Point offset) {
        this.offset = new Point(offset);
        placeAtLink();
        fireViewChanged();
        invalidate();
    }

    /** The centre of the note. */
    public Point getPosition() {
        return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }

    /** The link's centre, or the middle between its pins before the link is laid out. */
    protected Point getAnchor() {
        Point c = (link instanceof LinkViewBase) ? ((LinkViewBase) link).getCenterPoint() : null;
        if (c == null) {
            Point p1 = link.getOriginPin().getConnectionPoint();
            Point p2 = link.getTargetPin().getConnectionPoint();
            c = new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        }
        return c;
    }

    private void placeAtLink() {
        Point c = getAnchor();
        bounds.setLocation(c.x + ZoomingUtilities.zoom(offset.x, zoomFactor) - bounds.width / 2,
                c.y + ZoomingUtilities.zoom(offset.y, zoomFactor) - bounds.height / 2);
    }

    protected Dimension getTextSize(Graphics2D g) {
        FontMetrics fm = g.getFontMetrics(ZoomingUtilities.zoom(font, zoomFactor));
        String[] lines = (text == null ? "" : text).split("\n", -1);
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, fm.stringWidth(lines[i]));
        }
        return new Dimension(w + 4, fm.getHeight() * lines.length + 2);
    }

    public void layout(Graphics2D g) {
        Dimension d = getTextSize(g);
        bounds.setSize(d);
        placeAtLink();
    }

    public void paint(Graphics2D g) {
        if (text == null) {
            return;
        }
        g.setFont(ZoomingUtilities.zoom(font, zoomFactor));
        g.setColor(foreground);
        FontMetrics fm = g.getFontMetrics();
        String[] lines = text.split("\n", -1);
        int y = bounds.y + 1 + fm.getAscent();
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], bounds.x + 2, y);
            y += fm.getHeight();
        }
    }

    /** Moves the note by dragging: the distance from the link centre becomes the new offset. */
    public void moveTo(Point centre) {
        Point c = getAnchor();
        int factor = zoomFactor == 0 ? 100 : zoomFactor;
        setOffsetPosition(new Point((centre.x - c.x) * 100 / factor, (centre.y - c.y) * 100 / factor));
    }

    public void viewChanged(ViewObject view) {
        placeAtLink();
        invalidate();
    }

    public void viewInvalidated(ViewObject view, Rectangle dirty) {
    }

    public void viewLayoutInvalidated(ViewObject view) {
    }

    public void viewDisposed(ViewObject view) {
        dispose();
    }

    public void dispose() {
        link.removeViewListener(this);
        super.dispose();
    }
}
