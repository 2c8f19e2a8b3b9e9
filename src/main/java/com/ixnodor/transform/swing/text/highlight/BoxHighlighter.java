/*
 * Outlines in blue the part of one text line that a highlight covers, and marks the lines a
 * highlight spans for repainting. paintHighlight clips the highlight to the line through
 * HighlightRange and draws a rectangle one line tall; repaint turns the highlight's start and end
 * offsets into lines and invalidates them.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.FontMetrics2;
import com.ixnodor.transform.swing.text.JEditTextArea;

import java.awt.Color;
import java.awt.Graphics;

public class BoxHighlighter implements Highlighter {
    Color highlightColor = Color.blue;
    public void paintHighlight(HighlightInfo highlightInfo, JEditTextArea textArea, Graphics gfx, int line, int yStart) {
        HighlightRange range = new HighlightRange(highlightInfo, textArea, line);

        if(highlightInfo.intersects(range.getLineStartOffset(), range.getLineEndOffset())) {
            FontMetrics2 fm = textArea.getPainter().getFontMetrics();
            // Moves the box's top edge down by the font's leading plus its maximum descent before
            // any height is added.
            yStart += fm.getLeading() + fm.getMaxDescent();

            int height = fm.getHeight();
            // The minus one keeps the outline within fm.getHeight() pixels, because drawRect
            // covers width+1 by height+1 pixels.
            int yEnd = yStart + fm.getHeight() - 1;
            gfx.setColor(highlightColor);
            gfx.drawRect(range.getX1(), yStart,
                    range.getX2() - range.getX1(), yEnd - yStart);
        }
    }

    public void repaint(HighlightInfo highLightInfo, JEditTextArea textArea) {
        int startLine = textArea.getLineOfOffset(highLightInfo.getStartOffset());
        int endLine = textArea.getLineOfOffset(highLightInfo.getEndOffset());
        textArea.getPainter().invalidateLineRange(startLine, endLine);
    }
}
