/*
 * Shows a ValueMap as a three-column table: an empty first column, then the display "Choice" and
 * the actual "Value" for each entry. Rows are read from the ValueMap, while moveUp and moveDown
 * change the separate list returned by getComboValues. Every edit, add, delete or reorder tells
 * the WebFormsTableFormatUI that the design changed. setValueMapper must supply a map before rows
 * are read or edited.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.DisplayToActualValueMap;
import com.ixnodor.transform.design.webforms.ValueMap;
import com.ixnodor.transform.swing.table.BaseTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for a ValueMap.
 */
public class ValueMapperTableModel extends AbstractTableModel {
	/**
	 * Column 0 has no name and cannot be edited; columns 1 and 2 hold the display and actual
	 * values.
	 */
	static final int ACTUAL_VALUE_COLUMN = 2;
	static final int DISPLAY_VALUE_COLUMN = 1;
	String columnNames[] = {BaseTable.NO_COLUMN_NAME, "Choice", "Value"};
	
	private static final String CHECKED_VALUE = "CHECKED";
	private static final String UNCHECKED_VALUE = "UNCHECKED";

	ValueMap valueMap;
	/**
	 * List taken from valueMap.getComboValues; the move methods swap entries in this list.
	 */
	List values = new ArrayList();
	/**
	 * While true, the Choice column is locked and only the Value column can be edited.
	 */
	boolean editable;
	private WebFormsTableFormatUI webFormsTableFormatUI;

	public ValueMapperTableModel(WebFormsTableFormatUI webFormsTableFormatUI){
		this.webFormsTableFormatUI = webFormsTableFormatUI;
	}
	
	public void setColumnNames(String columnNames[]){
		this.columnNames = columnNames;
	}
	
	void setValueMapper(ValueMap valueMap){
		this.valueMap = valueMap;
		// Passes each actual and display pair back through putValueMap before the combo values are
		// read.
		for(int i = 0; i < valueMap.getValueMapCount(); ++i){
			valueMap.putValueMap(valueMap.getValueMap(i).getActualValue(),
					valueMap.getValueMap(i).getDisplayValue());
		}
		values = valueMap.getComboValues();
		fireTableDataChanged();
	}
	
	/**
	 * Swaps row and row - 1 in the values list, so row must be at least 1.
	 */
	void moveUp(int row){
		DisplayToActualValueMap mp = valueMap.getValueMap(row);
		DisplayToActualValueMap mp_1 = valueMap.getValueMap(row - 1);

		values.set(row - 1,mp);
		values.set(row,mp_1);
		webFormsTableFormatUI.fireDesignElementModified();
		
	}
								   
	/**
	 * Swaps row and row + 1 in the values list, so row must be below the last index.
	 */
	void moveDown(int row){
		DisplayToActualValueMap mp = valueMap.getValueMap(row);
		DisplayToActualValueMap mp_1 = valueMap.getValueMap(row + 1);
		
		values.set(row + 1,mp);
		values.set(row,mp_1);
		webFormsTableFormatUI.fireDesignElementModified();
	}
	
	ValueMap getValueMapper(){
		return valueMap;
	}
	
 	/**
 	 * Makes the map into exactly two check-box entries. Extra entries are removed from the end;
 	 * for example, with 4 entries it removes 3 and then 2. Missing entries are added as true and
 	 * false, and the display values are then set to CHECKED and UNCHECKED.
 	 */
 	void setCheckBoxValues(){
		if(values != null && valueMap != null){
			if(valueMap.getValueMapCount() > 2) {
				for(int i = valueMap.getValueMapCount() - 1; i >= 2; --i){
					valueMap.removeValueMap(i);
				}
			}

			if(valueMap.getValueMapCount() == 0){
				valueMap.addValueMap("true",CHECKED_VALUE);
			}
			
			if(valueMap.getValueMapCount() == 1){
				valueMap.addValueMap("false",UNCHECKED_VALUE);
			}
			
			valueMap.getValueMap(0).setDisplayValue(CHECKED_VALUE);
			
			valueMap.getValueMap(1).setDisplayValue(UNCHECKED_VALUE);
			
			values = valueMap.getComboValues();
		}
		webFormsTableFormatUI.fireDesignElementModified();
		this.fireTableDataChanged();
	}

 	DisplayToActualValueMap getValueMap(int index){
		return valueMap.getValueMap(index);
	}

	public int getColumnCount() {
		return columnNames.length;
	}
	
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public Class getColumnClass(int columnIndex) {
		return String.class; 
	}
	
	public int getRowCount() {
		if(valueMap != null){
			return valueMap.getValueMapCount();
		}
		return 0;
	}

	/**
	 * Column 0 is never editable; see the editable field for the Choice column.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(columnIndex == 0){
			return false;
		}
		if (columnIndex == DISPLAY_VALUE_COLUMN && editable) {
			return false;
		}
		return true;
	}
	
	/**
	 * Any exception, such as an invalid row, is ignored silently and no change event fires.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		try{
			DisplayToActualValueMap displayToActualValueMap = 
				valueMap.getValueMap(rowIndex);
			if(columnIndex == ACTUAL_VALUE_COLUMN){
				displayToActualValueMap.setActualValue((String)aValue);
			}

			// When the actual value is null or matches the old display value, it follows the new
			// text; for example, "Red"/"Red" edited to "Blue" becomes "Blue"/"Blue".
			if(columnIndex == DISPLAY_VALUE_COLUMN){
				if(displayToActualValueMap.getActualValue() == null ||
						displayToActualValueMap.getActualValue().equals(
								displayToActualValueMap.getDisplayValue())){
					displayToActualValueMap.setActualValue((String)aValue);
				}
				displayToActualValueMap.setDisplayValue((String)aValue);
			}
			webFormsTableFormatUI.fireDesignElementModified();
		}catch(Exception e){
		}
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		DisplayToActualValueMap displayToActualValueMap = 
			valueMap.getValueMap(rowIndex);
		if(columnIndex == ACTUAL_VALUE_COLUMN && 
				displayToActualValueMap.getActualValue() != null){
			return displayToActualValueMap.getActualValue();
		}
		
		if(columnIndex == DISPLAY_VALUE_COLUMN){
			if( displayToActualValueMap.getDisplayValue() != null &&
			!displayToActualValueMap.getDisplayValue().equals("")){
				return displayToActualValueMap.getDisplayValue();
			}
			// Falls back to column 0, which returns "", and stores that as the display value.
			String displayValue = getValueAt(rowIndex, columnIndex - 1).toString();
			displayToActualValueMap.setDisplayValue(displayValue);
			return displayValue;
		}
		return "";
	}
	
	/**
	 * Appends an empty pair and returns its index; for example, with 2 entries it returns 2.
	 */
	int addNewRow(){
		int count = valueMap.getValueMapCount();
		valueMap.addValueMap("","");
		fireTableDataChanged();
		webFormsTableFormatUI.fireDesignElementModified();
		return valueMap.getValueMapCount() - 1; 
	}

	boolean deleteRows(int[] selectedRows){
		// Removes rows from the last array entry to the first, so with ascending input such as [1,
		// 3], row 3 is removed before row 1 and the indices stay valid.
		for(int i = selectedRows.length - 1; i >= 0 ; --i){
			valueMap.removeValueMap(selectedRows[i]);
		}
		fireTableDataChanged();
		webFormsTableFormatUI.fireDesignElementModified();
		// Returns true only when at least one row was given, but the change events fire either
		// way.
		if(selectedRows.length > 0){
			return true;
		}
		return false;
	}	
	
	public void setEditable(boolean editable){
		this.editable = editable;
	}

}
