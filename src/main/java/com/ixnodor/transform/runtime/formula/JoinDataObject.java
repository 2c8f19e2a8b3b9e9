/*
 * Joins two data objects into one record whose fields are the first object's fields followed by
 * the second's. Each index-based read or write subtracts the first object's field count, which is
 * read again on every call, and routes to the first object when the result is negative, otherwise
 * to the second with the shifted index. The join has no parent or root of its own.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectBase;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;

public class JoinDataObject extends DataObjectBase {
	private static final long serialVersionUID = -1469575280725029113L;
	/**
	 * Returned as given; nothing here derives it from the two sections.
	 */
	private DataObjectMetaInfo metaInfo;
	private DataObject firstSectionDataObject;
	private DataObject secondSectionDataObject;

	public JoinDataObject(
		DataObject firstSectionDataObject,
		DataObject secondSectionDataObject,
		DataObjectMetaInfo metaInfo) {
		this.firstSectionDataObject = firstSectionDataObject;
		this.secondSectionDataObject = secondSectionDataObject;
		this.metaInfo = metaInfo;
	}

	@Override
	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}

	@Override
	public DataObjectSection getParentSection() {
		// The join is never attached to a section, so setParentSection ignores its argument.
		return null;
	}

	@Override
	public void setParentSection(DataObjectSection section) {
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
		// True only when both sections are empty.
		return firstSectionDataObject.isEmpty() && secondSectionDataObject.isEmpty();
	}
	
	@Override
	public boolean isNull(int index) throws FieldNotFoundException {
		// With three fields in the first section, index 4 gives 1 and reads the second section's
		// field 1, while index 2 gives -1 and reads the first section's field 2.
		int tempIndex = index - firstSectionDataObject.getFieldCount();
		if (tempIndex < 0)
			return firstSectionDataObject.isNull(index);
		return secondSectionDataObject.isNull(tempIndex);
	}
	
	@Override
	public void setNull(int index) throws FieldNotFoundException {
		int tempIndex = index - firstSectionDataObject.getFieldCount();
		if (tempIndex < 0)
			firstSectionDataObject.setNull(index);
		else
			secondSectionDataObject.setNull(tempIndex);
	}

	@Override
	public boolean isNull(String fieldName) throws FieldNotFoundException {
		// The name is turned into a combined index first and then routed like any index.
		return isNull(getFieldIndex(fieldName));
	}

	@Override
	public Object getField(int index) throws FieldNotFoundException {
		int tempIndex = index - firstSectionDataObject.getFieldCount();
		if (tempIndex < 0)
			return firstSectionDataObject.getField(index);
		return secondSectionDataObject.getField(tempIndex);
	}

	@Override
	public void setField(int index, Object value) throws FieldNotFoundException, FieldTypeMismatchException {
		// Uses the same split as getField, so a write reaches the field that a read at that index
		// returns.
		int tempIndex = index - firstSectionDataObject.getFieldCount();
		if (tempIndex < 0)
			firstSectionDataObject.setField(index, value);
		else
			secondSectionDataObject.setField(tempIndex, value);
	}
}
