/*
 * Holds a query result as a list of column names and a list of rows, each row a list the caller
 * fills in place, plus an optional SQLException.
 */
package com.ixnodor.transform.util.sql.connection;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResultTable {
    List columnNames = new ArrayList();
    List rows = new ArrayList();

    private SQLException SQLException;

    public void addColumn(String name) {
        columnNames.add(name);
    }
    /**
     * The row is added to rows before it is returned, so values later appended through
     * addColumnValue show up in getRows without further calls.
     */
    public List newRow() {
        ArrayList row = new ArrayList();
        rows.add(row);
        return row;
    }
    /**
     * Values line up with columnNames only if each row receives them in addColumn order.
     */
    public void addColumnValue(List row, Object value) {
        row.add(value);
    }

    void dump(PrintStream printStream, boolean includeColumn) {
        int [] maxLengths = new int[columnNames.size()]; 
    }

    public List getColumnNames() {
        return columnNames;
    }

    public List getRows() {
        return rows;
    }

    public void setSQLException(SQLException SQLException) {
        this.SQLException = SQLException;
    }

    public SQLException getSQLException() {
        return SQLException;
    }
}
