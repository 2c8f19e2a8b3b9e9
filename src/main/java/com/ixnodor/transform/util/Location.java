/*
 * Holds a line and column pair that is never changed after construction, and orders positions by
 * line first, using the column only to break ties within the same line.
 */
package com.ixnodor.transform.util;

/**
 * Container that maintains line and coulumn location
 * for a statement within a file
 */
public class Location {
    private int line;
    private int column;

    public Location(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public String toString() {
        return "[" + line + "," + column + "]";

    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    /**
     * Lines decide unless they are equal, in which case columns decide. For example, [3,9] is less
     * than [4,1], and [4,1] is less than [4,2]; the other three comparisons follow the same
     * pattern.
     */
    public boolean less(Location other) {
        if (this.line == other.line) {
            return this.column < other.column;
        }
        return this.line < other.line;
    }

    public boolean greater(Location other) {
        if (this.line == other.line) {
            return this.column > other.column;
        }
        return this.line > other.line;
    }

    public boolean lessEqual(Location other) {
        if (this.line == other.line) {
            return this.column <= other.column;
        }
        return this.line <= other.line;
    }

    public boolean greaterEqual(Location other) {
        if (this.line == other.line) {
            return this.column >= other.column;
        }
        return this.line >= other.line;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Location) {
            return equals((Location) other);
        }
        return false;
    }

    /**
     * Overload used when the static type is already Location; the Object version checks the type
     * and then delegates here, so both agree.
     */
    public boolean equals(Location other) {
        return this.line == other.line && this.column == other.column;
    }

    @Override
    public int hashCode() {
        // Combines the two fields as 31*line+column, so [2,5] hashes to 67; equal locations always
        // hash alike.
        int result;
        result = line;
        result = 31 * result + column;
        return result;
    }
}
