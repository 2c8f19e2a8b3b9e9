/*
 * Icon wrapper that one renderer can reuse across rows: icon and depth are mutable fields set per
 * row, and both painting and size follow them.
 */
package com.ixnodor.transform.design.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Paints an icon moved right by its depth, so that list items show their nesting. The icon and
 * depth are set before each paint.
 */
class IndentIcon implements Icon {
    static final int INDENT_WIDTH = 10;

    Icon icon;
    int depth;

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (icon != null) {
            icon.paintIcon(c, g, x + depth * INDENT_WIDTH, y);
        }
    }

    public int getIconWidth() {
        // The width counts the indent, so depth 2 with a 16-pixel icon reports 36 pixels; a null
        // icon still reserves the indent.
        return depth * INDENT_WIDTH + (icon != null ? icon.getIconWidth() : 0);
    }

    public int getIconHeight() {
        return icon != null ? icon.getIconHeight() : 0;
    }
}
