/*
 * Serves a data format's fields to a table as five columns. The name column holds the row's
 * TableViewDataField itself; the other four hold the field's alias, display type, platform type
 * and description. Rows come from an IDataFormatTableView, which setDataFormat either builds from
 * a DataFormat or accepts ready-made. Each setter fires a full data-changed event so the table
 * reloads every cell.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.UIStateManager;

public class DefaultDataFormatTableModel extends AbstractDataFormatTableModel {

    public static final int NAME_COLUMN = 0;
    public static final int ALIAS_NAME_COLUMN = 1;
    public static final int TYPE_COLUMN = 2;
    public static final int PLATFORM_TYPE_COLUMN = 3;
    public static final int DESCRIPTION_COLUMN = 4;

    /**
     * Null until a non-null format or view is set; getValueAt reads from it without a check, so
     * cells may only be asked for once a view is present.
     */
    protected IDataFormatTableView tableView;

    /**
     * Header labels indexed by the column constants. The array reference is final but its slots
     * are not, which is how the enterprise constructor renames column 0.
     */
    final String[] columnNames;

    public DefaultDataFormatTableModel(boolean enterpriseElement) {
        this();
        if (enterpriseElement) {
            columnNames[NAME_COLUMN] = "Enterprise Element";
        }
    }

    public DefaultDataFormatTableModel() {
        this(new String[] { "Field Name", "Alias", "Type", "Format Type",
                "Description" });
    }

    protected DefaultDataFormatTableModel(String[] columnNames) {
        super();
        this.columnNames = columnNames;
    }

    public final void setDataFormat(DataFormat nf, String uiState,
            UIStateManager uiStateManager) {
        // Cleared first so that a null format leaves the model with no view rather than keeping
        // the previous one.
        tableView = null;
        if (nf != null) {
            tableView = new IDataFormatTableView(nf, false, false, uiState,
                    uiStateManager);
        }
        fireTableDataChanged();
    }

    public final void setDataFormat(IDataFormatTableView tableView) {
        this.tableView = tableView;
        fireTableDataChanged();
    }

    public IDataFormatTableView getDataFormatTableView() {
        return tableView;
    }

    public final int getColumnCount() {
        return columnNames.length;
    }

    public final String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class getColumnClass(int columnIndex) {
        // Column 0 reports TableViewDataField so the table can choose a renderer and editor for
        // whole field objects, which IndentCellEditor casts to; every other column is a plain
        // string.
        if (columnIndex == 0)
            return TableViewDataField.class;
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        TableViewDataField tableField = tableView.getField(rowIndex);
        DataField nfld = tableField.getDataField();
        if (columnIndex == NAME_COLUMN)
            return tableField;
        if (columnIndex == ALIAS_NAME_COLUMN)
            return nfld.getAliasName();
        if (columnIndex == TYPE_COLUMN)
            return nfld.getDisplayType();
        if (columnIndex == PLATFORM_TYPE_COLUMN)
            return nfld.getPlatformType();
        if (columnIndex == DESCRIPTION_COLUMN)
            return nfld.getDescription();

        // Reached only for an index outside the five defined columns.
        return "";
    }
}
