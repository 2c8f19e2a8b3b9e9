/*
 * Wraps an icon together with a description string and passes painting and sizing straight to the
 * delegate; a null delegate paints nothing and measures 0x0.
 */
package com.ixnodor.transform.swing.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ToolTipIcon implements Icon {
    Icon delegate;
    String description;

    /**
     * Both values are stored as given and cannot be changed afterwards, since there are no
     * setters.
     */
    public ToolTipIcon(Icon icon, String description) {
        this.delegate = icon;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if(this.delegate != null) {
            this.delegate.paintIcon(c, g, x, y);
        }

    }

    public Icon getDelegate() {
        return this.delegate;
    }

    public int getIconWidth() {
        return this.delegate != null?this.delegate.getIconWidth():0;
    }

    public int getIconHeight() {
        return this.delegate != null?this.delegate.getIconHeight():0;
    }

    public String toString() {
        return "";
    }
}
