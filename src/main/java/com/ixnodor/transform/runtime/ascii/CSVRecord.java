/*
 * Keeps the list it is given without copying it, along with the line number; neither can be
 * replaced after construction.
 */
package com.ixnodor.transform.runtime.ascii;

import java.io.Serializable;
import java.util.List;

/**
 * One record (line) of delimited input, split into its fields, and the line it was read from.
 */
public class CSVRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> fields;
    private final int lineNumber;

    public CSVRecord(List<String> fields, int lineNumber) {
        this.fields = fields;
        this.lineNumber = lineNumber;
    }

    /** The field at index, or null when the record has fewer fields. */
    public String getField(int index) {
        // An index past the end reads as null, so a short line looks like one whose trailing
        // fields are absent; a negative index is still passed to List.get.
        return index < fields.size() ? fields.get(index) : null;
    }

    public int getFieldCount() {
        return fields.size();
    }

    /** The 1-based line of the input the record starts on. */
    public int getLineNumber() {
        return lineNumber;
    }
}
