/*
 * Builds a row-selecting, single-selection table over a new DefaultDataFormatTableModel.
 * TableHelper adds key search on column 0, context menus and auto-resize.
 */
package com.ixnodor.transform.design.ui.table;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public class DefaultDataFormatTable extends DataFormatTable {

    DefaultDataFormatTableModel model;

    public DefaultDataFormatTable() {
        super(0);
        model = new DefaultDataFormatTableModel();
        // The model must be set before the column model is read, so that columns 0 (name) and 2
        // (type) exist when their widths are set below.
        setModel(model);

        TableHelper.initTable(this, false);
        TableHelper.initKeySearchSupport(this, 0);

        TableColumnModel tcm = this.getColumnModel();
        tcm.getColumn(0).setPreferredWidth(150);
        tcm.getColumn(2).setPreferredWidth(70);

        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        TableHelper.initKeySearchSupport(this, 0);
        getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        enableContextMenuSupport();
        TableHelper.initAutoResizeSupport(this);
    }
}
