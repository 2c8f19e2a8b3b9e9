/*
 * Dialog panel that lists data fields in a read-only table and lets the user pick one, or several
 * after setAllowMultiSelection(true). The constructor loads the list into FieldTableModel and
 * selects the first row. It hides the Tag column when no field has a tag, and the Detailed Name
 * column when none has a detailed name. The Find text field and button share one listener. It
 * searches forward from the current selection with a field matcher, wrapping to the top, then
 * selects and scrolls to the hit or shows a not-found notice. save and checkValid succeed only
 * while a row is selected.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.NotificationLabel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * FieldDictionaryPanel
 * GUI panel for selecting field from list of fields
 */
public class FieldDictionaryPanel extends DialogPanel {

	JPanel basePanel = new JPanel();
	JTextField findTextField = new JTextField(60);
	JButton findButton = new JButton("Find");
	FieldTableModel model = new FieldTableModel();
	BaseTable fieldTable;
	/**
	 * Column indexes used by both the table setup and FieldTableModel.getValueAt; they must match
	 * the order of FieldTableModel.columnNames.
	 */
	static int EMPTY_COLUMN = 0;
	static int NAME_COLUMN = 1;
	static int TAG_COLUMN = 2;
	static int DETAILED_NAME_COLUMN = 3;
	static int DESCRIPTION_COLUMN = 4;
	/**
	 * Supplied by the caller; when null, it is built on the first search from default find
	 * properties.
	 */
	IDataFormatTableView.DataFieldMatcher dataFieldMatcher;

	/**
	 * fields must contain DataField items, since every access casts to DataField.
	 */
	public FieldDictionaryPanel(List fields, IDataFormatTableView.DataFieldMatcher dataFieldMatcher) {
		this.dataFieldMatcher = dataFieldMatcher;
		this.fieldTable = new BaseTable(model);
		fieldTable.enableColumnsSupport();
		setHelpId("Select field from dictionary");
		TableHelper.initTable(fieldTable, false);
		fieldTable.enableContextMenuSupport();
		fieldTable.getColumnModel().getColumn(EMPTY_COLUMN).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
		fieldTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(75);
		fieldTable.getColumnModel().getColumn(TAG_COLUMN).setPreferredWidth(40);
		fieldTable.getColumnModel().getColumn(DETAILED_NAME_COLUMN).setPreferredWidth(50);
		model.setFields(fields);
		fieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selecting row 0 lets checkValid pass without a click and makes the first search start
		// after the first row.
		if (fieldTable.getRowCount() > 0)
			fieldTable.setRowSelectionInterval(0, 0);
		// A tag counts as present when it is non-null, and a detailed name only when it is
		// non-empty.
		if (!hasTag(fields))
			fieldTable.hideColumn(TAG_COLUMN);
		if (!hasDetailedName(fields))
			fieldTable.hideColumn(DETAILED_NAME_COLUMN);

		setPreferredSize(new Dimension(550, 500));
		init();

	}
	
	private boolean hasTag(List fields) {
		for (int i=0; i<fields.size(); i++) {
			DataField dataField = (DataField)fields.get(i);
			if (dataField.getTag() != null)
				return true;
		}
		return false;
	}
	
	private boolean hasDetailedName(List fields) {
		for (int i=0; i<fields.size(); i++) {
			DataField dataField = (DataField)fields.get(i);
			if (StringUtils.isNotEmpty(dataField.getDetailedName()))
				return true;
		}
		return false;
	}
	
	public void setAllowMultiSelection(boolean b) {
		fieldTable.setSelectionMode(b ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}
	
	private void init() {
		MigLayout migLayout = new MigLayout("hidemode 3, fill, ins 5", "[fill]");
		this.basePanel.setLayout(migLayout);
		this.basePanel.add(new JLabel("Find"), "gapx 5");
		this.basePanel.add(this.findTextField, "growx");
		this.basePanel.add(this.findButton, "wrap 8");
		this.basePanel.add(new JLabel("Fields"), "gapx 5, wrap 2, span");
		this.basePanel.add(new JScrollPane(this.fieldTable), "gapx 5, span, growx, growy");
		this.setLayout(new BorderLayout());
		this.add(this.basePanel);
		ActionListener findListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findField();
			}
		};
		
		findTextField.addActionListener(findListener);
		findButton.addActionListener(findListener);
		TableHelper.initTable(fieldTable, false);
	}

	public void findField() {
		findField(findTextField.getText());
	}

	/**
	 * On a miss, shows a notice such as 'abc' not found.
	 */
	void findField(String toFind) {
		int index = locateField(toFind);
		if (index == -1) {
			NotificationLabel.showNotification(this, "'"+toFind+"' not found");
		}
		else {
			fieldTable.setRowSelectionInterval(index, index);
			TableHelper.makeVisible(fieldTable, index);
		}
	}
	
	// Searches forward from the selected row, wrapping around to the start
	int locateField(String toFind) {
		// Without a matcher from the caller, a default one is built that also matches on detailed
		// name and description. It is cached, so later calls only change its search text.
		if (this.dataFieldMatcher == null) {
			FindProperties props = new FindProperties();
			props.setProperty("Search.Text", toFind);
	        props.setProperty("Search.DetailName", "true");
	        props.setProperty("Search.Description", "true");
			this.dataFieldMatcher = new IDataFormatTableView.DefaultDataFieldMatcher(props);
		} else {
			this.dataFieldMatcher.setSearchText(toFind);
		}
		List fields = this.model.getFields();
		// With 5 fields and row 2 selected, rows 3 and 4 are tested, then 0, 1 and 2, so the
		// current row is tried last. With no selection, row is -1, the first loop covers every row
		// and the second loop does nothing.
		int row = this.fieldTable.getSelectedRow();
		int fieldCount = fields.size();
		for (int i = row + 1; i < fieldCount; i++) {
			DataField info = (DataField) fields.get(i);
			if (this.dataFieldMatcher.isMatch(info))
				return i;
		}
		for (int i = 0; i <= row; i++) {
			DataField info = (DataField) fields.get(i);
			if (this.dataFieldMatcher.isMatch(info))
				return i;
		}
		return -1;
	}	
	
	private void selectionChanged() {
		getSelectedField();
	}
	
	public DataField getSelectedField() {
		int row = this.fieldTable.getSelectedRow();
		if (row != -1 )
			return this.model.getField(row);
		return null;		
	}
	
	/**
	 * Returns the fields in selection order; the array is empty when nothing is selected.
	 */
	public DataField[] getSelectedFields() {
		int[] rows = this.fieldTable.getSelectedRows();
		DataField[] fields = new DataField[rows.length];
		for (int i=0; i<rows.length; i++) {
			int row = rows[i];
			fields[i] = this.model.getField(row);
		}
		return fields;		
	}
	
	/**
	 * Nothing is stored here; like checkValid, it only requires a selected row.
	 */
	public boolean save() {
		DataField fld = getSelectedField();
		if (fld != null)
			return true;
		return false;
	}

	public boolean checkValid() throws IllegalStateException {
		DataField fld = getSelectedField();
		if (fld != null)
			return true;
		return false;

	}

	/**
	 * Holds the caller's list itself and reads it row by row. getValueAt maps each column index to
	 * a DataField getter and returns an empty string for the unnamed first column.
	 */
	class FieldTableModel extends AbstractTableModel {

		String[] columnNames = new String[] { BaseTable.NO_COLUMN_NAME, "Name", "Tag", "Detailed Name", "Description" };
		List fields;

		void setFields(List fields) {
			this.fields = fields;
			fireTableDataChanged();
		}
		
		List getFields() {
			return this.fields;
		}
		
		public int getColumnCount() {
			return this.columnNames.length;
		}
		
		public String getColumnName(int columnIndex) {
			return this.columnNames[columnIndex];
		}
		
		public Class getColumnClass(int columnIndex) {
			return String.class;
		}
		
		/**
		 * Zero rows until setFields has been called.
		 */
		public int getRowCount() {
			if (this.fields != null)
				return this.fields.size();
			else
				return 0;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			DataField info = (DataField) this.fields.get(rowIndex);
			if (columnIndex == NAME_COLUMN)
				return info.getName();
			else if (columnIndex == TAG_COLUMN)
				return info.getTag();
			else if (columnIndex == DETAILED_NAME_COLUMN)
				return info.getDetailedName();
			else if (columnIndex == DESCRIPTION_COLUMN)
				return info.getDescription();
			else
				return "";
		}
		
		public DataField getField(int index) {
			return (DataField) this.fields.get(index);
		}
	}

}
