/*
 * Implements an RGB image filter that maps each pixel to a light gray of similar brightness while
 * keeping its alpha. getDisabledIcon paints any icon into an ARGB image and runs that image
 * through this filter to build a gray icon.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Turns colours into light grays of the same brightness, for disabled or inactive icons;
 * transparency is kept.
 */
public class RGBGrayFilter extends RGBImageFilter {

	public RGBGrayFilter() {
		// The filter uses only the colour value and never the position, so it can filter an
		// indexed palette directly.
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		int alpha = (rgb >> 24) & 0xff;
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		// The weighted sum counts green most and blue least: pure white gives 25500 / 100 = 255.
		int gray = (r * 30 + g * 59 + b * 11) / 100;
		// lighten, so the gray icon looks inactive
		gray = 128 + gray / 2;
		return (alpha << 24) | (gray << 16) | (gray << 8) | gray;
	}

	/**
	 * @return a gray copy of the icon, or null for a null icon.
	 */
	public static Icon getDisabledIcon(Component component, Icon icon) {
		if (icon == null) {
			return null;
		}
		// Icons reporting a size of zero or less still get a 1×1 image, because BufferedImage
		// cannot be empty.
		int w = Math.max(1, icon.getIconWidth());
		int h = Math.max(1, icon.getIconHeight());
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics g = img.getGraphics();
		icon.paintIcon(component, g, 0, 0);
		g.dispose();
		Image gray = java.awt.Toolkit.getDefaultToolkit()
				.createImage(new FilteredImageSource(img.getSource(), new RGBGrayFilter()));
		// The icon wraps the filtered image source, so its pixels are produced through the filter.
		return new ImageIcon(gray);
	}
}
