/*
 * Table model over a database format's field list. setDataFormat swaps in the format's fields and
 * fires a full data change, and each row reads its name or type straight from the DataField.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only rows of the fields of a database format, those of nested tables included, with their
 * name and column type.
 */
class PersistenceDatabaseFormatTableModel extends AbstractTableModel {
	static final String[] COLUMNS = { "Name", "Type" };

	private DataFormat dataFormat;
	/**
	 * Starts empty, so the table has no rows until a format is set; a null format empties it
	 * again.
	 */
	private List fields = Collections.EMPTY_LIST;

	DataFormat getDataFormat() {
		return dataFormat;
	}

	void setDataFormat(DataFormat dataFormat) {
		this.dataFormat = dataFormat;
		this.fields = dataFormat == null ? Collections.EMPTY_LIST : dataFormat.getAllFields();
		fireTableDataChanged();
	}

	DataField getDataField(int index) {
		return (DataField) fields.get(index);
	}

	public int getRowCount() {
		return fields.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Object getValueAt(int row, int column) {
		DataField field = getDataField(row);
		// Column 0 is the qualified name and every other column index gives the display type,
		// matching the order of COLUMNS.
		return column == 0 ? field.getQualifiedName() : field.getDisplayType();
	}
}
