package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.swing.table.RowTableModel;

/**
 * Table model of a DataFormatTable. It gives access to the
 * IDataFormatTableView that supplies the rows of the table.
 * 
 */
public interface DataFormatTableModel extends RowTableModel {

	/**
	 * The view whose fields back the rows of the table. The table treats null as no format shown.
	 */
	IDataFormatTableView getDataFormatTableView();

	/**
	 * Called to notify that a field has changed. The model will notify the
	 * listeners of the table change.
	 * 
	 * @param fld
	 *            Field changed.
	 */
	void fireFieldUpdated(DataField fld);

	void fireTableDataChanged();
}
