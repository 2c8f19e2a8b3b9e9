/*
 * Groups small drawing helpers used by the painter. At present it holds a painter that marks
 * characters unlikely to render and the ends of lines, in one grey colour.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Drawing helpers of the {@link TextAreaPainter}.
 */
public class SyntaxUtilities {

	/**
	 * Draws the characters a font cannot be trusted to show, control characters and those above
	 * the highest printable one, as a small box, and the ends of lines as a pilcrow.
	 */
	public static class SpecialCharPainter {

		private int maxPrintableChar = 0xFF;
		private Color color = new Color(0x808080);

		public int getMaxPrintableChar() {
			return maxPrintableChar;
		}

		public void setMaxPrintableChar(int maxPrintableChar) {
			this.maxPrintableChar = maxPrintableChar;
		}

		public boolean isSpecial(char c) {
			// Tab is excluded because the text drawing expands it. With the default limit 0xFF,
			// U+0100 counts as special, as do DEL (127) and every control below 32.
			return (c < 32 && c != '\t') || c == 127 || c > maxPrintableChar;
		}

		/** Draws the box of a special character whose place starts at x, on the baseline y. */
		public void paintSpecialChar(Graphics g, FontMetrics fm, int x, int y, int width) {
			g.setColor(color);
			int h = fm.getAscent() - 2;
			// The box rises from the baseline by ascent minus 2. Its width is at least 3, so a 4
			// px place still gets a 3 px box.
			g.drawRect(x + 1, y - h, Math.max(width - 3, 3), h);
		}

		/** Draws the end-of-line mark at x, on the baseline y. */
		public void paintLineEnd(Graphics g, FontMetrics fm, int x, int y) {
			g.setColor(color);
			// The pilcrow is drawn one pixel right of the line's end.
			g.drawString("\u00B6", x + 1, y);
		}
	}
}
