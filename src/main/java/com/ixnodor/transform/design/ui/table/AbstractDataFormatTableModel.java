/*
 * Adapts a data format view to a Swing table model: row count, row objects and the format itself
 * are all read through getDataFormatTableView(), and a null view gives zero rows and a null
 * format. fireFieldUpdated maps a field back to its row index so that only that row is repainted.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractDataFormatTableModel extends AbstractTableModel implements DataFormatTableModel {

	public abstract IDataFormatTableView getDataFormatTableView();
	
	public void fireFieldUpdated(DataField fld) {
		IDataFormatTableView view = getDataFormatTableView();
		if(view != null) {
			int idx = view.getDataFieldIndex(fld);
			// An index of -1 means the view does not show this field, so no change event is fired.
			if(idx != -1) {
				fireTableRowsUpdated(idx, idx);
			}
		}
	}
	
	public final DataFormat getDataFormat() {
		IDataFormatTableView tableView = getDataFormatTableView();
		if(tableView != null) {
			return tableView.getDataFormat();
		}
		return null;
	}

	/**
	 * Each row is represented by the underlying DataField, not by its view wrapper.
	 */
	public Object getRowObject(int row) {
		return getDataField(row);
	}
	
	public Object getTableObject() {
		return getDataFormat();
	}
	
	public final TableViewDataField getTableViewDataField(int row) {
		return getDataFormatTableView().getField(row);
	}
	
	public final DataField getDataField(int row) {
		TableViewDataField fld = getDataFormatTableView().getField(row);
		if(fld != null) {
			return fld.getDataField();
		}
		return null;
	}

	public final int getRowCount() {
		if(getDataFormatTableView() != null) {
			return getDataFormatTableView().getFieldCount();
		}
		return 0;
	}

}
