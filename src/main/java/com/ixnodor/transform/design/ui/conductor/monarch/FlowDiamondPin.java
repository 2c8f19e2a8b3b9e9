/*
 * Pin view drawn as a text label beside its connection point, with a square hit area of side
 * zoom(pinSize) centred on that point. setConnectionPoint derives the exit angle from where the
 * point lies relative to the node's position and moves the label box to match. layout measures the
 * label with the zoomed font and then reruns setConnectionPoint, so label placement and bounds are
 * only updated once layout has run. paint and contains read the label box that layout creates.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.utils.ZoomingUtilities;

public class FlowDiamondPin extends PinView {
    private static Font defaultFont =
        new Font(NodeLooks.DEFAULT_FONT_NAME, Font.PLAIN, AbstractDirectedNode.getPinTextFontSize());

    private final int pinSize = 8;
    protected Font font;
    private String label;
    private Point position;
    private int exitAngle;
    private Rectangle labelBounds;

    public FlowDiamondPin(NodeView node, Object pin) {
        super(node, pin);
        font = defaultFont;
        position = new Point();
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    public void setLabel(String text) {
        label = text;
    }

    public Point getConnectionPoint() {
        return new Point(position);
    }

    void setConnectionPoint(Point pPt) {
        // Keeps the given Point object itself, while getConnectionPoint hands out copies.
        position = pPt;
        Point nPt = getNode().getPosition();

        // Example with the node at (100,100): pin (104,60) has |dx| 4 < |dy| 40 and the node lies
        // below it, giving 90; pin (140,102) has |dx| 40 >= |dy| 2 and the node lies left of it,
        // giving 0.
        if (Math.abs(nPt.x - pPt.x) < Math.abs(nPt.y - pPt.y)) {
            exitAngle = nPt.y > pPt.y? 90 : -90;
        } else {
            exitAngle = nPt.x < pPt.x? 0 : 180;
        }

        // Before the first layout there is no label box yet, so only the angle is updated.
        if (labelBounds == null) {
            return;
        }

        labelBounds.x = pPt.x;
        labelBounds.y = pPt.y;

        // move the label box "up", taking the current angle into account
        switch (exitAngle) {
            case 0: // to the right
                // Example: pin (140,102) with a 30x12 label puts the box at (140,88), just above
                // the point.
                labelBounds.y -= 2 + labelBounds.height;

                break;

            case 180: // to the left
                labelBounds.x -= labelBounds.width;
                labelBounds.y -= 2 + labelBounds.height;

                break;

            case 90: // down
                labelBounds.x += (labelBounds.width / 2) - 2;
                labelBounds.y -= 2 + labelBounds.height;

                break;

            case 270: // up
                labelBounds.x += (labelBounds.width / 2) - 2;
                labelBounds.y += 2;

                break;
        }
        // Bounds are the hot square united with the label box, so the view covers both.
        Rectangle bounds = new Rectangle(position.x - (ZoomingUtilities.zoom(pinSize, zoomFactor) / 2), position.y - (ZoomingUtilities.zoom(pinSize, zoomFactor) / 2),
            ZoomingUtilities.zoom(pinSize, zoomFactor), ZoomingUtilities.zoom(pinSize, zoomFactor));
        bounds.add(labelBounds);
        setBounds(bounds);
        fireViewChanged();
    }

    public Rectangle getHotBounds() {
        Rectangle r = new Rectangle(position.x - (ZoomingUtilities.zoom(pinSize, zoomFactor) / 2), position.y - (ZoomingUtilities.zoom(pinSize, zoomFactor) / 2),
            ZoomingUtilities.zoom(pinSize, zoomFactor), ZoomingUtilities.zoom(pinSize, zoomFactor));


        return r;
    }

    public void layout(Graphics2D g) {
        // Measuring with the same zoomed font that paint uses keeps the box matching the drawn
        // text; a null label still gets a box of zero width and one line of height.
        g.setFont(ZoomingUtilities.zoom(font, zoomFactor));

        FontMetrics fm = g.getFontMetrics();
        int labelWidth = (label == null)? 0 : fm.stringWidth(label);
        int labelHeight = fm.getHeight();
        labelBounds = new Rectangle(0, 0, labelWidth, labelHeight);
        // The box is rebuilt at the origin and moved into place by setConnectionPoint.
        setConnectionPoint(position);
        invalidate();
    }

    public void paint(Graphics2D g) {
        if (label != null) {
            g.setColor(Color.black);
            g.setFont(ZoomingUtilities.zoom(font, zoomFactor));
            // drawString takes a baseline y, so the bottom of the box is used.
            g.drawString(label, labelBounds.x, labelBounds.y + labelBounds.height);
        }
    }

    public boolean contains(Point pt) {
        Rectangle r = new Rectangle(position.x - (ZoomingUtilities.zoom(pinSize, zoomFactor) / 2), position.y - (ZoomingUtilities.zoom(pinSize, zoomFactor) / 2),
            ZoomingUtilities.zoom(pinSize, zoomFactor), ZoomingUtilities.zoom(pinSize, zoomFactor));
        r.add(labelBounds);
        return r.contains(pt);
    }

    /**
     * Ignores from and returns the angle computed by the last setConnectionPoint.
     */
    public int getConnectionAngle(Point from) {
        return exitAngle;
    }
}
