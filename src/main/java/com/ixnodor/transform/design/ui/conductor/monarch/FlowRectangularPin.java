/*
 * Pin shown as a labelled box on a rectangular node: a gradient fill built from the background
 * colour, a one-pixel gray frame, and the label text on top.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import com.ixnodor.transform.swing.GradientUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;

import lt.monarch.graph.view.looks.RectangularNode;
import lt.monarch.graph.view.looks.RectangularPin;
import lt.monarch.graph.view.utils.TextBlock;

public class FlowRectangularPin extends RectangularPin {
    private static final Font defaultFont =
        new Font(NodeLooks.DEFAULT_FONT_NAME, Font.PLAIN, AbstractDirectedNode.getPinTextFontSize());
    /**
     * Two pixels above and below the label, six on each side.
     */
    private static final Insets defaultInsets = new Insets(2, 6, 2, 6);
    private static final Stroke stroke =
        new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[] { 2, 1 }, 1);
    private static final Stroke simpleStroke =
        new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f);
    static final Color intraPinLineColor = new Color(128, 128, 128);

    public FlowRectangularPin(RectangularNode node, Object pin) {
        super(node, pin);
    }

    public void setLabel(String label) {
        TextBlock body = new TextBlock(label);
        body.setFont(defaultFont);
        body.setInsets(defaultInsets);
        body.setHorizontalAlignment(1);
        body.setVerticalAlignment(1);
        body.setMargin(10);
        setBody(body);
    }

    public void paint(Graphics2D g) {
        Rectangle bounds = getBoundsInternal();

        g.setColor(background);
        g.setPaint(GradientUtils.getGradientPaint(background));
        g.fillRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

        // The previous stroke is restored before the label is painted, so the body is drawn with
        // whatever stroke the caller had set.
        Stroke oldStroke = g.getStroke();
        g.setStroke(simpleStroke);
        g.setColor(intraPinLineColor);
        g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        g.setStroke(oldStroke);
        body.paint(g);
    }
}
