/*
 * Wraps another border and draws a one-pixel line along the bottom row of the component over it.
 * It adds one pixel of bottom inset so that the content stays clear of the line.
 */
package com.ixnodor.transform.design.ui.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The border of the name field of a field being edited in the tree: the given border, with a
 * line under the text so the field reads as editable without a box around it.
 */
public class FieldBorder2 implements Border {
    private final Border border;

    public FieldBorder2(Border border) {
        this.border = border;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        border.paintBorder(c, g, x, y, width, height);
        // Uses controlShadow from the look and feel, or gray when the look and feel defines none.
        Color color = UIManager.getColor("controlShadow");
        g.setColor(color != null ? color : Color.GRAY);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    public Insets getBorderInsets(Component c) {
        Insets insets = border.getBorderInsets(c);
        return new Insets(insets.top, insets.left, insets.bottom + 1, insets.right);
    }

    public boolean isBorderOpaque() {
        // Reported as not opaque, whatever the wrapped border reports.
        return false;
    }
}
