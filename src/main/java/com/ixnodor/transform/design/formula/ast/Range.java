/*
 * Holds a fixed pair of offsets, with a test for whether an offset comes before the span.
 */
package com.ixnodor.transform.design.formula.ast;

/**
 * A span of character offsets, from start up to but not including end.
 */
class Range {
    private final int start;
    private final int end;

    Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }

    /**
     * @return true when the offset lies before this span, so the span starts after it
     */
    boolean before(int offset) {
        // For Range(5, 9), before(3) is true and before(5) is false; end plays no part.
        return offset < start;
    }

    public String toString() {
        return start + "-" + end;
    }
}
