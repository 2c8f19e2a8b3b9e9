/*
 * Node view made of a bold text body, with stacked output pin views below it and one input pin
 * view laid over the body. addOutputPin and setInputPin create the pins and register each view in
 * the graph's pin registry, and getPortBounds maps a model pin back to its view's bounds. layout
 * builds every rectangle around the node's current center, setPosition shifts them all by one
 * delta, and paint draws a rounded frame, the body text and then the pins on top. Both layout and
 * setPosition read the input pin, so setInputPin must run before them.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.looks.SimpleRectangularPin;
import lt.monarch.graph.view.utils.TextBlock;

public class OwnNodeView extends NodeViewBase implements NodeLooks,
        PortViewInfo {

    public static final Font nodeFont = new Font(DEFAULT_FONT_NAME, Font.BOLD,
            AbstractDirectedNode.getNodeTextFontSize());
    public static final Font pinFont = new Font(DEFAULT_FONT_NAME, Font.PLAIN,
            AbstractDirectedNode.getPinTextFontSize());
    private static final Insets defaultInsets = new Insets(2, 6, 0, 6);
    /**
     * A zero margin makes the input pin bounds equal the body bounds and the vertical extension
     * equal the body height.
     */
    private static final int Y_MARGIN = 0;

    private final GraphView graphView;
    private Rectangle bodyBounds = new Rectangle();
    private SimpleRectangularPin inputPin = null;
    /**
     * Only addOutputPin fills this list, so every element is an OwnPinView. Its order is the
     * top-to-bottom stacking order in layout and the order of getPins.
     */
    private final ArrayList outputPins;
    /**
     * Outline colour of the node frame, also read by each OwnPinView for its own outline.
     */
    private Color lineColor = Color.green;
    private Stroke lineStroke;

    /**
     * Constructor
     */
    public OwnNodeView(GraphView graphView, Object node) {
        super(node);
        // The inherited body is assumed to be a TextBlock; the cast throws otherwise.
        TextBlock textBlock = (TextBlock) body;
        textBlock.setFont(nodeFont);
        textBlock.setInsets(defaultInsets);
        this.graphView = graphView;
        outputPins = new ArrayList();
    }

    public Rectangle getPortBounds(Object port) {
        // Model pins are matched by identity, with the input pin checked first. Null comes back
        // when no view belongs to the port.
        if ((inputPin != null) && (inputPin.getModelPin() == port)) {
            return inputPin.getBounds();
        }
        for (int i = 0; i < outputPins.size(); i++) {
            OwnPinView pinView = (OwnPinView) outputPins.get(i);
            if (pinView.getModelPin() == port) {
                return pinView.getBounds();
            }
        }
        // NOTE: should we return exception instead?
        return null;
    }

    /**
     * Adds a output pin
     */
    public void addOutputPin(Object pin, String label) {
        OwnPinView pinView = new OwnPinView(this, pin);
        pinView.setLabel(label);
        addSubView(pinView);
        outputPins.add(pinView);
        graphView.pinRegistry.setViewFor(pin, pinView);
    }

    /**
     * Sets the input pin
     */
    public void setInputPin(Object pin, String label) {
        // A previous input pin view is disposed before the new one replaces it.
        if (inputPin != null) {
            inputPin.dispose();
        }
        SimpleRectangularPin pinView = new SimpleRectangularPin(this, pin);
        addSubView(pinView);
        graphView.pinRegistry.setViewFor(pin, pinView);
        inputPin = pinView;
    }

    /**
     * Returns all pins
     */
    public PinView[] getPins() {
        // Output pins fill the array in insertion order, and the input pin, when set, takes the
        // last slot.
        int size = outputPins.size() + ((inputPin == null) ? 0 : 1);
        PinView[] pins = new PinView[size];
        for (int i = 0; i < outputPins.size(); i++) {
            pins[i] = (PinView) outputPins.get(i);
        }
        if (inputPin != null) {
            pins[outputPins.size()] = inputPin;
        }
        return pins;
    }

    /**
     * @see NodeViewBase#getPosition
     */
    public Point getPosition() {
        Rectangle bounds = getBounds();
        // The position is the center of the bounds with integer halving, so bounds (10,20,101,50)
        // give (60,45).
        return new Point(bounds.x + (bounds.width / 2),
                bounds.y + (bounds.height / 2));
    }

    /**
     * @see NodeViewBase#setPosition
     */
    public void setPosition(Point newPos) {
        super.setPosition(newPos);
        Point oldPos = getPosition();
        int dx = newPos.x - oldPos.x;
        int dy = newPos.y - oldPos.y;
        for (int i = 0; i < outputPins.size(); i++) {
            OwnPinView p = (OwnPinView) outputPins.get(i);
            Rectangle r = p.getBounds();
            r.translate(dx, dy);
            p.setBounds(r);
        }
        Rectangle inputPinBounds = inputPin.getBounds();
        inputPinBounds.translate(dx, dy);
        inputPin.setBounds(inputPinBounds);
        bodyBounds.translate(dx, dy);
        body.setBounds(bodyBounds);
        Rectangle bounds = getBounds();
        bounds.translate(dx, dy);
        setBounds(bounds);
        fireViewChanged();
    }

    /**
     * @see NodeViewBase#layout
     */
    public void layout(Graphics2D g) {
        // Adjacent pins share a one-pixel border row, so every pin after the first adds one less
        // than its height. Two pins 20 high give totalPinY 39 at offsets 0 and 19. With center
        // (100,100), widest pin 60 and body 80 by 24, the width is 80, x is 60 and the pins start
        // at 81. The body then sits at y 57, and the node bounds start at 57 with height 39 + 48 =
        // 87, which leaves a band of body height below the pins.
        int totalPinY = 0, maxPinX = 0;

        for (int i = 0; i < outputPins.size(); i++) {
            OwnPinView p = (OwnPinView) outputPins.get(i);
            p.layout(g);
            Dimension minSize = p.getMinimumSize(g);
            if (i != 0) {
                minSize.height--;
            }
            totalPinY += minSize.height;
            maxPinX = Math.max(maxPinX, p.getMinimumSize(g).width);
        }

        Dimension prefBodySize = body.getPreferredSize(g);

        int finalWidth = Math.max(maxPinX, prefBodySize.width);
        Point center = getPosition();
        int finalX = center.x - (finalWidth / 2);
        int pinTop = center.y - (totalPinY / 2);

        int y = 0;
        for (int i = 0; i < outputPins.size(); i++) {
            OwnPinView pin = (OwnPinView) outputPins.get(i);
            int h = pin.getMinimumSize(g).height;
            Rectangle r = new Rectangle(finalX, pinTop + y, finalWidth, h);
            pin.setBounds(r);
            y += h - 1;
        }
        bodyBounds = new Rectangle(finalX, pinTop - prefBodySize.height,
                finalWidth, prefBodySize.height);
        body.setBounds(bodyBounds);

        Rectangle inputPinBounds = new Rectangle(bodyBounds);

        inputPinBounds.y -= Y_MARGIN;
        inputPinBounds.height += Y_MARGIN;

        inputPin.setBounds(inputPinBounds);

        int ext = bodyBounds.height + Y_MARGIN;

        setBounds(new Rectangle(finalX, pinTop - ext, finalWidth,
                totalPinY + (ext + ext)));

        invalidate();
    }

    /**
     * @see NodeViewBase#paint
     */
    public void paint(Graphics2D g) {
        // Antialiasing is on only for the rounded frame; the body text and pins are drawn with it
        // off. The frame is filled and outlined one pixel inside the bounds with a corner arc of
        // 10.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle bounds = getBoundsInternal();
        g.setColor(background);
        g.fillRoundRect(bounds.x, bounds.y, bounds.width - 1,
                bounds.height - 1, 10, 10);

        g.setColor(lineColor);
        g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1,
                bounds.height - 1, 10, 10);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        ((TextBlock) body).setColor(getForeground());
        body.paint(g);
        paintSubViews(g);
    }

    /**
     * @see NodeLooks#getLineColor()
     */
    public Color getLineColor() {
        return lineColor;
    }

    /**
     * @see NodeLooks#setLineColor(java.awt.Color)
     */
    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * @see NodeLooks#getLineStroke()
     */
    public Stroke getLineStroke() {
        return lineStroke;
    }

    /**
     * @see NodeLooks#setLineStroke(java.awt.Stroke)
     */
    public void setLineStroke(Stroke lineStroke) {
        this.lineStroke = lineStroke;
    }
}
