/*
 * Table with single row selection over a DefaultDataFormatTableModel, listing the fields of a data
 * format under the "Trigger" label. TableHelper sets up key search support on column 0, and an
 * optional mouse listener reacts to clicks on field rows.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.DefaultDataFormatTableModel;
import com.ixnodor.transform.design.ui.table.TableHelper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;

/**
 * A table displaying the fields of the NormalizedFormat of
 * a Triggers.
 */
class TriggersNormalizedFormatTable extends DataFormatTable {
    DefaultDataFormatTableModel model = new DefaultDataFormatTableModel(true);

    TriggersNormalizedFormatTable() {
        super(0);
        setModel(model);
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        
        TableHelper.initKeySearchSupport(this, 0);
        
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    void setDataFormat(DataFormat df, UIStateManager uiStateManager) {
        model.setDataFormat(df, "Trigger", uiStateManager);
    }

    void attachInputDataMouseListener() {
        MouseAdapter listMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int selCol = columnAtPoint(e.getPoint());
                int selRow = rowAtPoint(e.getPoint());
                // Acts only on a single click in the first column over an actual row; rowAtPoint
                // gives -1 outside the rows.
                if (selCol == 0 && selRow != -1 && e.getClickCount() == 1) {
                    model.getDataField(selRow);
                }
            }
        };

        addMouseListener(listMouseListener);
    }
}
