/*
 * Base for per-column cell renderers that HTMLTable calls once per row, after giving them the row;
 * subclasses supply decorate and may supply a style.
 */
package com.volante.util.html;

/**
 * Renders the value of one column of a table, for the row being written.
 */
public abstract class ColumnDecorator extends Decorator {

    /**
     * @return the text of the cell; HTML, XSL-FO or plain text as the page's export type asks
     */
    public abstract String decorate(Object columnValue);

    /**
     * @return a CSS style for the cell, or null for none
     */
    public String getStyle(Object columnValue) {
        return null;
    }

    /**
     * The cell text as a column without decorator shows it: escaped on HTML and PDF pages, plain
     * for CSV.
     */
    public String decorateDefault(String value) {
        // CSV text is written raw, while HTML and XSL-FO need markup escaped; a decorator with no
        // table escapes.
        if (getTable() != null && getTable().getMedia() == HTMLTable.MEDIA_CSV) {
            return value;
        }
        return escape(value);
    }
}
