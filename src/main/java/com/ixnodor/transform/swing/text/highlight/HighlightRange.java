/*
 * Clips a highlight to one text line and turns the clipped offsets into pixel x positions. Both
 * constructors set the line's bounds first, either from the text area or from the caller, and then
 * run init, which reads them. Highlighters draw between x1 and x2 and test overlap against the
 * line bounds.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.JEditTextArea;

public class HighlightRange {
    int x1, x2;
    /**
     * Clipped document offsets of the highlight on this line; the line bounds are absolute
     * document offsets as well.
     */
    private int startOffset, endOffset; 
    int lineStartOffset, lineEndOffset;

    HighlightRange(HighlightInfo highlightInfo, JEditTextArea textArea, int line) {
        lineStartOffset = textArea.getLineStartOffset(line);
        lineEndOffset = textArea.getLineEndOffset(line);
        init(highlightInfo, textArea, line);
    }

    HighlightRange(HighlightInfo highlightInfo, int lineStartOffset, int lineEndOffset, JEditTextArea textArea, int line) {
        this.lineStartOffset = lineStartOffset;
        this.lineEndOffset = lineEndOffset;
        init(highlightInfo, textArea, line);
    }

    private void init(HighlightInfo highlightInfo, JEditTextArea textArea, int line) {
        
        // The highlight's start is used only if it is on or after the line start; the end is
        // treated the same way against the line end.
        startOffset = lineStartOffset;
        if (highlightInfo.getStartOffset() >= lineStartOffset) {
            startOffset = highlightInfo.getStartOffset();
        }
        endOffset = lineEndOffset;
        if(highlightInfo.getEndOffset() <= lineEndOffset) {
            endOffset = highlightInfo.getEndOffset();
        }
        int start = startOffset - lineStartOffset;
        if(start < 0) {
            start = 0;
        }
        x1 = textArea.offsetToX(line, start);
        // Example: a line at 100..140 with a highlight at 90..120 gives offsets 100 and 120, so
        // columns 0 and 20 go to offsetToX.
        int end = endOffset - lineStartOffset;
        if (endOffset > lineEndOffset) {
            end = lineEndOffset - lineStartOffset;
        }

        x2 = textArea.offsetToX(line, end);
        // When both ends map to the same x, as with an empty highlight, the range widens to 12
        // pixels and endOffset becomes startOffset+1, so the mark stays visible.
        if (x1 == x2) {
            x2 += 12;
            endOffset = startOffset + 1;
        }
    }


    public int getX1() {
        return x1;
    }

    public int getX2() {
        return x2;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getLineStartOffset() {
        return lineStartOffset;
    }

    public int getLineEndOffset() {
        return lineEndOffset;
    }
}
