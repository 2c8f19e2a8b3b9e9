/*
 * Draws a red wavy underline under the part of a text line that a highlight covers, and marks the
 * lines a highlight spans for repainting. paintHighlight clips the highlight to the line through
 * HighlightRange, computes the underline's y, and passes both ends to drawHighlight, which
 * subclasses can override. The default wave reads per-pixel vertical offsets from a table that a
 * static initializer fills.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.FontMetrics2;
import com.ixnodor.transform.swing.text.JEditTextArea;

import java.awt.Color;
import java.awt.Graphics;

public class ErrorHighlighter implements Highlighter {
    Color hyperLinkColor = Color.red;
    public void paintHighlight(HighlightInfo highlightInfo, JEditTextArea textArea, Graphics gfx, int line, int yStart) {
        HighlightRange range = new HighlightRange(highlightInfo, textArea, line);

        if(highlightInfo.intersects(range.getLineStartOffset(), range.getLineEndOffset())) {
            FontMetrics2 fm = textArea.getPainter().getFontMetrics();
            yStart += fm.getLeading() + fm.getMaxDescent();
            gfx.setColor(hyperLinkColor);
            // The underline y is the shifted top plus the line height minus the descent, plus one
            // pixel.
            int yEnd = yStart + fm.getHeight() - fm.getDescent() + 1;
            drawHighlight(gfx, range.getX1(), yStart, range.getX2(), yEnd);
        }
    }

    public void repaint(HighlightInfo highLightInfo, JEditTextArea textArea) {
        int startLine = textArea.getLineOfOffset(highLightInfo.getStartOffset());
        int endLine = textArea.getLineOfOffset(highLightInfo.getEndOffset());
        textArea.getPainter().invalidateLineRange(startLine, endLine);
    }

    /**
     * Override point; the default ignores yPos and draws the wave at yEnd.
     */
    protected void drawHighlight(Graphics gfx, int xStart, int yPos, int xEnd, int yEnd) {
        drawHorizontalSquiglyLine(gfx, xStart, xEnd, yEnd);
    }
    /**
     * Draws a straight one-pixel line at yEnd from xStart to xEnd.
     */
    static void drawHorizontalLine(Graphics gfx, int xStart, int xEnd, int yEnd) {
        gfx.drawLine(xStart, yEnd, xEnd, yEnd);
    }

    static void drawHorizontalSquiglyLine(Graphics gfx, int xStart, int xEnd, int yEnd) {
            // Spans 1500 pixels or wider draw nothing, and because the loop runs while x < xEnd, a
            // span whose xEnd is at or left of xStart draws nothing either.
            if(Math.abs(xEnd -xStart) < 1500) {
                int x = xStart;
                for(; x< xEnd; x++) {
                    // Indexing by the absolute x rather than by distance from xStart ties the
                    // wave's phase to screen position, so neighbouring segments line up.
                    int wavePoint = wavePoints[Math.abs(x) % wavePoints.length];
                    // Both endpoints are the same point, yEnd minus the offset, so each column
                    // gets a single pixel.
                    gfx.drawLine(x, yEnd - wavePoint, x, yEnd + - wavePoint);
                }
            }
    }

    /**
     * Vertical offsets for the wave, one per pixel column, repeated across the span.
     */
    private static int[] wavePoints = new int[10];
    static {
        for(int i=0; i< wavePoints.length; i++) {
            // The angle steps by 0.4π, so over ten entries the cosine runs two full cycles and
            // rounding gives 1, 0, -1, -1, 0 twice: a wave three pixels high that repeats every 5
            // pixels.
            wavePoints[i] = (int) Math.round(Math.cos(2* i* (Math.PI*2/wavePoints.length)));
        }
    }

}
