/*
 * Draws a straight blue underline under the part of a text line that a highlight covers, and marks
 * the lines a highlight spans for repainting. It reads the line bounds once, tests overlap, and
 * only then builds a HighlightRange, passing those bounds in so they are not fetched a second
 * time.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.FontMetrics2;
import com.ixnodor.transform.swing.text.JEditTextArea;

import java.awt.Color;
import java.awt.Graphics;

public class HyperLinkHighlighter implements Highlighter {
    Color hyperLinkColor = Color.blue;
    public void paintHighlight(HighlightInfo highlightInfo, JEditTextArea textArea, Graphics gfx, int line, int yStart) {
        int lineStartOffset = textArea.getLineStartOffset(line);
        int lineEndOffset = textArea.getLineEndOffset(line);

        if(highlightInfo.intersects(lineStartOffset, lineEndOffset)) {
            HighlightRange range = new HighlightRange(highlightInfo, lineStartOffset, lineEndOffset, textArea, line);

            FontMetrics2 fm = textArea.getPainter().getFontMetrics();
            yStart += fm.getLeading() + fm.getMaxDescent();
            gfx.setColor(hyperLinkColor);
            // Same underline y as the wavy error highlighter: shifted top plus height minus
            // descent, plus one.
            int yEnd = yStart + fm.getHeight() - fm.getDescent() + 1;
            drawHighlight(gfx, range.getX1(), yStart, range.getX2(), yEnd);
        }
    }

    /**
     * Both ends are mapped to line numbers and that range is invalidated, so the underline is
     * drawn or erased on the next paint.
     */
    public void repaint(HighlightInfo highLightInfo, JEditTextArea textArea) {
        int startLine = textArea.getLineOfOffset(highLightInfo.getStartOffset());
        int endLine = textArea.getLineOfOffset(highLightInfo.getEndOffset());
        textArea.getPainter().invalidateLineRange(startLine, endLine);
    }

    /**
     * Override point; the default ignores yPos and draws a one-pixel line at yEnd from xStart to
     * xEnd.
     */
    protected void drawHighlight(Graphics gfx, int xStart, int yPos, int xEnd, int yEnd) {
        gfx.drawLine(xStart, yEnd, xEnd, yEnd);
    }
}
