/*
 * Presents a wrapped data object as having one extra trailing column, whose index equals the
 * wrapped object's field count. Reads, null checks and writes at that index use the stored column
 * value, and every other index is passed to the wrapped object. The metadata is the one given by
 * the caller, and no parent section or root is kept.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectBase;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;

public class DataObjectWithNewColumn extends DataObjectBase {

	private static final long serialVersionUID = -1469575280725029113L;
	private DataObjectMetaInfo metaInfo;

	public DataObjectWithNewColumn(DataObject readDataObject,
			Object newColumnValue, DataObjectMetaInfo metaInfo) {
		this.dataObject = readDataObject;
		this.columnValue = newColumnValue;
		this.metaInfo = metaInfo;
	}

	private DataObject dataObject;
	private Object columnValue;

	public DataObjectSection getParentSection() {
		return null;
	}

	public void setParentSection(DataObjectSection parent) {
	}

	public DataObject getRootDataObject() {
		return null;
	}

	/**
	 * With no parent section, the qualified name is just the field name.
	 */
	public String getQualifiedName(int indexOfTheField)
			throws FieldNotFoundException {
		return getFieldName(indexOfTheField);
	}

	public boolean isEmpty() {
		// Empty only when the wrapped object is empty and the extra column holds null.
		return dataObject.isEmpty() && columnValue == null;
	}

	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}

	public boolean isNull(int indexOfTheField) throws FieldNotFoundException {
		// For example, if the wrapped object has 3 fields (0 to 2), index 3 is the appended column
		// and indexes 0 to 2 go to the wrapped object.
		if (indexOfTheField == dataObject.getFieldCount())
			return columnValue == null;
		return dataObject.isNull(indexOfTheField);
	}

	@Override
	public void setNull(int indexOfTheField) throws FieldNotFoundException {
	}

	public Object getField(int indexOfTheField) throws FieldNotFoundException {
		if (indexOfTheField == dataObject.getFieldCount())
			return columnValue;
		return dataObject.getField(indexOfTheField);
	}

	public void setField(int indexOfTheField, Object value)
			throws FieldNotFoundException, FieldTypeMismatchException {
		// A write to the appended column replaces the stored value with no type check. Writes to
		// any other index are passed on and may throw the wrapped object's exceptions.
		if (indexOfTheField == dataObject.getFieldCount())
			columnValue = value;
		else
			dataObject.setField(indexOfTheField, value);
	}

}
