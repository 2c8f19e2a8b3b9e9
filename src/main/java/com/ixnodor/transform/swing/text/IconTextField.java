/*
 * Reserves a left margin of icon width plus gap, so the typed text starts to the right of the
 * icon. The icon itself is drawn at x 0 after normal painting. Changing either the icon or the gap
 * recomputes that margin.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTextField;

/**
 * A simple extension to JTextField which lets you add an Icon at the left of the
 * field
 */
public class IconTextField extends JTextField {
    private Icon icon = null;

    private int iconTextGap;

    private int offset;

    public IconTextField() {
        super();
    }

    public IconTextField(int cols) {
        super(cols);
    }

    public int getIconTextGap() {
        return iconTextGap;
    }

    public void setIconTextGap(int iconTextGap) {
        int oldValue = this.iconTextGap;
        this.iconTextGap = iconTextGap;
        firePropertyChange("iconTextGap", oldValue, iconTextGap);
        if (iconTextGap != oldValue) {
            revalidate();
            repaint();
        }
        // The offset is recomputed even when the gap has not changed, so the margin always matches
        // the current icon.
        calculateoffset();
    }

    void calculateoffset() {
        offset = 0;
        if (icon != null) {
            offset += icon.getIconWidth();
            offset += iconTextGap;
        }
        // Replaces the whole margin, so top, bottom and right margins set elsewhere are reset to
        // 0.
        setMargin(new Insets(0, offset, 0, 0));
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        calculateoffset();
    }

    public Icon getIcon() {
        return icon;
    }

    public void paint(Graphics g) {
        super.paint(g);
        Dimension size = getSize();
        // paint the icon...
        if (icon != null) {
            // Centres the icon vertically. The max keeps it at the top edge when the icon is
            // taller than the field.
            int yLoc = Math.max(0, (size.height - icon.getIconHeight()) / 2);
            icon.paintIcon(this, g, 0, yLoc);
        }
    }

    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        if (icon != null) {
            // The field grows to the icon's height when the icon is taller than the text.
            preferredSize.height = Math.max(icon.getIconHeight(),
                    preferredSize.height);
        }
        return preferredSize;
    }
}
