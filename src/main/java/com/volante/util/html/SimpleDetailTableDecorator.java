/*
 * Gives a single-object detail table a header of just the table name, as text.
 */
package com.volante.util.html;

/**
 * A detail table of a single object: its rows carry no number, and the header is the table's
 * "tablename" property, if any.
 */
public class SimpleDetailTableDecorator extends TableDecorator {

    public String getRowDetailHeader() {
        return text(getTableName());
    }
}
