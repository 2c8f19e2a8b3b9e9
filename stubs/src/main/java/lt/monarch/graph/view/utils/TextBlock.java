/*
 * Stand-in for the text block class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import lt.monarch.graph.view.ViewObject;

/**
 * One or more lines of text placed in the bounds its view gives it. Alignments: 0 left (top),
 * 1 centre, 2 right (bottom).
 */
public class TextBlock implements BodyBlock {
    protected String text;
    protected Font font = new Font("Dialog", Font.PLAIN, 11);
    protected Insets insets = new Insets(0, 0, 0, 0);
    protected int horizontalAlignment;
    protected int verticalAlignment;
    protected int margin;
    protected Color color = Color.black;
    protected Rectangle bounds = new Rectangle();
    protected ViewObject parent;
    protected int zoomFactor = 100;

    public TextBlock(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    public void setHorizontalAlignment(int alignment) {
        horizontalAlignment = alignment;
    }

    public void setVerticalAlignment(int alignment) {
        verticalAlignment = alignment;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    protected String[] getLines() {
        return (text == null ? "" : text).split("\n", -1);
    }

    protected Font getZoomedFont() {
        return ZoomingUtilities.zoom(font, zoomFactor);
    }

    /** The size of the text alone, without insets and margin. */
    protected Dimension getTextSize(Graphics2D g) {
        FontMetrics fm = g.getFontMetrics(getZoomedFont());
        String[] lines = getLines();
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, fm.stringWidth(lines[i]));
        }
        int h = (text == null || text.length() == 0) ? 0 : fm.getHeight() * lines.length;
        return new Dimension(w, h);
    }

    /** Adds the zoomed insets and margin around a content size. */
    protected Dimension addBorders(Dimension content) {
        int m = ZoomingUtilities.zoom(margin, zoomFactor);
        int w = content.width + ZoomingUtilities.zoom(insets.left + insets.right, zoomFactor) + 2 * m;
        int h = content.height + ZoomingUtilities.zoom(insets.top + insets.bottom, zoomFactor) + 2 * m;
        return new Dimension(w, h);
    }

    public Dimension getPreferredSize(Graphics2D g) {
        return addBorders(getTextSize(g));
    }

    /** The bounds less the zoomed insets and margin. */
    protected Rectangle getContentBounds() {
        int m = ZoomingUtilities.zoom(margin, zoomFactor);
        int left = ZoomingUtilities.zoom(insets.left, zoomFactor) + m;
        int top = ZoomingUtilities.zoom(insets.top, zoomFactor) + m;
        int right = ZoomingUtilities.zoom(insets.right, zoomFactor) + m;
        int bottom = ZoomingUtilities.zoom(insets.bottom, zoomFactor) + m;
        return new Rectangle(bounds.x + left, bounds.y + top, Math.max(0, bounds.width - left - right),
                Math.max(0, bounds.height - top - bottom));
    }

    static int align(int start, int space, int size, int alignment) {
        if (alignment == 1) {
            return start + (space - size) / 2;
        }
        if (alignment == 2) {
            return start + space - size;
        }
        return start;
    }

    /** Paints the text lines inside the given area, aligned as set. */
    protected void paintText(Graphics2D g, Rectangle area) {
        if (text == null) {
            return;
        }
        Font f = getZoomedFont();
        g.setFont(f);
        g.setColor(color);
        FontMetrics fm = g.getFontMetrics(f);
        String[] lines = getLines();
        int y = align(area.y, area.height, fm.getHeight() * lines.length, verticalAlignment);
        for (int i = 0; i < lines.length; i++) {
            int x = align(area.x, area.width, fm.stringWidth(lines[i]), horizontalAlignment);
            g.drawString(lines[i], x, y + fm.getAscent());
            y += fm.getHeight();
        }
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = new Rectangle(bounds);
    }

    public void setParent(ViewObject view) {
        parent = view;
    }

    public void paint(Graphics2D g) {
        paintText(g, getContentBounds());
    }

    public void dispose() {
        parent = null;
    }

    public void zoom(int factor) {
        zoomFactor = factor;
    }
}
