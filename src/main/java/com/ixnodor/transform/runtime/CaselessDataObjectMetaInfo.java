/*
 * Variant of DataObjectMetaInfoImpl whose createMap override yields a map that compares String
 * keys without regard to letter case.
 */
package com.ixnodor.transform.runtime;

import java.util.Map;
import java.util.TreeMap;

public class CaselessDataObjectMetaInfo extends DataObjectMetaInfoImpl {
	public CaselessDataObjectMetaInfo(String name,
			DataObjectMetaInfo baseMetaInfo, FieldMetaInfo[] fields) {
		super(name, baseMetaInfo, fields);
	}

	public CaselessDataObjectMetaInfo(String name, FieldMetaInfo[] fields) {
		super(name, fields);
	}

	protected Map createMap() {
		// Keys must be non-null Strings, and "Name" and "NAME" share one entry.
		return new TreeMap(String.CASE_INSENSITIVE_ORDER);
	}
}
