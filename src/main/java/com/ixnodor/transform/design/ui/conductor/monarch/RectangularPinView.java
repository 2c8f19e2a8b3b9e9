/*
 * Pin view that labels itself with its model pin's text and fills its box with a gradient made
 * from its background colour. It outlines the box in its foreground colour with a solid one-pixel
 * stroke. The label is a TextBlock in the plain font that follows the pin's bounds and zoom. The
 * connection angle depends on which side of the node's center the connection point lies.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import com.ixnodor.transform.swing.GradientUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.looks.SimpleRectangularPin;
import lt.monarch.graph.view.utils.BodyBlock;
import lt.monarch.graph.view.utils.TextBlock;

public class RectangularPinView extends SimpleRectangularPin {

    /**
     * Package-visible fonts sized by DirectedRectangularNode. boldFont copies the plain font's
     * name and size and adds bold to its style.
     */
    final static Font plainFont = new Font(NodeLooks.DEFAULT_FONT_NAME,
            Font.PLAIN, DirectedRectangularNode.getRectangularNodeTextFontSize());
    final static Font boldFont = new Font(plainFont.getFontName(),
            plainFont.getStyle() | Font.BOLD,
            plainFont.getSize());
    private static final Font defaultFont = new Font(NodeLooks.DEFAULT_FONT_NAME,
            Font.PLAIN, DirectedRectangularNode.getRectangularNodeTextFontSize());
    private static final Insets defaultInsets = new Insets(2, 6, 2, 6);
    //Define stroke defining drawing attributes of text block lines
    private static final Stroke stroke = new BasicStroke(1.0f,
        BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f,
        new float[] { 2, 1 }, 1.0f);

    //Define simple stroke defining drawing attributes of text block lines
    private static final Stroke simpleStroke = new BasicStroke(1.0f,
        BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f);
    static final Color intraPinLineColor = new Color(128, 128, 128);
    public static final Color defaultBackground = new Color(247, 247, 157);
    public static final Color defaultForeground = Color.black;

    protected Color background = defaultBackground;
    protected Color foreground = defaultForeground;
    protected BodyBlock body;

    /**
     * Constructor
     */
    public RectangularPinView(NodeView node, Object pin) {
        super(node, pin);
        // The label comes from pin.toString(), so the model pin must not be null.
        setLabel(pin.toString());
    }

    /**
     * Sets the body of this pin.
     */
    public void setLabel(String label) {
        TextBlock body = new TextBlock(label);
        body.setFont(plainFont);
        body.setInsets(defaultInsets);
        body.setHorizontalAlignment(1);
        body.setVerticalAlignment(1);
        body.setMargin(10);
        setBody(body);
    }

    public void setBody(BodyBlock newBody) {
        // The old body is disposed before the swap. Null clears the label, as dispose does.
        if (body != null) {
            body.dispose();
        }
        body = newBody;
        if (body != null) {
            body.setParent(this);
        }
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }

    public void dispose() {
        setBody(null);
        super.dispose();
    }

    public void zoom(int factor) {
        super.zoom(factor);
        if (body != null) {
            body.zoom(factor);
        }
    }

    public Dimension getMinimumSize(Graphics2D g) {
        // The minimum size is exactly the label's preferred size, so a body must be set.
        return body.getPreferredSize(g);
    }

    public void setBounds(Rectangle r) {
        // The null check lets bounds be set after dispose has cleared the body.
        if (body != null) {
            body.setBounds(r);
        }
        super.setBounds(r);
    }

    public boolean contains(Point pt) {
        return getBoundsInternal().contains(pt);
    }

    public void paint(Graphics2D g) {
        Rectangle bounds = getBoundsInternal();
        g.setColor(background);
        // For the fill, the gradient paint replaces the plain colour set just before it.
        g.setPaint(GradientUtils.getGradientPaint(background));
        g.fillRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        // The caller's stroke is saved and restored around the outline.
        Stroke oldStroke = g.getStroke();
        g.setStroke(simpleStroke);
        g.setColor(getForeground());
        g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        g.setStroke(oldStroke);
        body.paint(g);
    }

    public int getConnectionAngle(Point pt) {
        // Returns 0 when the connection point lies right of the node's position and 180 otherwise.
        // A connection x of 150 against a node at x 100 gives 0.
        return (getConnectionPoint().x > getNode().getPosition().x) ? 0 : 180;
    }
}
