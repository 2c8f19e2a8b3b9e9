/*
 * Paints a delegate icon inside a box of fixed size, offsetting it according to the alignment
 * values; layout code sees the box size, not the delegate's.
 */
package com.ixnodor.transform.swing.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class FixedSizeIcon implements Icon {
    Icon delegate;
    private int width;
    private int height;
    private int halignment;
    private int valignment;

    public FixedSizeIcon(Icon delegate, int width, int height) {
        this(delegate, width, height, 0, 0);
    }

    public FixedSizeIcon(Icon delegate, int width, int height, int halignment, int valignment) {
        this.halignment = halignment;
        this.valignment = valignment;
        // A non-positive width or height falls back to the delegate's own size, so passing 0 keeps
        // that dimension unchanged.
        if(width <= 0) {
            width = delegate.getIconWidth();
        }

        if(height <= 0) {
            height = delegate.getIconHeight();
        }

        this.delegate = delegate;
        this.width = width;
        this.height = height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int xOffset = 0;
        int yOffset = 0;
        // Alignment codes match SwingConstants: 0 centres, 4 pushes right and 3 pushes to the
        // bottom, while other values such as LEFT or TOP leave the offset at 0. A delegate larger
        // than the box gets a negative offset: a box of 16 with a delegate of 20 gives -2.
        switch(this.halignment) {
        	case 0:
        	    xOffset = (this.getIconWidth() - this.delegate.getIconWidth()) / 2;
        	    break;
        	case 4:
        	    xOffset = this.getIconWidth() - this.delegate.getIconWidth();
        }

        switch(this.valignment) {
        	case 0:
        	    yOffset = (this.getIconHeight() - this.delegate.getIconHeight()) / 2;
        	    break;
        	case 3:
        	    yOffset = this.getIconHeight() - this.delegate.getIconHeight();
        }

        this.delegate.paintIcon(c, g, x + xOffset, y + yOffset);
    }

    public int getIconWidth() {
        return this.width;
    }

    public int getIconHeight() {
        return this.height;
    }
}
