/*
 * Contract for drawing one highlight on one text line, and for invalidating the lines a highlight
 * covers so that they get redrawn.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.JEditTextArea;

import java.awt.Graphics;

public interface Highlighter {
    void paintHighlight(HighlightInfo highlightInfo, JEditTextArea textArea, Graphics gfx, int line, int yStart);
    void repaint(HighlightInfo highLightInfo, JEditTextArea textArea);

}
