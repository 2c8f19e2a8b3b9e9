/*
 * Shows an editable table of every XML type next to its mapped designer type and writes edits
 * straight into a TypeMappings object. The inner model takes its rows from XMLTypes.getXMLTypes
 * and reads and writes mappings through the outer panel's typeMappings field, so setDefaultValues
 * or setTypeMappings has to run before the table asks for cell values. One shared combo box is the
 * editor for the designer-type column, and its choices are swapped per row when the table checks
 * editability. saveValues does nothing because edits already land in the mappings object.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.TypeMappings;
import com.ixnodor.transform.design.xml.XMLType;
import com.ixnodor.transform.design.xml.XMLTypes;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

public class TypeMappingOptionsPanel extends BannerDialogPanel {

	BaseTable mappingTable = new BaseTable();

	TypeMappings typeMappings;

	JComboBox designerTypeCombo = new JComboBox();

	TypeMappingOptionsPanel() {
		init();
		mappingTable.setModel(new MappingTableModel());
		// Only the designer-type column gets the combo editor; the combo's model is filled later,
		// per row, by isCellEditable.
		mappingTable.getColumnModel().getColumn(2).setCellEditor(
				new DefaultCellEditor(designerTypeCombo));
		// Column 0 carries no data (getValueAt returns an empty string for it), so it is held to
		// the fixed narrow width.
		mappingTable.getColumnModel().getColumn(0).setPreferredWidth(
				BaseTable.EMPTY_COLUMN_WIDTH);
		mappingTable.getColumnModel().getColumn(0).setMaxWidth(
				BaseTable.EMPTY_COLUMN_WIDTH);

		TableSupport.initTable(mappingTable, true);
	}

	private void init() {
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10));
		add(mappingTable.getScrollPane());
		setBanner(ImageUtils.getImage("/images/xml.gif", this),
				"Type Mapping",
				"Map XML types to Designer types. Mapping you specify here would be used as the default when importing the schema");
	}

	public TypeMappings getTypeMappings() {
		return typeMappings;
	}

	public void setTypeMappings(TypeMappings typeMappings) {
		this.typeMappings = typeMappings;
	}

	public boolean save() {
		return true;
	} // save

	/**
	 * No validation; always valid.
	 */

	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	/**
	 * This method should set the panel's properties from the given option
	 */
	public void setDefaultValues(DTDOptions dtdOptions) {
		setTypeMappings(dtdOptions.getTypeMappings());
	}

	/**
	 * Nothing to transfer; the table edits the mappings object directly.
	 */
	public void saveValues(DTDOptions dtdOptions) {

	}

	class MappingTableModel extends AbstractTableModel {
		public static final int EMPTY_COLUMN = 0;

		public static final int XML_TYPE_COLUMN = 1;

		public static final int DESIGNER_TYPE_COLUMN = 2;

		String[] columns = { BaseTable.NO_COLUMN_NAME, "XML Type",
				"Designer Type" };

		/**
		 * Row order follows this list, so row index n is the n-th XML type it returns.
		 */
		List allTypes = XMLTypes.getXMLTypes();

		public int getRowCount() {
			return allTypes.size();
		}

		public int getColumnCount() {
			return columns.length;
		}

		public String getColumnName(int column) {
			return columns[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Replacing the combo model here is a side effect: each time the table asks whether a
			// designer-type cell is editable, the shared combo is refilled with only the designer
			// types allowed for that row's XML type.
			if (columnIndex == DESIGNER_TYPE_COLUMN) {
				XMLType xmlType = (XMLType) allTypes.get(rowIndex);
				DesignerType[] types = typeMappings
						.getAllowedTypeMappings(xmlType);
				designerTypeCombo.setModel(new DefaultComboBoxModel(types));
				return true;
			}
			return false;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			XMLType xmlType = (XMLType) allTypes.get(rowIndex);
			switch (columnIndex) {
			case XML_TYPE_COLUMN:
				return xmlType;
			case DESIGNER_TYPE_COLUMN:
				return typeMappings.getMapping(xmlType);
			default:
				// Covers the empty column 0 and any other column index.
				return "";
			}
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Edits to other columns are ignored; the value is cast to DesignerType, so it has to
			// come from the combo editor.
			if (columnIndex == DESIGNER_TYPE_COLUMN) {
				XMLType xmlType = (XMLType) allTypes.get(rowIndex);
				typeMappings.setMapping(xmlType, (DesignerType) aValue);
			}
		}
	}
}
