/*
 * Stand-in for the labelled rectangular pin class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.looks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import lt.monarch.graph.view.utils.BodyBlock;
import lt.monarch.graph.view.utils.TextBlock;

/**
 * A labelled box on the edge of a rectangular node, one per model pin.
 */
public class RectangularPin extends SimpleRectangularPin {
    protected BodyBlock body;
    protected Color background = new Color(230, 230, 230);
    protected Color foreground = Color.black;

    public RectangularPin(RectangularNode node, Object pin) {
        super(node, pin);
    }

    public void setLabel(String label) {
        TextBlock text = new TextBlock(label);
        text.setHorizontalAlignment(1);
        text.setVerticalAlignment(1);
        text.setMargin(2);
        setBody(text);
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
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getBackground() {
        return background;
    }

    public Dimension getMinimumSize(Graphics2D g) {
        return body == null ? new Dimension(8, 8) : body.getPreferredSize(g);
    }

    public void setBounds(Rectangle r) {
        super.setBounds(r);
        if (body != null) {
            body.setBounds(r);
        }
    }

    public void zoom(int factor) {
        super.zoom(factor);
        if (body != null) {
            body.zoom(factor);
        }
    }

    public void paint(Graphics2D g) {
        Rectangle r = getBoundsInternal();
        g.setColor(background);
        g.fillRect(r.x, r.y, r.width - 1, r.height - 1);
        g.setColor(foreground);
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        if (body != null) {
            body.paint(g);
        }
    }

    public void dispose() {
        setBody(null);
        super.dispose();
    }
}
