/*
 * Stand-in for the text-with-icon block class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.utils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * A text block with an icon: icon direction 0 puts the icon left of the text, 1 above it; the
 * icon alignment (0 start, 1 centre, 2 end) places it across that direction.
 */
public class TextBlockWithIcon extends TextBlock {
    protected Icon icon;
    protected int iconDirection;
    protected int iconAlignment;
    protected int gap = 2;

    public TextBlockWithIcon(Icon icon, String text) {
        super(text);
        this.icon = icon;
    }

    public void setIconDirection(int direction) {
        iconDirection = direction;
    }

    public void setIconAlignment(int alignment) {
        iconAlignment = alignment;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    private Dimension getIconSize() {
        if (icon == null) {
            return new Dimension();
        }
        return new Dimension(ZoomingUtilities.zoom(icon.getIconWidth(), zoomFactor),
                ZoomingUtilities.zoom(icon.getIconHeight(), zoomFactor));
    }

    public Dimension getPreferredSize(Graphics2D g) {
        Dimension t = getTextSize(g);
        Dimension i = getIconSize();
        if (icon == null) {
            return addBorders(t);
        }
        int gp = (t.width == 0) ? 0 : ZoomingUtilities.zoom(gap, zoomFactor);
        if (iconDirection == 1) {
            return addBorders(new Dimension(Math.max(t.width, i.width), t.height + i.height + gp));
        }
        return addBorders(new Dimension(t.width + i.width + gp, Math.max(t.height, i.height)));
    }

    public void paint(Graphics2D g) {
        Rectangle area = getContentBounds();
        if (icon == null) {
            paintText(g, area);
            return;
        }
        Dimension i = getIconSize();
        Dimension t = getTextSize(g);
        int gp = (t.width == 0) ? 0 : ZoomingUtilities.zoom(gap, zoomFactor);
        Rectangle textArea;
        int ix;
        int iy;
        if (iconDirection == 1) {
            int top = align(area.y, area.height, i.height + gp + t.height, verticalAlignment);
            ix = align(area.x, area.width, i.width, iconAlignment);
            iy = top;
            textArea = new Rectangle(area.x, top + i.height + gp, area.width, t.height);
        } else {
            int left = align(area.x, area.width, i.width + gp + t.width, horizontalAlignment);
            ix = left;
            iy = align(area.y, area.height, i.height, iconAlignment);
            textArea = new Rectangle(left + i.width + gp, area.y, Math.max(0, area.x + area.width - left - i.width - gp),
                    area.height);
        }
        paintIcon(g, ix, iy, i);
        paintText(g, textArea);
    }

    private void paintIcon(Graphics2D g, int x, int y, Dimension size) {
        if (zoomFactor == 100) {
            icon.paintIcon(null, g, x, y);
            return;
        }
        BufferedImage img = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig = img.createGraphics();
        icon.paintIcon(null, ig, 0, 0);
        ig.dispose();
        g.drawImage(img.getScaledInstance(Math.max(1, size.width), Math.max(1, size.height), Image.SCALE_SMOOTH), x, y,
                null);
    }
}
