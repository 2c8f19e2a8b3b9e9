/*
 * Holds one token kind's colour and its bold and italic flags, and applies them to a Graphics
 * before drawing. The styled font is derived from the base font passed in and cached against that
 * font. Repeated painting with the same base font then derives it only once, and a different base
 * font replaces the cache.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 * How one kind of token is drawn: its colour, and whether it is italic and bold.
 */
public class SyntaxStyle {

	private final Color color;
	private final boolean italic;
	private final boolean bold;
	/**
	 * This is a single-entry cache: lastStyledFont is always the derivation of lastFont, and both
	 * are replaced together.
	 */
	private Font lastFont;
	private Font lastStyledFont;

	public SyntaxStyle(Color color, boolean italic, boolean bold) {
		this.color = color;
		this.italic = italic;
		this.bold = bold;
	}

	public Color getColor() {
		return color;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isBold() {
		return bold;
	}

	/** @return true if the style draws text just like the plain font. */
	public boolean isPlain() {
		return !(bold || italic);
	}

	/** @return the font in this style's weight and slant. */
	public Font getStyledFont(Font font) {
		if (font.equals(lastFont)) {
			return lastStyledFont;
		}
		lastFont = font;
		// Bold plus italic gives BOLD|ITALIC; neither gives 0, which is Font.PLAIN.
		lastStyledFont = font.deriveFont((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0));
		return lastStyledFont;
	}

	public FontMetrics getFontMetrics(Font font) {
		// The metrics describe the styled font, so widths differ from the plain font's for bold or
		// italic styles.
		return Toolkit.getDefaultToolkit().getFontMetrics(getStyledFont(font));
	}

	/** Sets the colour and the styled font of the graphics. */
	public void setGraphicsFlags(Graphics gfx, Font font) {
		gfx.setFont(getStyledFont(font));
		gfx.setColor(color);
	}

	public String toString() {
		return getClass().getName() + "[color=" + color + (italic ? ",italic" : "") + (bold ? ",bold" : "") + "]";
	}
}
