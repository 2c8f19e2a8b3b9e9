/*
 * Renders text turned a quarter turn, reading downward when clockwise and upward otherwise, with
 * an optional upright icon at one end. computeMetrics is rerun by the constructor and by each
 * setter that can change the size, and the getters swap its two values to give the on-screen size.
 * paintIcon draws the icon first, then translates and rotates the graphics for the text, and
 * finally restores the font, colour and transform.
 */
package com.ixnodor.transform.swing.icon;

import com.ixnodor.transform.util.ExecUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class VerticalTextIcon implements Icon, SwingConstants {
    private Font font;
    private String text;
    private int width;
    private int height;
    private Icon icon;
    boolean showText;
    boolean showIcon;
    private int iconAlignment;
    private boolean clockwise;
    Insets insets;
    /**
     * Set once when the class loads and copied into each new instance, so changing it later
     * affects only icons constructed afterwards.
     */
    static boolean defaultAntiAliasing;
    boolean antiAliasing;

    public VerticalTextIcon(String text, boolean clockwise) {
        this(text, (Icon)null, clockwise);
    }

    public VerticalTextIcon(String text, Icon icon, boolean clockwise) {
        this.font = UIManager.getFont("Label.font");
        this.showText = true;
        this.showIcon = true;
        this.iconAlignment = 2;
        this.insets = new Insets(0, 0, 0, 0);
        this.antiAliasing = defaultAntiAliasing;
        this.text = text;
        this.icon = icon;
        this.clockwise = clockwise;
        this.computeMetrics();
    }

    public Icon getIcon() {
        return this.icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        this.computeMetrics();
    }

    public Font getFont() {
        return this.font;
    }

    public void setFont(Font font) {
        this.font = font;
        this.computeMetrics();
    }

    public boolean isAntiAliasing() {
        return this.antiAliasing;
    }

    public void setAntiAliasing(boolean antiAliasing) {
        this.antiAliasing = antiAliasing;
    }

    public Insets getInsets() {
        return this.insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
        this.computeMetrics();
    }

    public boolean isShowText() {
        return this.showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        this.computeMetrics();
    }

    public boolean isShowIcon() {
        return this.showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        this.computeMetrics();
    }

    // Metrics are for the unrotated text; the icon getters swap them
    private void computeMetrics() {
        // Along the text run, the length is the text width plus the left and right insets plus the
        // icon's height. Across the run, it is the line height plus the top and bottom insets plus
        // the icon's width. For example, text 50 wide with a 14-pixel line and a 16x16 icon, and
        // no insets, gives a 30x66 icon on screen.
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(this.font);
        this.width = (this.showText ? SwingUtilities.computeStringWidth(fm, this.text) : 0) + this.insets.left + this.insets.right;
        this.height = (this.showText ? fm.getHeight() : 0) + this.insets.top + this.insets.bottom;
        if(this.icon != null && this.showIcon) {
            this.width += this.icon.getIconHeight();
            this.height += this.icon.getIconWidth();
        }

    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g;
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        g2.setFont(this.font);
        g2.setColor(Color.black);
        FontMetrics fm = g.getFontMetrics(this.font);
        AffineTransform oldTransform = g2.getTransform();
        if(this.antiAliasing) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // The icon is painted before any translate or rotate, so it is drawn upright at its normal
        // size.
        if(this.icon != null && this.showIcon) {
            // The icon sits in the corner the text leaves free, after the end of the text.
            if(this.clockwise) {
                this.icon.paintIcon(c, g2, x, y + this.getIconHeight() - this.icon.getIconHeight());
            } else {
                this.icon.paintIcon(c, g2, x + this.getIconWidth() - this.icon.getIconWidth(), y);
            }
        }

        int textX;
        // Clockwise: the origin moves to the top-right corner and a +90 degree turn makes the new
        // x axis point down. textX therefore runs down from the top, and the baseline offset is
        // measured leftward from the right edge.
        if(this.clockwise) {
            g2.translate(x + this.getIconWidth(), y);
            g2.rotate(1.5707963267948966D);
            textX = this.insets.top;
        } else {
            // Counterclockwise: the origin moves to the bottom-left corner and a -90 degree turn
            // makes x point up and y point right, so the text reads upward from the bottom.
            g2.translate(x, y + this.getIconHeight());
            AffineTransform rotation = AffineTransform.getRotateInstance(-1.5707963267948966D);
            g2.transform(rotation);
            textX = this.insets.top;
        }

        // Along the run the text starts insets.top in; across it, the baseline lies leading plus
        // ascent plus insets.left from the edge.
        if(this.showText) {
            g2.drawString(this.text, textX, fm.getLeading() + fm.getAscent() + this.insets.left);
        }
        if(this.antiAliasing) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        g2.setFont(oldFont);
        g2.setColor(oldColor);
        g2.setTransform(oldTransform);
    }

    public int getIconWidth() {
        return this.height;
    }

    public int getIconHeight() {
        return this.width;
    }

    static {
        defaultAntiAliasing = !ExecUtil.isJRE("1.3");
    }
}
