/*
 * A node view drawn as a diamond with a centered text label and three pins: the input at the top
 * vertex and the left and right pins at the side vertices. The constructor creates pins with null
 * models, and the setXxxPin methods replace them and register the new views in graphView's
 * pinRegistry. layout sizes the diamond from the label, centers it on the current position, puts
 * the pin connection points on the vertices and adds the pin bounds to the view bounds.
 * setPosition shifts all of these, and contains tests against the true diamond shape rather than
 * its box.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.utils.TextBlock;

public class FlowDiamondNode extends NodeViewBase implements NodeLooks, PortViewInfo {
    Color          lineColor = Color.black;
    private Stroke lineStroke;
    protected final GraphView graphView;
    private Rectangle         bodyBounds = new Rectangle();
    protected FlowDiamondPin inputPin;
    protected FlowDiamondPin leftPin;
    protected FlowDiamondPin rightPin;

    /**
     * Uses the same default plain font as AbstractDirectedNode.
     */
    Font font = AbstractDirectedNode.defaultPlainFont;

    public FlowDiamondNode(GraphView graphView, Object node, String label) {
        super(node);
        this.graphView = graphView;
        // Placeholder pins with no model pin until the set methods install real ones.
        inputPin = new FlowDiamondPin(this, null);
        leftPin = new FlowDiamondPin(this, null);
        rightPin = new FlowDiamondPin(this, null);
        addSubView(inputPin);
        addSubView(leftPin);
        addSubView(rightPin);
        setLabel(label);
    }

    public TextBlock setLabel(String label) {
        label = AbstractDirectedNode.processLabel(label);
        TextBlock textBlock = new TextBlock(label);
        textBlock.setFont(font);
        textBlock.setHorizontalAlignment(1);
        textBlock.setVerticalAlignment(1);
        // A margin of 20 keeps the text clear of the slanted edges.
        textBlock.setMargin(20);
        textBlock.setColor(getForeground());
        setBody(textBlock);
        return textBlock;
    }

    public PinView[] getPins() {
        return new PinView[] { inputPin, leftPin, rightPin };
    }

    /**
     * Replaces the input pin for this node.
     *
     * @param pin Pin model
     * @param label Pin label
     */
    public void setInputPin(Object pin, String label) {
        // The old view is disposed before the replacement is created. The new view is added as a
        // subview and registered, so lookups by model pin find it.
        inputPin.dispose();
        inputPin = new FlowDiamondPin(this, pin);
        inputPin.setLabel(label);
        addSubView(inputPin);
        graphView.pinRegistry.setViewFor(pin, inputPin);
    }

    public void setLeftPin(Object pin, String label) {
        leftPin.dispose();
        leftPin = new FlowDiamondPin(this, pin);
        leftPin.setLabel(label);
        addSubView(leftPin);
        graphView.pinRegistry.setViewFor(pin, leftPin);
    }

    public void setRightPin(Object pin, String label) {
        rightPin.dispose();
        rightPin = new FlowDiamondPin(this, pin);
        rightPin.setLabel(label);
        addSubView(rightPin);
        graphView.pinRegistry.setViewFor(pin, rightPin);
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (body instanceof TextBlock) {
            TextBlock textBlock = (TextBlock) body;
            textBlock.setColor(getForeground());
        }
    }

    public Point getPosition() {
        return new Point(bodyBounds.x + bodyBounds.width / 2, bodyBounds.y + bodyBounds.height / 2);
    }

    public void setPosition(Point newPos) {
        super.setPosition(newPos);
        // The delta runs from the current diamond center to newPos and is applied to the body,
        // each pin's connection point and the outer bounds.
        Point oldPos = getPosition();
        int dx = newPos.x - oldPos.x;
        int dy = newPos.y - oldPos.y;
        bodyBounds.translate(dx, dy);
        body.setBounds(bodyBounds);

        Point p = inputPin.getConnectionPoint();
        p.translate(dx, dy);
        inputPin.setConnectionPoint(p);

        p = leftPin.getConnectionPoint();
        p.translate(dx, dy);
        leftPin.setConnectionPoint(p);

        p = rightPin.getConnectionPoint();
        p.translate(dx, dy);
        rightPin.setConnectionPoint(p);

        Rectangle bounds = getBounds();
        bounds.translate(dx, dy);
        setBounds(bounds);

        fireViewChanged();
    }

    /**
     * Tests whether it is in the node.
     */
    public boolean contains(Point pt) {
        if (!super.contains(pt)) {
            return false; // bounding box test fails
        }
        // x and y are the point's distances from the diamond center.
        int x = Math.abs(pt.x - bodyBounds.x - bodyBounds.width / 2);
        int y = Math.abs(pt.y - bodyBounds.y - bodyBounds.height / 2);
        // Tests x/(w/2) + y/(h/2) < 1, rearranged. For example, with w=100 and h=60, an offset of
        // (20,10) gives 0.4 < 0.667, so the point is inside; an offset of (40,20) gives 0.8 <
        // 0.333, so it is outside.
        if (((double) x / (double) (bodyBounds.width / 2)) < (1.0 - (double) y / (double) (bodyBounds.height / 2))) {
            return true; // yes, it is in the node
        }
        return false;
    }

    public void layout(Graphics2D g) {
        Point center = getPosition();

        Dimension dim = body.getPreferredSize(g);
        // The diamond is 8/5 of the label width, and its height is at least 2/5 of that width. For
        // example, a 100x20 label gives minW=160 and minH=max(64,32)=64.
        int minW = dim.width * 8 / 5;
        int minH = Math.max(minW * 2 / 5, dim.height * 8 / 5);

        bodyBounds = new Rectangle(center.x - minW / 2, center.y - minH / 2, minW, minH);
        Rectangle bounds = new Rectangle(bodyBounds);

        // Update pin positions
        inputPin.layout(g);
        // The input pin sits on the top vertex, the left and right pins on the side vertices.
        inputPin.setConnectionPoint(new Point(center.x, center.y - bodyBounds.height / 2));
        bounds.add(inputPin.getBounds());

        leftPin.layout(g);
        leftPin.setConnectionPoint(new Point(center.x - bodyBounds.width / 2, center.y));
        bounds.add(leftPin.getBounds());

        rightPin.layout(g);
        rightPin.setConnectionPoint(new Point(center.x + bodyBounds.width / 2, center.y));
        bounds.add(rightPin.getBounds());

        // Update body bounds
        body.setBounds(bodyBounds);

        // Adds 2 px on each side around the diamond and pins together.
        bounds.grow(2, 2);
        setBounds(bounds);

        invalidate();
    }

    public void paint(Graphics2D g) {
        // Subviews are painted first, so the filled diamond is drawn over them.
        paintSubViews(g);

        int xx[], yy[];
        // The vertices run left, top, right, bottom, at the midpoints of the body rectangle's
        // edges.
        xx = new int[] { bodyBounds.x, bodyBounds.x + bodyBounds.width / 2, bodyBounds.x + bodyBounds.width,
                bodyBounds.x + bodyBounds.width / 2 };
        yy = new int[] { bodyBounds.y + bodyBounds.height / 2, bodyBounds.y, bodyBounds.y + bodyBounds.height / 2,
                bodyBounds.y + bodyBounds.height };

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(background);
        g.fillPolygon(xx, yy, 4);

        g.setColor(lineColor);
        g.drawPolygon(xx, yy, 4);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // The label is drawn last, in the foreground color, on top of the fill.
        g.setColor(foreground);
        body.paint(g);
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public Stroke getLineStroke() {
        return lineStroke;
    }

    public void setLineStroke(Stroke lineStroke) {
        // Line stroke is not set
    }

    /**
     * Model pins are compared by identity. The input pin maps to the whole node's bounds, each
     * side pin to its own pin bounds, and any other port to null.
     */
    public Rectangle getPortBounds(Object port) {
        if (port == inputPin.getModelPin()) {
            return getBounds();
        }
        else if (port == leftPin.getModelPin()) {
            return leftPin.getBounds();
        }
        else if (port == rightPin.getModelPin()) {
            return rightPin.getBounds();
        }
        else {
            return null;
        }
    }

}
