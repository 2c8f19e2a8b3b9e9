/*
 * Overlays a second icon on a first within a box as large as the larger of the two in each
 * dimension. A null delegate is skipped when painting and counts as zero size.
 */
package com.ixnodor.transform.swing.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class MergedIcon implements Icon {
    Icon delegate1;
    Icon delegate2;
    private int layOut;
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;
    public static final int BOTTOM_RIGHT = 4;
    public static final int CENTER = 0;

    public MergedIcon(Icon delegate1, Icon delegate2) {
        this(delegate1, delegate2, 1);
    }

    public MergedIcon(Icon delegate1, Icon delegate2, int layOut) {
        this.layOut = 1;
        this.delegate1 = delegate1;
        this.delegate2 = delegate2;
        this.layOut = layOut;
    }

    /**
     * delegate1 is painted first so that delegate2 ends up on top. With layout 4, a 16x16 first
     * icon and an 8x8 second one, the second is painted at x + 8, y + 8.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if(this.delegate1 != null) {
            this.delegate1.paintIcon(c, g, x, y);
        }

        if(this.delegate2 != null) {
            if(this.layOut == 1) {
                this.delegate2.paintIcon(c, g, x, y);
            }

            if(this.layOut == 4) {
                this.delegate2.paintIcon(c, g, x + this.getIconWidth() - this.delegate2.getIconWidth(), y + this.getIconHeight() - this.delegate2.getIconHeight());
            }
        }

    }

    public int getIconWidth() {
        return Math.max(this.delegate1 == null?0:this.delegate1.getIconWidth(), this.delegate2 == null?0:this.delegate2.getIconWidth());
    }

    public int getIconHeight() {
        return Math.max(this.delegate1 == null?0:this.delegate1.getIconHeight(), this.delegate2 == null?0:this.delegate2.getIconHeight());
    }
}
