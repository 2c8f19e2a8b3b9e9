/*
 * Output pin view that shows a text label in a light green box, outlined with the owning node's
 * line colour, and passes its sizes and bounds to that label. The label body must be set through
 * setLabel or setBody before getMinimumSize, setBounds or paint run, since each of them reads it
 * without a null check.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.view.looks.SimpleRectangularPin;
import lt.monarch.graph.view.utils.BodyBlock;
import lt.monarch.graph.view.utils.TextBlock;

public class OwnPinView extends SimpleRectangularPin {

    private static final Insets defaultInsets = new Insets(2, 6, 0, 6);
    private static final Color defaultBackground = new Color(157, 247, 157);
    private static final Color defaultForeground = Color.black;

    protected BodyBlock body;
    Color lineColor = defaultForeground;
    Color pinColor = defaultBackground;

    /**
     * Constructor
     */
    public OwnPinView(OwnNodeView node, Object pin) {
        super(node, pin);
        lineColor = node.getForeground();
    }

    /**
     * Sets the body of this pin.
     */
    public void setLabel(String label) {
        // Each call builds a fresh label in the pin font and replaces, and disposes, the previous
        // body through setBody.
        TextBlock newBody = new TextBlock(label);
        newBody.setFont(OwnNodeView.pinFont);
        newBody.setInsets(defaultInsets);
        newBody.setHorizontalAlignment(1);
        newBody.setVerticalAlignment(1);
        newBody.setMargin(10);
        setBody(newBody);
    }

    public void setBody(BodyBlock newBody) {
        // Null is accepted and just releases the current body, which is how dispose uses it.
        if (body != null) {
            body.dispose();
        }
        body = newBody;
        if (body != null) {
            body.setParent(this);
        }
    }

    public Dimension getMinimumSize(Graphics2D g) {
        // Four pixels are added to the label's preferred height; the width is kept.
        Dimension bodyPreferredSize = body.getPreferredSize(g);
        final Dimension preferredSize = new Dimension(
                (int) bodyPreferredSize.getWidth(),
                (int) bodyPreferredSize.getHeight() + 4);
        return preferredSize;
    }

    /**
     * @see com.ixnodor.transform.design.ui.conductor.monarch.RectangularPinView#setBounds(Rectangle)
     */
    public void setBounds(Rectangle r) {
        // The label gets the same rectangle as the pin, so it lines up with the box that paint
        // draws.
        body.setBounds(r);
        super.setBounds(r);
    }

    /**
     * @see com.ixnodor.transform.design.ui.conductor.monarch.RectangularPinView#contains(Point)
     */
    public boolean contains(Point pt) {
        return getBoundsInternal().contains(pt);
    }

    public int getConnectionAngle(Point from) {
        Point to = getConnectionPoint();
        // Returns 180 when the pin's connection point lies right of the given point, and 0
        // otherwise, including when they share an x.
        int dx = to.x - from.x;
        return dx > 0 ? 180 : 0;
    }

    /**
     * @see com.ixnodor.transform.design.ui.conductor.monarch.RectangularPinView#paint(Graphics2D)
     */
    public void paint(Graphics2D g) {
        Rectangle bounds = getBoundsInternal();
        g.setColor(pinColor);
        g.fillRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        // Casting getNode assumes the owner is an OwnNodeView, as the constructor requires.
        g.setColor(((OwnNodeView) getNode()).getLineColor());
        g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        body.paint(g);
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
}
