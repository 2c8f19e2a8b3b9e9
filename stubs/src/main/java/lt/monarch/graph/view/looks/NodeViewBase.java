/*
 * Stand-in for the node view base class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.looks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.utils.BodyBlock;
import lt.monarch.graph.view.utils.TextBlock;

/**
 * A node view with a body block (at first a text block with the node's text), colours and a
 * position. By default it is a box around its body, centred on its position.
 */
public abstract class NodeViewBase extends NodeView {
    protected BodyBlock body;
    protected Color background = Color.white;
    protected Color foreground = Color.black;
    protected Point position = new Point();

    public NodeViewBase(Object node) {
        super(node);
        setBody(new TextBlock(String.valueOf(node)));
    }

    public void setBody(BodyBlock newBody) {
        if (body != null && body != newBody) {
            body.dispose();
        }
        body = newBody;
        if (body != null) {
            body.setParent(this);
            body.zoom(zoomFactor);
        }
        invalidateLayout();
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Point getPosition() {
        return new Point(position);
    }

    public void setPosition(Point position) {
        this.position = new Point(position);
    }

    public void zoom(int factor) {
        super.zoom(factor);
        if (body != null) {
            body.zoom(factor);
        }
    }

    /** Places the body, at its preferred size, centred on the position. */
    public void layout(Graphics2D g) {
        Dimension d = body.getPreferredSize(g);
        Point c = getPosition();
        Rectangle r = new Rectangle(c.x - d.width / 2, c.y - d.height / 2, d.width, d.height);
        body.setBounds(r);
        setBounds(r);
        invalidate();
    }

    public void paint(Graphics2D g) {
        Rectangle r = getBoundsInternal();
        g.setColor(background);
        g.fillRect(r.x, r.y, r.width - 1, r.height - 1);
        g.setColor(foreground);
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        body.paint(g);
        paintSubViews(g);
    }

    public void dispose() {
        PinView[] pins = getPins();
        for (int i = 0; i < pins.length; i++) {
            if (pins[i] != null) {
                pins[i].dispose();
            }
        }
        if (body != null) {
            body.dispose();
        }
        super.dispose();
    }
}
