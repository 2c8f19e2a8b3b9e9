/*
 * A mutable Locator that holds a start line and column and an end line and column. The constructor
 * makes a zero-width position, and the end is widened later through its setters.
 */
package com.ixnodor.transform.runtime;

/**
 * A position in the input: the line and column where something starts and, once known, where
 * it ends. Lines and columns are as the parser counts them.
 */
public class LocatorImpl implements Locator {

    private static final long serialVersionUID = 1L;

    private int line;
    private int column;
    private int endLine;
    private int endColumn;

    public LocatorImpl(int line, int column) {
        this.line = line;
        this.column = column;
        this.endLine = line;
        this.endColumn = column;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    /** A line and column locator carries no other properties. */
    public String getProperty(String prop) {
        return null;
    }

    public String toString() {
        return "line " + line + ", column " + column + " to line " + endLine + ", column " + endColumn;
    }

    public Object clone() {
        try {
            // All four fields are ints, so the field-by-field copy made by super.clone shares
            // nothing with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
