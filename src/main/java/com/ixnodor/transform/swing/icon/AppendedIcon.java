/*
 * Combines two icons into one, either side by side or stacked, and each can be hidden on its own.
 * The private size helpers report zero for a hidden icon, so the public width and height and the
 * paint positions all shrink around whatever is visible. A visible icon is dereferenced without a
 * null check. Sizes are read from the delegates on every call and nothing is cached, so swapping
 * an icon or toggling visibility takes effect on the next paint.
 */
package com.ixnodor.transform.swing.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class AppendedIcon implements Icon {
    Icon icon1;
    Icon icon2;
    boolean icon1Visible;
    boolean icon2Visible;
    /**
     * 0 places icon2 to the right of icon1; 1 stacks icon2 below icon1.
     */
    private int align;

    public AppendedIcon(Icon delegate1, Icon icon2, int align) {
        this.icon1Visible = true;
        this.icon2Visible = true;
        this.icon1 = delegate1;
        this.icon2 = icon2;
        this.align = align;
    }

    public Icon getIcon1() {
        return this.icon1;
    }

    public void setIcon1(Icon icon1) {
        this.icon1 = icon1;
    }

    public Icon getIcon2() {
        return this.icon2;
    }

    public void setIcon2(Icon icon2) {
        this.icon2 = icon2;
    }

    public boolean isIcon1Visible() {
        return this.icon1Visible;
    }

    public void setIcon1Visible(boolean icon1Visible) {
        this.icon1Visible = icon1Visible;
    }

    public boolean isIcon2Visible() {
        return this.icon2Visible;
    }

    public void setIcon2Visible(boolean icon2Visible) {
        this.icon2Visible = icon2Visible;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int icon1Width = this.getIcon1Width();
        int icon1Height = this.getIcon1Height();
        int icon2Height = this.getIcon2Height();
        int icon2Width = this.getIcon2Width();
        int iconWidth = this.getIconWidth();
        int iconHeight = this.getIconHeight();
        // Horizontal case: each icon is centred in the shared height. For example, a 16x16 icon1
        // and an 8x10 icon2 give a 24x16 result, with icon2 painted at x + 16, y + 3. If icon1 is
        // hidden its width counts as 0, so icon2 moves to x.
        if (this.align == 0) {
            if (this.icon1Visible) this.icon1.paintIcon(c, g, x, y + (iconHeight - icon1Height) / 2);
            if (this.icon2Visible) this.icon2.paintIcon(c, g, x + icon1Width, y + (iconHeight - icon2Height) / 2);
        } else {
            // Vertical case: each icon is centred in the shared width, and icon2 starts below
            // icon1's height.
            if (this.icon1Visible) this.icon1.paintIcon(c, g, x + (iconWidth - icon1Width) / 2, y);
            if (this.icon2Visible) this.icon2.paintIcon(c, g, x + (iconWidth - icon2Width) / 2, y + icon1Height);
        }

    }

    private int getIcon1Width() {
        return this.icon1Visible ? this.icon1.getIconWidth() : 0;
    }

    public int getIconWidth() {
        return this.align == 0 ? this.getIcon1Width() + this.getIcon2Width() : Math.max(this.getIcon1Width(), this.getIcon2Width());
    }

    private int getIcon2Width() {
        return this.icon2Visible ? this.icon2.getIconWidth() : 0;
    }

    public int getIconHeight() {
        return this.align == 1 ? this.getIcon1Height() + this.getIcon2Height() : Math.max(this.getIcon1Height(), this.getIcon2Height());
    }

    private int getIcon2Height() {
        return this.icon2Visible ? this.icon2.getIconHeight() : 0;
    }

    private int getIcon1Height() {
        return this.icon1Visible ? this.icon1.getIconHeight() : 0;
    }
}
