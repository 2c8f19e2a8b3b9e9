/*
 * Renders a single line of text, optionally preceded by an icon, as a Swing Icon. The size is
 * cached in width and height by computeMetrics. The constructor calls it, and so does every setter
 * that changes the font, text visibility, icon, icon visibility or insets; the colour and
 * anti-aliasing setters only affect painting and skip it. paintIcon draws the icon at the left
 * inset with the text after it, then puts back the font, colour and transform it found on the
 * graphics.
 */
package com.ixnodor.transform.swing.icon;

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

public class HorizontalTextIcon implements Icon, SwingConstants {
    private Font font;
    private String text;
    private int width;
    private int height;
    private Icon icon;
    boolean showText;
    boolean showIcon;
    private int iconAlignment;
    Insets insets;
    Color color;
    /**
     * Read once per constructor call, so changing it affects only icons created afterwards.
     */
    static boolean defaultAntiAliasing;
    boolean antiAliasing;

    public HorizontalTextIcon(String text) {
        this(text, (Icon)null);
    }

    public HorizontalTextIcon(String text, Icon icon) {
        // Sizing uses the default toolkit's metrics for this font, while painting takes the
        // baseline from the Graphics' own metrics.
        this.font = UIManager.getFont("Label.font");
        this.showText = true;
        this.showIcon = true;
        this.iconAlignment = 2;
        this.insets = new Insets(0, 0, 0, 0);
        this.color = Color.black;
        this.antiAliasing = defaultAntiAliasing;
        this.text = text;
        this.icon = icon;
        this.computeMetrics();
    }

    public Icon getIcon() {
        return this.icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        this.computeMetrics();
    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color color) {
        this.color = color;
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

    /**
     * The Insets object is stored by reference, so mutating it later changes the stored insets
     * without recomputing the size.
     */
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

    private void computeMetrics() {
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(this.font);
        // The width is the text width, when the text is shown, plus the left and right insets. A
        // shown icon adds its own width on the same line.
        this.width = (this.showText ? SwingUtilities.computeStringWidth(fm, this.text) : 0) + this.insets.left + this.insets.right;
        this.height = (this.showText ? fm.getHeight() : 0) + this.insets.top + this.insets.bottom;
        if(this.icon != null && this.showIcon) {
            this.width += this.icon.getIconWidth();
            // With a shown icon, the height is the taller of the icon and the text line, capped at
            // 16. For example, a 20-pixel text line gives 16. Without an icon, no cap applies.
            this.height = Math.min(Math.max(this.icon.getIconHeight(), this.height), 16);
        }

    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g;
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        g2.setFont(this.font);
        g2.setColor(this.color);
        FontMetrics fm = g.getFontMetrics(this.font);
        AffineTransform oldTransform = g2.getTransform();
        int startX = x + this.insets.left;
        // The icon is painted at the top edge y, with no top inset or vertical centring, and the
        // text then starts right after the icon's width.
        if(this.icon != null && this.showIcon) {
            this.icon.paintIcon(c, g2, startX, y);
            startX += this.icon.getIconWidth();
        }

        // Anti-aliasing is switched on only after the icon is painted, so it applies to the text
        // drawing.
        if(this.antiAliasing) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // The baseline sits leading plus ascent below the top inset, so the text line, leading
        // included, starts at y + insets.top.
        if(this.showText) {
            g2.drawString(this.text, startX, y + fm.getLeading() + fm.getAscent() + this.insets.top);
        }
        if(this.antiAliasing) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        g2.setFont(oldFont);
        g2.setColor(oldColor);
        g2.setTransform(oldTransform);
    }

    public int getIconWidth() {
        return this.width;
    }

    public int getIconHeight() {
        return this.height;
    }

    static {
        defaultAntiAliasing = true;
    }
}
