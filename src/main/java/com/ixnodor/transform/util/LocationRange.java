/*
 * Records a text span as four 1-based coordinates and tests whether a line and column fall inside
 * it. Only the end can change after construction. Positions compare by line first, and by column
 * only on the start or end line.
 */
package com.ixnodor.transform.util;

/**
 * A stretch of text from a start line and column to an end line and column, all counted from 1.
 * A new range starts and ends at the same place; the end is moved with setEndLine and
 * setEndColumn.
 */
public class LocationRange {

    private int startLine;

    private int startColumn;

    private int endLine;

    private int endColumn;

    public LocationRange(int line, int column) {
        this.startLine = line;
        this.startColumn = column;
        this.endLine = line;
        this.endColumn = column;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndLine() {
        return endLine;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    /**
     * True when the position lies within the range, both ends included.
     */
    public boolean contains(int line, int column) {
        // For range 3:5-4:2, the positions 3:9 and 4:1 are inside and 4:3 is not. On the start
        // line only columns from 5 on count, and on the end line only columns up to 2.
        boolean afterStart = line > startLine || (line == startLine && column >= startColumn);
        boolean beforeEnd = line < endLine || (line == endLine && column <= endColumn);
        return afterStart && beforeEnd;
    }

    public String toString() {
        return startLine + ":" + startColumn + "-" + endLine + ":" + endColumn;
    }
}
