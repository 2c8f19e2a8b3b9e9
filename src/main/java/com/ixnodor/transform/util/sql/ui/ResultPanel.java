/*
 * Shows a ResultTable in a read-only table whose columns come from the result itself.
 * setResultTable turns a result carrying an SQLException into a one-column "SQL Error" table
 * holding the message. Then, in one Runnable handed to SwingUtils.invokeNowOrLater, it stores the
 * table in the panel's field, swaps the display rows and fires a structure change, so the column
 * count, names and classes are read again. ResultListModel reads every column fact through its
 * panel reference.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.sql.connection.ResultTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResultPanel extends AbstractDisplayListPanel {
    ResultTable resultTable;
    ResultListModel resultListModel;

    public ResultPanel()
    {
        BaseTable displayListTable = (BaseTable) getDisplayListTable(); 
        displayListTable.initCopyMenu();
    }
    public void setResultTable(ResultTable resTable) {
        if(resTable != null) {
            SQLException sqlException = resTable.getSQLException();
            if(sqlException != null) {
                // Example: a failed query yields one column named "SQL Error" and one row holding
                // the exception message, replacing all the result's own columns.
                resTable = new ResultTable();
                resTable.addColumn("SQL Error");
                java.util.List row = resTable.newRow(); //create first row and add it to resTable.
                row.add(sqlException.getMessage());
            }
        }
        // Copied into a final local because the anonymous Runnable below can capture only final
        // locals.
        final ResultTable resultTable = resTable;
        SwingUtils.invokeNowOrLater(new Runnable() {
            public void run() {
                ResultPanel.this.resultTable = resultTable;
                if(resultTable != null) {
                    // Each row of the result is a List of column values that getValueAt indexes
                    // into; a null result shows an empty list, and getColumnCount then returns 0.
                    setDisplayList(resultTable.getRows(), null);
                } else {
                    setDisplayList(new ArrayList(), null);
                }
                // Needed because each result can bring different columns; a plain data change
                // would keep the old column set.
                resultListModel.fireTableStructureChanged();
                // Widths are fitted only after the new columns exist.
                TableSupport.resizeToFit(getDisplayListTable());
            }
        });

    }

    protected AbstractDisplayListModel createModel() {
        // The only place resultListModel is assigned; setResultTable relies on it being set.
        resultListModel = new ResultListModel(this);
        return resultListModel;
    }

    protected void initTable() {
        
    }
    
    public static class ResultListModel extends AbstractDisplayListModel
    {
        
        final ResultPanel panel;
        
        public ResultListModel(ResultPanel panel) {
            super();
            this.panel = panel;
        }
        protected int getDefaultColumn() {
            return 0;
        }
        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            // Returning 0 for a null result leaves no column indexes for getColumnName or
            // getColumnClass, which read resultTable without a null check.
            if(panel.resultTable != null) {
                return panel.resultTable.getColumnNames().size();
            } else {
                return 0;
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return (String)panel.resultTable.getColumnNames().get(columnIndex);
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class getColumnClass(int columnIndex) {
            // The class of the first row's value picks the column's renderer, and a null value or
            // an empty result falls back to String, cached in stringClass. Example: an Integer in
            // row 0 makes the whole column use JTable's number renderer.
            if(panel.resultTable.getRows().size() > 0) {
                List row = (List)panel.resultTable.getRows().get(0);
                Object value = row.get(columnIndex);
                if(value != null) {
                    return value.getClass();
                }
            }
            Class c = stringClass;
            if (c == null) {
                try {
                    c = Class.forName("java.lang.String");
                } catch (ClassNotFoundException e) {
                    throw new java.lang.NoClassDefFoundError(e.getMessage());
                }
                stringClass = c;
            }
            return c;
        }

         /**
         * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
         */
        public void setValueAt(Object val, int rowIndex, int columnIndex)
        {
        }

        /**
         * Each displayed element is a result row List; any other object shows as an empty string.
         */
        public Object getValueAt(Object toDisplay, int columnIndex) {
            if(toDisplay instanceof List) {
               List row = (List) toDisplay;
               return row.get(columnIndex);
            }
            return "";
        }
        
    }
    static Class stringClass;
}
