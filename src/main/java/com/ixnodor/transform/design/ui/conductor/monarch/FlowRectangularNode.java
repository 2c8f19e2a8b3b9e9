/*
 * Rectangular node with a gray drop shadow along its bottom and right edges. While layout runs,
 * setBounds enlarges the computed bounds by shadowWidth in both directions so the view reserves
 * room for the shadow; paint and contains subtract it again to get the box itself. Its pins are
 * FlowRectangularPins and its label is a TextBlock in the node's font.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.looks.RectangularNode;
import lt.monarch.graph.view.looks.RectangularPin;
import lt.monarch.graph.view.utils.TextBlock;

public class FlowRectangularNode extends RectangularNode {
    /**
     * True only inside layout, so only bounds set by the layout pass get the shadow added.
     */
    boolean inlayout;

    static final Font defaultPlainFont =
        new Font(NodeLooks.DEFAULT_FONT_NAME, Font.PLAIN, AbstractDirectedNode.getRectangularNodeTextFontSize());
    static final Font defaultBoldFont =
        new Font(defaultPlainFont.getFontName(), defaultPlainFont.getStyle() | Font.BOLD, defaultPlainFont.getSize());

    static final Color shadowColor = new Color(128, 128, 128);
    static final int shadowWidth = 3;
    static final int shadowStart = 4;

    /**
     * Bold by default; setLabel reads it, so a new font must be set before the label to take
     * effect.
     */
    Font font = defaultBoldFont;

    public FlowRectangularNode(GraphView graphView, Object node) {
        super(graphView, node);
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void layout(Graphics2D g) { // exclude the shadow from normal layouting process!
        inlayout = true;
        super.layout(g);
        inlayout = false;
    }

    public void paint(Graphics2D g) {
        Rectangle withShadowBounds = getBoundsInternal();
        // The box without the shadow strip; everything except the shadow is drawn inside it.
        Rectangle bounds = new Rectangle(withShadowBounds.x, withShadowBounds.y, (int) (withShadowBounds.getWidth() - shadowWidth),
                (int) (withShadowBounds.getHeight() - shadowWidth));


        g.setColor(background);
        g.fillRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

        // subviews
        body.paint(g);
        paintSubViews(g);

        // frame
        g.setColor(foreground);
        // The frame is drawn after the body and subviews so they cannot cover it.
        g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

        drawShadow(g, bounds);
    }

    public void drawShadow(Graphics2D g, Rectangle bounds) {
        g.setColor(shadowColor);
        // Example: box (0,0,100,40) gives a bottom strip at (4,40) sized 99x3 and a right strip at
        // (100,4) sized 3x39, so the shadow starts shadowStart pixels in from the box corners.
        g.fillRect(bounds.x + shadowStart, bounds.y + bounds.height, bounds.width - shadowStart + shadowWidth, shadowWidth);
        g.fillRect(bounds.x + bounds.width, bounds.y + shadowStart, shadowWidth, bounds.height - shadowStart + shadowWidth);
    }

    protected RectangularPin createPinFor(Object pin, String label) {
        RectangularPin pinView = new FlowRectangularPin(this, pin);
        pinView.setLabel(label);

        return pinView;
    }

    public boolean contains(Point pt) {
        if (!super.contains(pt)) {
            return false;
        }

        // Points on the shadow strip count as outside the node.
        Rectangle withShadowBounds = getBoundsInternal();
        Rectangle bounds = new Rectangle(withShadowBounds.x, withShadowBounds.y, (int) (withShadowBounds.getWidth() - shadowWidth),
                (int) (withShadowBounds.getHeight() - shadowWidth));

        return bounds.contains(pt);
    }

    public TextBlock setLabel(String text) {
        TextBlock body = new TextBlock(text);
        body.setFont(font);
        body.setMargin(10);
        body.setHorizontalAlignment(1);
        body.setVerticalAlignment(1);
        setBody(body);
        setBackground(Color.white);
        return body;
    }

    public void setBounds(Rectangle newBounds) {
        if (inlayout) {
            // Changes the caller's rectangle in place before passing it on.
            newBounds.reshape(newBounds.x, newBounds.y, (int) newBounds.getWidth() + shadowWidth, (int) newBounds.getHeight() + shadowWidth);
        }

        super.setBounds(newBounds);
    }
}
