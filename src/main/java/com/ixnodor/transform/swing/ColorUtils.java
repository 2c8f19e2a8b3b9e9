/*
 * Small static colour computations: parsing hex text, scaling components and reducing to gray,
 * each returning a new Color and keeping the alpha where the input has one.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;

/**
 * Colour helpers; SwingUtils extends this class, so they are called through it too.
 */
public class ColorUtils {

	/**
	 * @param html a colour as "#RRGGBB" (the '#' may be left out)
	 * @return the colour, or null for null, empty or malformed text.
	 */
	public static Color fromHTMLString(String html) {
		if (html == null) {
			return null;
		}
		String hex = html.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		if (hex.length() != 6) {
			return null;
		}
		try {
			// Color(int) takes the low 24 bits as red, green and blue and is opaque; e.g.
			// "#FF8000" gives 255, 128, 0.
			return new Color(Integer.parseInt(hex, 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return the colour with each component multiplied by factor, e.g. 0.85 for a slightly
	 * darker shade; the alpha is kept.
	 */
	public static Color darker(Color color, double factor) {
		// The factor must keep every product at or below 255; Math.max only clamps the lower end
		// at 0.
		return new Color(Math.max((int) (color.getRed() * factor), 0),
				Math.max((int) (color.getGreen() * factor), 0),
				Math.max((int) (color.getBlue() * factor), 0), color.getAlpha());
	}

	/**
	 * @return the gray of the same brightness as the colour.
	 */
	public static Color grayScale(Color color) {
		// The weights 30, 59 and 11 sum to 100, so the result stays in 0..255; pure red gives 7650
		// / 100 = 76.
		int gray = (color.getRed() * 30 + color.getGreen() * 59 + color.getBlue() * 11) / 100;
		return new Color(gray, gray, gray, color.getAlpha());
	}
}
