package com.ixnodor.transform.swing.table;

import javax.swing.table.TableModel;

/**
 * Interface providing the mapping from a table's model rows to an Object per row.
 * The MultiRowHighlighter provides a mechanism by which each row can have it's
 * own highlighter - the problem being that we do not want them keyed by the row
 * index because the index changes after the user clicks on a column header to sort
 * etc... The returned object is the object associated with the row.
 * 
 */
public interface RowTableModel extends TableModel {
    /**
     * Must return the same object for a row whatever the sort order, since highlights are matched
     * by equals.
     */
    public Object getRowObject(int row);
    /**
     * Key for per-table highlight lists, held weakly by MultiRowHighlighter.
     */
    public Object getTableObject();
}
