/*
 * Holds one highlighted span of document offsets, an optional text reference that supplies its
 * tooltip, and an optional type tag. Highlighters test it against a line with intersects and clip
 * it with HighlightRange, and the offsets can be moved later through the setters or setLocation.
 * Equality and hash code depend only on the two offsets, so two highlights over the same span are
 * equal whatever their reference or type.
 */
package com.ixnodor.transform.swing.text.highlight;

public class HighlightInfo {
    /** Start Offset. (Inclusive) */
    private int startOffset;
    /** End Offset. (Exclusive) */
    private int endOffset;
    /**
     * May be null, in which case getToolTipText returns null.
     */
    private TextRefInfo textRefInfo;

    /** The highlight type. This is not the actual color where the text will get
     * hightlighted. The highligh color gets determined by the Highligh's implementation.
     * It may be used to represent the kind of highlight. */
    Object highlightType;

    public HighlightInfo(int startOffset, int endOffset, TextRefInfo textRefInfo) {
        this(startOffset, endOffset, textRefInfo, null);
    }

    public HighlightInfo(int startOffset, int endOffset, TextRefInfo textRefInfo, Object highlightType) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.textRefInfo = textRefInfo;
        this.highlightType = highlightType;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    /**
     * Unlike intersects, both ends count as inside here: a span of 5..8 accepts offsets 5 through
     * 8.
     */
    public boolean isOffsetInRange(int offset) {
        return offset >= startOffset && offset <= endOffset;
    }

    /**
     * True if this span's start lies in [start, end), its end lies in (start, end], or the given
     * start lies strictly inside this span. For a span of 5..8, a line of 0..5 gives false, 8..12
     * gives false, and 6..7 gives true through the third test; an empty span 5..5 never matches an
     * empty range 5..5.
     */
    public boolean intersects (int start, int end) {
        return (start <= startOffset && startOffset < end) ||
                (start < endOffset && endOffset <= end) ||
                (start > startOffset && start < endOffset);
    }

    public String getToolTipText() {
        if(textRefInfo != null) {
            return textRefInfo.getToolTipText();
        }
        return null;
    }

    public TextRefInfo getTextRefInfo() {
        return textRefInfo;
    }

    public void setLocation(int newStart, int newEnd) {
        startOffset = newStart;
        endOffset = newEnd;
    }

    public Object getHighlightType() {
        return highlightType;
    }

    public void setHighlightType(Object highlightType) {
        this.highlightType = highlightType;
    }

    /**
     * Only the offsets are compared; textRefInfo and highlightType are ignored, and
     * HyperLinkHighlight uses this to tell whether the pointer is still over the same word.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof com.ixnodor.transform.swing.text.highlight.HighlightInfo)) return false;

        final HighlightInfo highlightInfo = (HighlightInfo) o;

        if (startOffset != highlightInfo.startOffset) return false;
        if (endOffset != highlightInfo.endOffset) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = startOffset;
        // A span of 5..8 hashes to 29*5+8 = 153; equal offsets always give equal hashes, which
        // matches equals.
        result = 29 * result + endOffset;
        return result;
    }


}
