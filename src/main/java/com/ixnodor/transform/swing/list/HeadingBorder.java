/*
 * Paints a group heading as a gradient band along the top of a component, with centred text and an
 * optional icon on the left or right. The band height is held in preferredDim, which only
 * updateDimension sets; setText, setIcon and setHeading call it, so one of them must run before
 * getBorderInsets or paintBorder. Paint, colour and font are saved before drawing and restored
 * afterwards.
 */
package com.ixnodor.transform.swing.list;

import com.ixnodor.transform.util.ExecUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class HeadingBorder implements GroupBorder {

    public boolean isBorderOpaque() {
        return true;
    }
    
    public Insets getBorderInsets(Component c) {
        Dimension preferredSize = getPreferredSize();
        // Only the top inset is non-zero, which reserves the band height above the component's
        // content.
        return new Insets(preferredSize.height, 0, 0, 0);
    }
    
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

		Dimension preferredSize = getPreferredSize();

		int endx = x + width;
        int endy = y + preferredSize.height;
        int startx = x;
        int starty = y;
        
		Color gs = gradientStart;
		Color ge = gradientEnd;
		
		// Backup current defaults
		Graphics2D g2 = (Graphics2D)g;
		Paint oldPaint = g2.getPaint();
		Color oldColor = g2.getColor();
		Font oldFont = g2.getFont();
		
		// The gradient runs diagonally from the top-left corner of the band to its bottom-right
		// corner.
		GradientPaint gp = new GradientPaint(x, y, gs, endx, endy, ge);
		g2.setPaint(gp);
		g2.fill(new Rectangle(x,y,endx, endy));

		

		g2.setColor(Color.black);
		if (font != null) {
			g2.setFont(font);
		}
		FontMetrics fontMetrics = g2.getFontMetrics();
		int stringWidth = fontMetrics.stringWidth(name);

		// Centres the text, for example a width of 200 and text 60 wide gives x + 70; this
		// centring does not allow for the icon's width.
		int xLoc = startx + ((width - stringWidth)) / 2;

		if(icon != null) {
			if(iconAlignment == SwingConstants.RIGHT) {
				int iconY = y + ((preferredSize.height - icon.getIconHeight())) / 2;
				// A right-aligned icon is placed 25 pixels in from the right edge and centred
				// vertically in the band.
				icon.paintIcon(c, g, endx - 25, iconY);
			}
			if(iconAlignment == SwingConstants.LEFT) {
				int iconY = y + ((preferredSize.height - icon.getIconHeight())) / 2;
				icon.paintIcon(c, g, xLoc, iconY);
				// A left-aligned icon takes the centred text position, and the text moves right by
				// the icon width plus iconTextGap.
				xLoc += icon.getIconWidth();
				xLoc += iconTextGap;
			}
		}
		// The line height minus the descent is used to centre the text baseline vertically in the
		// band.
		int fontHeight = fontMetrics.getHeight() - fontMetrics.getDescent();
		enableAntiAliasing(g2, true);
		g2.drawString(name, xLoc, fontHeight + ((endy - fontHeight) / 2) - 1);
		// This sets the hint to off rather than restoring the value it had before.
		enableAntiAliasing(g2, false);

		// Reset graphics
		g2.setFont(oldFont);
		g2.setColor(oldColor);
		g2.setPaint(oldPaint);
	}
	
	void updateDimension() {
		// Band height is the larger of the text height plus top and bottom insets, and the icon
		// height. For example, fontSize 10 and inset 4 give 18, and a 24-pixel icon raises it to
		// 24. It uses the fontSize field, so setFont does not change it.
		int maxSize = Math.max(fontSize + 2*inset, icon != null? icon.getIconHeight(): 0);
		preferredDim = new Dimension(50, maxSize);
	}
	
	public int getIconAlignment() {
		return iconAlignment;
	}

	public void setIconAlignment(int iconAlignment) {
		this.iconAlignment = iconAlignment;
	}

	public Color getGradientStart() {
		return gradientStart;
	}

	public void setGradientStart(Color gradientStart) {
		this.gradientStart = gradientStart;
	}

	public Color getGradientEnd() {
		return gradientEnd;
	}

	public void setGradientEnd(Color gradientEnd) {
		this.gradientEnd = gradientEnd;
	}
	
	public void setText(String name) {
		this.name = name;
		updateDimension();
	}
	
	public String getText() {
		return name;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		updateDimension();
	}

	public void setHeading(String name, Icon icon) {
		setText(name);
		setIcon(icon);
		updateDimension();
	}

	private void enableAntiAliasing(Graphics2D g2, boolean b) {
		if (antiAliasing) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					b? RenderingHints.VALUE_ANTIALIAS_ON: RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	}

	public Dimension getPreferredSize() {
		return preferredDim;
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}
	
	/**
	 * Shared by all instances; when it is false, enableAntiAliasing leaves the rendering hints
	 * alone.
	 */
	static boolean antiAliasing = !ExecUtil.isJRE("1.3");
	/**
	 * When the alignment is neither LEFT nor RIGHT, no icon is painted.
	 */
	private int iconAlignment = SwingConstants.RIGHT;
	int iconTextGap = 4;
	Color gradientStart = new Color(192, 192,192);
	Color gradientEnd = new Color(234, 234, 234);
	int inset = 4;
	int fontSize = 10;
	Icon icon;
	Dimension preferredDim;
	String name;
	Font font;
	
}
