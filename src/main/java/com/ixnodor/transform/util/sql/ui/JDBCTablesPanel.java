/*
 * Lets the user pick a database connection, list its tables and choose one table or, in
 * multi-selection mode, several, then loads their schema metadata as Table objects. showTables
 * opens a connection and, when schemas exist, asks for a catalog and schema. It then fills the
 * table model with sorted names and stores catalog and schema in fields that checkValid and
 * getAllTables reuse later. checkValid reads the selection from the checkbox flags or the
 * highlighted row, fetches Table objects, and can widen the set through the schema's foreign-table
 * map. save keeps the connection info only if checkValid produced something. Each database method
 * opens its own connection and closes it before returning.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionInfoList;
import com.ixnodor.transform.util.sql.schema.JDBCUtil;
import com.ixnodor.transform.util.sql.schema.Schema;
import com.ixnodor.transform.util.sql.schema.Table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

public class JDBCTablesPanel extends DialogPanel {

    ConnectionInfoPanel connectionInfoPanel = new ConnectionInfoPanel();
    JButton tablesButton = new JButton("Show Tables");
    /**
     * One model instance for the panel's whole life; showTables replaces its rows, not the model.
     */
    TablesTableModel model = new TablesTableModel(this);
    JTable tablesTable = new BaseTable(model);
    /**
     * Read only by checkValid in multi-selection mode; in single-selection mode the chosen table
     * is returned without dependents.
     */
    JCheckBox includeDependentsCheckBox = new JCheckBox("Include dependent tables");
    /**
     * Fixed at construction; decides whether the column 0 checkboxes or the highlighted row define
     * the selection.
     */
    boolean allowMultipleSelection;
    /**
     * schema and catalog are set by showTables and stay null when the database reports no schemas;
     * checkValid and getAllTables pass them on, so they must match the listing the user picked
     * from.
     */
    String schema = null;
    String catalog = null;
    ConnectionInfoList infoList;
    ConnectionInfo currentInfo = null;


    /**
     * Sets the connection info of the connectionInfoPanel
     *
     * @param infoList used to initialize the ConnectionInfoPanel
     * @param element  used to retrieve connectionInfo of the ConnectionInfoPanel
     */
    public void setConnectionInfo(ConnectionInfoList infoList, String element) {
        connectionInfoPanel.setConnectionInfo(infoList, element);
    }

    /**
     * Called by save only after checkValid has loaded tables, so connection info is stored only
     * when something was chosen.
     */
    void saveConnectionInfo() {
        connectionInfoPanel.saveConnectionInfo();
    }

    /**
     * Creates JDBCTablesPanel object
     *
     * @param allowMultipleSelection whether several tables can be selected
     */

    public JDBCTablesPanel(boolean allowMultipleSelection) {
        this.allowMultipleSelection = allowMultipleSelection;
        // init needs allowMultipleSelection already assigned, because it sizes column 0 from it.
        init();
        setPreferredSize(new Dimension(500, 450));
    }


    public void init() {

        // The first array holds the columns and the second the rows: 12-pixel margins around a
        // fill column, then rows for the connection panel, a 20-pixel gap, the button, a 10-pixel
        // gap, the table taking the spare height, another gap, the checkbox and a bottom margin.
        double tableLayoutInfo[][] = {
            {
                12,
                TableLayout.FILL,
                12
            },

            {
                12,
                TableLayout.PREFERRED,
                20,
                TableLayout.PREFERRED,
                10,
                TableLayout.FILL,
                10,
                TableLayout.PREFERRED,
                12
            }
        };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        this.setLayout(tableLayout);

        connectionInfoPanel.setBorder(new TitledBorder("Connection Info"));
        // Constraints are column and row indexes into the arrays above, so the four components sit
        // in rows 1, 3, 5 and 7 of the fill column; "r" right-aligns the button.
        this.add(connectionInfoPanel, "1, 1");
        this.add(tablesButton, "1, 3, r,c");
        JScrollPane jsp = new JScrollPane(tablesTable);
        this.add(jsp, "1, 5");
        this.add(includeDependentsCheckBox, "1, 7");

        tablesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTables();
            }
        });

        // With several tables allowed, column 0 shows the Boolean checkbox and is kept narrow;
        // otherwise every width goes to 0 so the column vanishes. The minimum is cleared first
        // because TableColumn keeps the maximum at least the minimum.
        if (allowMultipleSelection) {
            tablesTable.getColumnModel().getColumn(0).setMaxWidth(35);
        } else {
            tablesTable.getColumnModel().getColumn(0).setMinWidth(0);
            tablesTable.getColumnModel().getColumn(0).setPreferredWidth(0);
            tablesTable.getColumnModel().getColumn(0).setMaxWidth(0);
            tablesTable.getColumnModel().getColumn(0).setWidth(0);
        }

        tablesTable.setShowVerticalLines(false);
        tablesTable.setTableHeader(null);
        tablesTable.setRowHeight(tablesTable.getRowHeight() + 2);
        tablesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        tablesTable.setRowSelectionAllowed(true);
        tablesTable.setColumnSelectionAllowed(false);
        // Only one row can be highlighted even in multi-selection mode, where choices are made
        // through the checkboxes instead.
        tablesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tablesTable.setGridColor(new Color(182, 182, 224));
    }

    /**
     * Run by the Show Tables button. Any failure, from connecting to listing, is shown in a detail
     * error dialog, and an error before the model update leaves the previous list in place. The
     * connection is closed either way and a failure to close is ignored.
     */
    public void showTables() {
        Connection con = null;

        try {
            con = connectionInfoPanel.getConnection();
            List catalogs = JDBCUtil.getCatalogs(con);
            Map schemas = JDBCUtil.getSchemas(con);
            // Reset first so values from an earlier connection never carry over; with no schemas
            // reported, both stay null when the tables are requested.
            catalog = null;
            schema = null;
            if (schemas.size() > 0) {
                // The filter dialog is offered only when the database reports at least one schema.
                TableFilterPanel panel = new TableFilterPanel(catalogs, schemas);
                // Opens on the connection's own catalog: PostgreSQL lists all its databases as catalogs
                // but the schemas of the connected one only.
                panel.catalogCombo.setSelectedItem(con.getCatalog());
                JVDialog dlg = new JVDialog(
                    null,
                    "Select Schema",
                    true,
                    panel);
                dlg.setVisible(true);
                // get the schema from the dialog.
                schema = panel.getSchema();
                catalog = panel.getCatalog();
            }
            // The pattern "%" matches every table name under the chosen catalog and schema.
            List tables = JDBCUtil.getTables(con, catalog, schema, "%");
            // Sorted case-insensitively, so "orders" lands between "Customer" and "Product"
            // instead of after every upper-case name; model row indexes follow this order.
            java.util.Collections.sort(tables, String.CASE_INSENSITIVE_ORDER);
            // setTables also resets every checkbox to unchecked, so selections from an earlier
            // listing are dropped.
            model.setTables(tables);
            tablesTable.setModel(model);
        } catch (Exception e) {
            DetailMessagePane.showDetailErrorMessage(
                this,
                new StringBuffer("Error accessing table information from database. ").
                    append(e.getMessage()).
                    toString(),
                e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (java.sql.SQLException e) {
                }
            }
        }

    }

    /**
     * Builds a full Table for every name in the current catalog and schema, one JDBCUtil.getTable
     * call per table, so cost grows with the schema. A SQLException from any lookup propagates and
     * no partial list is returned.
     */
    List getAllTables(Connection con) throws java.sql.SQLException {
        List tableNames = JDBCUtil.getTables(con, catalog, schema, "%");
        List tables = new ArrayList();
        for (int i = 0; i < tableNames.size(); i++) {
            String name = (String)tableNames.get(i);
            Table table = JDBCUtil.getTable(con, catalog, schema, name);
            tables.add(table);
        }

        return tables;
    }

    /**
     * Expands the selected tables with everything reachable through the schema's foreign-table
     * map, starting from each selection. The whole schema is loaded because the map is built from
     * every table. The result comes from a HashSet, so its order does not follow the selection.
     */
    Table[] prepareTableMap(Connection con, Table[] selTables) throws java.sql.SQLException {
        List tables = getAllTables(con);
        Schema schema = new Schema(tables);
        schema.prepareAllTablesMap();

        Map foreignTablesMap = schema.prepareForeignTableMap();
        Set tableSet = new HashSet();
        // Seeded with the selection so that selected tables are always in the result and are not
        // walked again as dependents.
        tableSet.addAll(Arrays.asList(selTables));

        for (int i = 0; i < selTables.length; i++) {
            Table table = selTables[i];
            addForeignTable(table, foreignTablesMap, tableSet);
        }
        return (Table[])tableSet.toArray(new Table[tableSet.size()]);
    }

    /**
     * Depth-first walk over a map keyed by table name whose values are Sets of Table. A table with
     * no entry ends its branch, and Set.add returning false skips a table already collected, which
     * also stops endless recursion on cycles. Example: with A mapped to {B} and B to {A, C},
     * starting from {A} adds B, skips A, adds C and stops at C, giving {A, B, C}.
     */
    void addForeignTable(Table table, Map foreignTablesMap, Set addedTables) {
        Set dependentTables = (Set)foreignTablesMap.get(table.getName());
        if (dependentTables == null) {
            return;
        } else {
            Iterator it = dependentTables.iterator();
            while (it.hasNext()) {
                Table dependentTable = (Table)it.next();
                if (addedTables.add(dependentTable)) {
                    addForeignTable(dependentTable, foreignTablesMap, addedTables);
                }
            }
        }
    }

    /**
     * Two-column model: column 0 holds a Boolean selection flag per row and column 1 the table
     * name; setTables keeps selected parallel to tables.
     */
    static class TablesTableModel extends AbstractTableModel {
        List tables;
        Boolean[] selected;
        String[] columnNames;

        final JDBCTablesPanel panel;


        TablesTableModel(JDBCTablesPanel panel) {
            this.panel = panel;
            selected = new Boolean[0];
            columnNames = new String[] {
                    BaseTable.NO_COLUMN_NAME, "Table"
            };
        }

        /**
         * Rows exist only after setTables, so the index must come from a displayed row.
         */
        String getTableName(int index) {
            return (String)tables.get(index);
        }

        /**
         * Returns checked names in list order, the sorted order from showTables; the array is
         * empty when nothing is checked or no list has been loaded.
         */
        String[] getSelectedTables() {
            List selTables = new ArrayList();
            for (int i = 0; i < selected.length; i++) {
                // Unboxes the flag; setTables fills every slot with FALSE, so no slot is null.
                if (selected[i]) {
                    selTables.add(tables.get(i));
                }
            }
            return (String[])selTables.toArray(new String[selTables.size()]);
        }

        void setTables(List tables) {
            this.tables = tables;
            this.selected = new Boolean[tables.size()];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = Boolean.FALSE;
            }
            fireTableDataChanged();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        static Class booleanClass;
        static Class stringClass;

        /**
         * Boolean for column 0 makes JTable render and edit it as a checkbox, and column 1 is
         * String. Each Class object is looked up once and cached in the static fields.
         */
        public Class getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                Class c = booleanClass;
                if (c == null) {
                    try {
                        c = Class.forName("java.lang.Boolean");
                    } catch (ClassNotFoundException e) {
                        throw new java.lang.NoClassDefFoundError(e.getMessage());
                    }
                    booleanClass = c;
                }
                return c;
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
         * 0 until the first setTables call, since tables starts as null.
         */
        public int getRowCount() {
            if (tables != null) {
                return tables.size();
            }
            return 0;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return true;
            }
            return false;
        }

        /**
         * A non-Boolean value or a bad row index throws inside the try and is ignored, leaving the
         * flag unchanged; no change event is fired.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            try {
                if (columnIndex == 0) {
                    selected[rowIndex] = (Boolean)aValue;
                }
            } catch (Exception e) {
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return selected[rowIndex];
            }
            if (columnIndex == 1) {
                return tables.get(rowIndex);
            }
            return "";
        }


    }

    /**
     * Results of the last checkValid: selTable in single-selection mode, selTables in
     * multi-selection mode.
     */
    Table selTable = null;
    Table[] selTables = null;

    /**
     * Returns false unless checkValid has loaded at least one table, and stores the connection
     * info only in that case.
     */
    public boolean save() {
        if (selTable == null &&
            (selTables == null || selTables.length <= 0)) {
            return false;
        }
        saveConnectionInfo();
        return true;
    }

    public boolean checkValid() {
        Connection con = null;
        // Cleared first so a failed or empty check never leaves tables from an earlier run for
        // save or the getters.
        selTable = null;
        selTables = null;
        // thrown outside the try so that it is not reported as a database error
        boolean noTablesSelected = false;
        try {
            if (allowMultipleSelection) {
                String[] selTableNames = model.getSelectedTables();
                if (selTableNames.length == 0) {
                    noTablesSelected = true;
                } else {
                    selTables = new Table[selTableNames.length];
                    con = connectionInfoPanel.getConnection();
                    for (int i = 0; i < selTableNames.length; i++) {
                        // Each table is fetched with the catalog and schema from the last
                        // showTables, so the names must come from that listing.
                        selTables[i] = JDBCUtil.getTable(con, catalog, schema, selTableNames[i]);
                    }
                    if (includeDependentsCheckBox.isSelected()) {
                        // Replaces the array with the expanded set, reusing the open connection
                        // before the finally block closes it.
                        selTables = prepareTableMap(con, selTables);
                    }
                }
            } else {
                // In single-selection mode the highlighted row decides, not the hidden checkbox
                // column; -1 means no row is highlighted.
                int row = tablesTable.getSelectedRow();
                if (row == -1) {
                    noTablesSelected = true;
                } else {
                    String selTableName = model.getTableName(row);
                    con = connectionInfoPanel.getConnection();
                    selTable = JDBCUtil.getTable(con, catalog, schema, selTableName);
                }
            }
        } catch (Exception e) {
            DetailMessagePane.showDetailErrorMessage(
                this,
                new StringBuffer("Error accessing table information from database. ").
                    append(e.getMessage()).
                    toString(),
                e);
            // The error dialog has already shown the message, so the caller gets false instead of
            // an exception.
            return false;

        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (java.sql.SQLException e) {
                }
            }
        }
        if (noTablesSelected) {
            throw new IllegalStateException("No tables selected!");
        }
        return true;
    }

    public Table getSelectedTable() {
        return selTable;
    }

    public Table[] getSelectedTables() {
        return selTables;
    }

    public String getDisplayName() {
        return "Select Table(s) From Database";
    }

    /**
     * Shows the panel in multi-selection mode in a JVDialog with no owner frame.
     */
    public static void cmtmain(String[] args) {
        JVDialog dlg =
            new JVDialog(
                (java.awt.Frame) null,
                new JDBCTablesPanel(true));
        dlg.setVisible(true);
    }
}
