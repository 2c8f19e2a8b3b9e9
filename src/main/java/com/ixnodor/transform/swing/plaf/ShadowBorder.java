/*
 * Swing border that outlines a component in its foreground colour with a configurable stroke and
 * adds a two-pixel drop shadow. The insets reserve one pixel on the top and left and three on the
 * right and bottom, matching the outline plus the shadow.
 */
package com.ixnodor.transform.swing.plaf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.Border;

public class ShadowBorder implements Border {
    static final int SHADOW_WIDTH  = 2;
    static final int SHADOW_HEIGHT = 2;

    Insets insets = new Insets(1, 1, SHADOW_HEIGHT + 1, SHADOW_WIDTH + 1);
    Stroke defaultStroke = new BasicStroke(1.0f);

    /**
     * A 2-on, 2-off dash pattern that callers can pass to the Stroke constructor for a dotted
     * outline.
     */
    public static final Stroke dottedStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] {2.0f, 2.0f}, 2.0f);

    public ShadowBorder()                 { }
    public ShadowBorder(Stroke stroke)    { this.stroke = stroke; }
    /**
     * Initialised in declaration order after defaultStroke, so the no-argument constructor gets
     * the solid one-pixel stroke; the Stroke constructor replaces it afterwards.
     */
    Stroke stroke = defaultStroke;

    public boolean isBorderOpaque() { return false; }

    // Draws the outline with the configured stroke, then a light gray shadow
    // along the right and bottom edges.
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D) g;
        Color color = g.getColor();
        Stroke oldStroke = g2d.getStroke();
        g2d.setColor(c.getForeground());
        g2d.setStroke(stroke);

        // Example: a 50x30 area gives w=47 and h=27, so the outline covers columns 0-47 and rows
        // 0-27, while the shadow fills columns 48-49 and rows 28-29, starting three pixels in from
        // the corner.
        int w = width  - SHADOW_WIDTH  - 1;
        int h = height - SHADOW_HEIGHT - 1;

        g2d.drawRect(x, y, w, h);

        g2d.setColor(Color.lightGray);
        g2d.fillRect(x + w + 1, y + SHADOW_WIDTH  + 1, SHADOW_WIDTH,  h);
        g2d.fillRect(x + SHADOW_WIDTH  + 1, y + h + 1, w, SHADOW_HEIGHT);

        // Restores the colour and stroke because the Graphics object is shared with later
        // painting.
        g2d.setColor(color);
        g2d.setStroke(oldStroke);
    }
    public Insets getBorderInsets(Component c) { return insets; }
}
