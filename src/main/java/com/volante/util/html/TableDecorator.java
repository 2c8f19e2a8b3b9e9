/*
 * Gives the default row hooks for a table writer. initRow hands the row to setRow from Decorator,
 * and getRowDetailHeader builds a header from the table's "tablename" property and the row's list
 * index plus one. getRowId and getRowStyles return null, leaving ids and styles to a subclass.
 * text escapes output for every medium but CSV.
 */
package com.volante.util.html;

/**
 * Decorates the rows of a table: their ids, styles and, in a detail table, the header of each
 * row. A subclass may also give column values: a column whose property it has a getter for reads
 * that getter, which can use getObject() for the current row.
 */
public class TableDecorator extends Decorator {
    public static final String TABLENAME_PROPERTY = "tablename";

    /**
     * Called before each row is written.
     * @return the id of the row
     */
    public String initRow(Object rowObject, int viewIndex, int listIndex, String rowId) {
        // The row's state goes through setRow, and the rowId passed in is returned unchanged.
        setRow(rowObject, viewIndex, listIndex, rowId);
        return rowId;
    }

    /**
     * @return a unique id for the row of the object, or null for none
     */
    public String getRowId(Object rowObject) {
        return null;
    }

    /**
     * @return the CSS style of the row of the object, or null for none
     */
    public String getRowStyles(Object rowObject) {
        return null;
    }

    /**
     * @return the header of the current row in a detail table, as markup of the table's output,
     *         or null for none. By default the table's "tablename" property and the row number.
     */
    public String getRowDetailHeader() {
        return text(getNumberedTitle());
    }

    /**
     * @return the table's "tablename" property and the number of the current row
     */
    protected String getNumberedTitle() {
        String tableName = getTableName();
        // The shown number is the list index plus one. For example, index 2 with tablename
        // "Orders" gives "Orders 3", and with no tablename just "3".
        String index = String.valueOf(getListIndex() + 1);
        return tableName == null ? index : tableName + " " + index;
    }

    /**
     * @return the text escaped for the table's output, unless that is CSV
     */
    protected String text(String text) {
        // Null passes through unchanged, and CSV output gets the raw text because escaping would
        // alter the values.
        if (text == null || getTable().getMedia() == HTMLTable.MEDIA_CSV) {
            return text;
        }
        return escape(text);
    }

    protected String getTableName() {
        return getTable() == null ? null : getTable().getProperty(TABLENAME_PROPERTY);
    }
}
