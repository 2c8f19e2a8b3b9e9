/*
 * Wraps AWT font metrics so line height includes a fixed extra inter-line spacing; every other
 * measurement passes through unchanged.
 */
package com.ixnodor.transform.swing.text;

import java.awt.FontMetrics;

public class FontMetrics2 {
	FontMetrics fm;
	int interLineSpacing = 0;
	public FontMetrics2 (FontMetrics fm, int interLineSpacing) {
		this.fm = fm;
		this.interLineSpacing = interLineSpacing;
	}
	int charWidth(char c) {
		return fm.charWidth(c);
	}	
	public int getHeight() {
		// Example: a font height of 15 with spacing 3 gives 18 per line.
		return fm.getHeight() + interLineSpacing;
	}
	public int getFontHeight() {
		return getHeight();
	}
	public int getMaxDescent() {
		return fm.getMaxDescent();
	}	
	public int getLeading() {
		return fm.getLeading();
	}		
    public int stringWidth(String str) {
    	return fm.stringWidth(str);
    }
    public int getDescent() {
    	return fm.getDescent();
    }
}
