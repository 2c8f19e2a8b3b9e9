/*
 * Stand-in for the free note view class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A free-standing note drawn on top of the graph; it can be moved by dragging.
 */
public abstract class Note extends ViewObject {
    private static final int DEFAULT_WIDTH = 120;
    private static final int DEFAULT_HEIGHT = 40;
    protected Color background = new Color(255, 255, 204);
    protected Color foreground = Color.black;

    public Note() {
        bounds = new Rectangle(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Point getPosition() {
        return new Point(bounds.x, bounds.y);
    }

    /** Moves the note so that its top left corner is at the given point. */
    public void setPosition(Point p) {
        bounds.setLocation(p);
        fireViewChanged();
        invalidate();
    }

    /** A note keeps the size it has. */
    public void layout(Graphics2D g) {
    }
}
