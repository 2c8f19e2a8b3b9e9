/*
 * Fills one solid rectangle behind the part of a line that a highlight covers, in a configurable
 * color. The horizontal extent comes from HighlightRange, built from the info, the text area and
 * the line. The vertical extent comes from the painter's font metrics. repaint asks the painter to
 * redraw every line from the highlight's start to its end.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.FontMetrics2;
import com.ixnodor.transform.swing.text.JEditTextArea;

import java.awt.Color;
import java.awt.Graphics;

public class SelectionHighlighter implements Highlighter {

    /**
     * Fill color, light gray unless set through the constructor or the setter; each later paint
     * uses the current value.
     */
    Color lineHighlightColor = Color.lightGray;

    /**
     * Creates a new SelectionHighlighter object.
     */
    public SelectionHighlighter() {
    }

    public SelectionHighlighter(final Color lineHighlightColor) {
        this.lineHighlightColor = lineHighlightColor;
    }

    /**
     * Returns the color used to fill highlighted ranges.
     */
    public Color getLineHighlightColor() {
        return lineHighlightColor;
    }

    /**
     * Sets the color used to fill highlighted ranges.
     */
    public void setLineHighlightColor(final Color lineHighlightColor) {
        this.lineHighlightColor = lineHighlightColor;
    }

    @Override
    public void paintHighlight(final HighlightInfo highlightInfo, final JEditTextArea textArea, final Graphics gfx, final int line, int yStart) {

        HighlightRange range = new HighlightRange(highlightInfo, textArea, line);
        // Lines outside the highlight draw nothing; HighlightRange supplies the line's start and
        // end offsets for this test.
        if (highlightInfo.intersects(range.getLineStartOffset(), range.getLineEndOffset())) {

            FontMetrics2 fm = textArea.getPainter().getFontMetrics();
            // The band starts leading plus maximum descent below y and is one font height tall,
            // since yEnd minus yStart equals getHeight.
            yStart += fm.getLeading() + fm.getMaxDescent();
            int height = fm.getHeight();
            int yEnd = yStart + fm.getHeight();

            gfx.setColor(lineHighlightColor);
            gfx.fillRect(range.getX1(), yStart, range.getX2() - range.getX1(), yEnd - yStart);
        }
    }

    @Override
    public void repaint(final HighlightInfo highLightInfo, final JEditTextArea textArea) {
        // Invalidates the whole line span, so a highlight covering several lines is redrawn on
        // each of them.
        int startLine = textArea.getLineOfOffset(highLightInfo.getStartOffset());
        int endLine = textArea.getLineOfOffset(highLightInfo.getEndOffset());
        textArea.getPainter().invalidateLineRange(startLine, endLine);
    }

}
