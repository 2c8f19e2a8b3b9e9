/*
 * Base class for one column of a data-format table. It holds the column's name, value class,
 * widths, editable flag and owning data format, and leaves reading and writing a row's value to
 * subclasses through getValue and setValue. Editor preparation and value updates arrive with a
 * table row and are forwarded to per-field or abstract hooks.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.table.TableViewDataField;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class AbstractDataFormatColumn implements DataFormatColumn {
	String name;
	Class columnClass;
	/**
	 * Default widths: preferred 100 and maximum 0.
	 */
	int preferredWidth = 100;
	int maximumWidth = 0;
	DataFormat df;
	boolean editable = true;
	
	/**
	 * The column class defaults to String.class.
	 */
	public AbstractDataFormatColumn(String name){
		this(name, String.class);
	}

	public AbstractDataFormatColumn(String name, Class columnClass){
		this.name = name;
		this.columnClass = columnClass;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPreferredWidth() {
		return preferredWidth;
	}
	public void setPreferredWidth(int preferredWidth) {
		this.preferredWidth = preferredWidth;
	}
	public int getMaximumWidth() {
		return maximumWidth;
	}
	public void setMaximumWidth(int maximumWidth){
		this.maximumWidth = maximumWidth;
	}
	public Class getColumnClass(){
		return columnClass;
	}
	/**
	 * The row is ignored, so by default every row has the same editability; subclasses can
	 * override this to decide per field.
	 */
	public boolean isEditable(TableViewDataField fld){
		return editable;
	}
	public boolean isEditable(){
		return editable;
	}
	public void setEditable(boolean editable){
		this.editable = editable;
	}
	/**
	 * Null by default for both the editor and the renderer.
	 */
	public TableCellEditor getCellEditor(){
		return null;
	}
	public TableCellRenderer getCellRenderer(){
		return null;
	}
	
	/**
	 * Final, so editor preparation always unwraps the row to its DataField and reaches the
	 * overload below, which is empty by default.
	 */
	public final void prepareEditor(TableViewDataField fld){
		prepareEditor(fld.getDataField());
	}
	public void prepareEditor(DataField dataField){
	}
	public void setDataFormat(DataFormat df){
		this.df = df;
	}
	public DataFormat getDataFormat(){
		return df;
	}

	public abstract Object getValue(TableViewDataField fld);
	/**
	 * Routes to the abstract setValue, so subclasses can add steps around the write.
	 */
	public void setColumnValue(TableViewDataField fld, Object value){
		setValue(fld, value);
	}
	
	public abstract void setValue(TableViewDataField fld, Object value);

}
