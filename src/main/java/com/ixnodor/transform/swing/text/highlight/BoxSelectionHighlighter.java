/*
 * Fills the part of a text line that a highlight covers with a band one line tall, and marks the
 * lines a highlight spans for repainting. The fill color starts light gray and can be set through
 * a constructor or the setter. Clipping to the line comes from HighlightRange, as in the outline
 * highlighter.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.FontMetrics2;
import com.ixnodor.transform.swing.text.JEditTextArea;

import java.awt.Color;
import java.awt.Graphics;

public class BoxSelectionHighlighter implements Highlighter {
    /**
     * Read on every paint, so a new value set through the setter shows on the next repaint of the
     * affected lines.
     */
    Color lineHighlightColor = Color.lightGray;

    public BoxSelectionHighlighter() {
    }

    public BoxSelectionHighlighter(Color lineHighlightColor) {
        this.lineHighlightColor = lineHighlightColor;
    }

    public Color getLineHighlightColor() {
        return lineHighlightColor;
    }

    public void setLineHighlightColor(Color lineHighlightColor) {
        this.lineHighlightColor = lineHighlightColor;
    }

    public void paintHighlight(HighlightInfo highlightInfo, JEditTextArea textArea, Graphics gfx, int line, int yStart) {
        HighlightRange range = new HighlightRange(highlightInfo, textArea, line);
        // Lines the highlight does not overlap are left untouched.
        if(highlightInfo.intersects(range.getLineStartOffset(), range.getLineEndOffset())) {
            FontMetrics2 fm = textArea.getPainter().getFontMetrics();
            yStart += fm.getLeading() + fm.getMaxDescent();

            int height = fm.getHeight();
            // There is no minus one here: fillRect covers exactly width by height pixels, so the
            // band matches one line's height.
            int yEnd = yStart + height;
            gfx.setColor(lineHighlightColor);
            gfx.fillRect(range.getX1(), yStart,
                    range.getX2() - range.getX1(), yEnd - yStart);

        }
    }

    public void repaint(HighlightInfo highLightInfo, JEditTextArea textArea) {
        // Both ends are mapped to line numbers and that range is invalidated, so the fill appears
        // or clears on the next paint.
        int startLine = textArea.getLineOfOffset(highLightInfo.getStartOffset());
        int endLine = textArea.getLineOfOffset(highLightInfo.getEndOffset());
        textArea.getPainter().invalidateLineRange(startLine, endLine);
    }
}
