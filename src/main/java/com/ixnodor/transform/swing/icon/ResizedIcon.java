/*
 * Paints a delegate icon scaled uniformly to fit a requested size, and reports that size to layout
 * code.
 */
package com.ixnodor.transform.swing.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

public class ResizedIcon implements Icon {
    Icon delegate;
    private int width;
    private int height;

    /**
     * A non-positive width or height falls back to the delegate's own dimension.
     */
    public ResizedIcon(Icon delegate, int width, int height) {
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
        Graphics2D graphics2D = (Graphics2D)g;
        if(this.delegate != null) {
            double xScale = (double)this.width / (double)this.delegate.getIconWidth();
            double yScale = (double)this.height / (double)this.delegate.getIconHeight();
            // Taking the smaller factor keeps the aspect ratio. A 32x16 target over a 16x16 icon
            // gives scale 1, so the icon is left unscaled in the top-left of the box.
            double scale = Math.min(xScale, yScale);
            // Scale factors close to 1 are not worth the blur of resampling
            if(scale > 0.8D && scale < 1.2D) {
                scale = 1.0D;
            }

            AffineTransform savedTransform = graphics2D.getTransform();
            if(scale != 1.0D) {
                graphics2D.scale(scale, scale);
            }

            // The position is divided by the scale because the transform multiplies it back: with
            // scale 2, x = 10 is passed as 5 and lands at 10. The saved transform is restored
            // afterwards.
            this.delegate.paintIcon(c, g, (int)((double)x / scale), (int)((double)y / scale));
            graphics2D.setTransform(savedTransform);
        }

    }

    public int getIconWidth() {
        return this.width;
    }

    public int getIconHeight() {
        return this.height;
    }
}
