/*
 * Join condition that matches two objects when fieldName1 of the first equals fieldName2 of the
 * second under CachedSectionFunctions.compareValue.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;

public class DataObjectJoinFieldMatch implements DataObjectJoinCondition {

	private String fieldName1;
	private String fieldName2;
	
	public DataObjectJoinFieldMatch(String fieldName1, String fieldName2) {
		this.fieldName1 = fieldName1;
		this.fieldName2 = fieldName2;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.etl.DataObjectJoinCondition#accept(com.ixnodor.transform.runtime.DataObject, com.ixnodor.transform.runtime.DataObject)
	 */
	public boolean accept(DataObject object1, DataObject object2) {
		Object value1 = object1.getField(fieldName1);
		// A null second object counts as a null value, so it matches only a null first field.
		Object value2 = object2 == null ? null : object2.getField(fieldName2);
		return CachedSectionFunctions.compareValue(value1, value2) == 0;
	}

}
