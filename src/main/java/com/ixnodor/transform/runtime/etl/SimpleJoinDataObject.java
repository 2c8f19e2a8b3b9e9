/*
 * Presents several DataObjects side by side as one flat record. A flat field index is resolved by
 * walking fieldCounts, subtracting each member's count until the index falls inside one, then
 * delegating with the local index. A null member reads as null fields and ignores writes. Parent
 * section and root are not tracked, and setNull does nothing.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectBase;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;

public class SimpleJoinDataObject extends DataObjectBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Parallel to fieldCounts: fieldCounts[i] is the number of fields that objects[i] contributes,
	 * and objects[i] may be null.
	 */
	private final DataObject[] objects;
	private final int[] fieldCounts;
	private DataObjectMetaInfo metaInfo;

	public SimpleJoinDataObject(DataObject[] objects, int[] fieldCounts, DataObjectMetaInfo metaInfo) {
		super();
		this.objects = objects;
		this.fieldCounts = fieldCounts;
		this.metaInfo = metaInfo;
	}

	@Override
	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}

	@Override
	public DataObjectSection getParentSection() {
		return null;
	}

	@Override
	public void setParentSection(DataObjectSection sec) {
		// Need not be supported for Join Data Object
	}

	@Override
	public DataObject getRootDataObject() {
		return null;
	}

	@Override
	public String getQualifiedName(int index) throws FieldNotFoundException {
		return getFieldName(index);
	}

	@Override
	public boolean isEmpty() {
		// Empty only when every non-null member is empty, so a record made only of null members
		// counts as empty.
		for (DataObject object : objects) {
			if (object != null && object.isEmpty() == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isNull(int index) throws FieldNotFoundException {
		// Example: with fieldCounts {3,4} and index 5, 5 is not below 3, so index becomes 2; 2 is
		// below 4, so field 2 of objects[1] is checked. An index past the total reports null.
		for (int i = 0; i < fieldCounts.length; i++) {
			int fieldCount = fieldCounts[i];
			if (index < fieldCount) {
				DataObject object = objects[i];
				return object == null || object.isNull(index);
			}
			index -= fieldCount;
		}
		return true;
	}

	@Override
	public void setNull(int index) throws FieldNotFoundException {
		// Do nothing
	}

	@Override
	public boolean isNull(String fieldName) throws FieldNotFoundException {
		return isNull(getFieldIndex(fieldName));
	}

	@Override
	public Object getField(int index) throws FieldNotFoundException {
		// Uses the same walk as isNull; an index past the total returns null rather than throwing.
		for (int i = 0; i < fieldCounts.length; i++) {
			int fieldCount = fieldCounts[i];
			if (index < fieldCount) {
				DataObject object = objects[i];
				if (object != null) {
					return object.getField(index);
				} else {
					return null;
				}
			}
			index -= fieldCount;
		}
		return null;
	}
	
	@Override
	public void setField(int index, Object value) throws FieldNotFoundException, FieldTypeMismatchException {
		// Writes that fall on a null member or past the total are silently dropped.
		for (int i = 0; i < fieldCounts.length; i++) {
			int fieldCount = fieldCounts[i];
			if (index < fieldCount) {
				DataObject object = objects[i];
				if (object != null) {
					object.setField(index, value);
				}
				break;
			}
			index -= fieldCount;
		}
	}
}
