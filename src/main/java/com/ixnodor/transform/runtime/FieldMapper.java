/*
 * Keeps a many-valued map from qualified field names to mapped field names, and resolves concrete
 * field ids through it. mapID looks up the id's qualified name and, for each mapped name, copies
 * the index values of the id's mapped parents into the matching prefix of the mapped path. The
 * single-result variants fall back to the nearest parent that has a mapping. Among several results
 * they pick the deepest one on a descendant chain.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FieldMapper implements Serializable {
	Map map = new HashMap();

	private List mapID0(String destFieldIDStr) {
		FieldId destFieldID = new FieldId(destFieldIDStr);
		String destFieldName = destFieldID.getQualifiedFieldName();
		// Copied because stored lists may be immutable singletons and must not be overwritten with
		// the indexed strings.
		List srcFieldNames = new ArrayList(getMappings0(destFieldName));

		for (int i=0; i<srcFieldNames.size(); i++) {
			String srcName = (String) srcFieldNames.get(i);
			FieldId srcFieldId = new FieldId(srcName);
			introduceFieldID(srcFieldId, destFieldID);
			srcFieldNames.set(i, srcFieldId.getFieldId(false));
		}
		return srcFieldNames;
	}

	private List getMappings0(String field) {
		List toRet = (List) map.get(field);
		if (toRet == null) {
			toRet = Collections.EMPTY_LIST;
		}
		return toRet;
	}

	private void introduceFieldID(FieldId srcFieldId, FieldId destFieldID) {
		// With "x" mapped to "a" and "x.y" mapped to "a.b", mapping "x[3].y" turns "a.b" into
		// "a[3].b[0]". The parent x[3] maps to "a", so the prefix "a" of the mapped id gets index
		// 3. The change lands in srcFieldId because the prefix shares its nodes.
		FieldId destParentSecId   = destFieldID.getParentFieldId();
		FieldId srcParentSecId    = srcFieldId.getParentFieldId();

		while (destParentSecId != null && srcParentSecId != null) {
			List srcMappings = getMappings0(destParentSecId.getQualifiedFieldName());
			if (srcMappings.size() > 0) {
				// Only the first mapping of a parent is used to find the prefix.
				String srcMapping = (String) srcMappings.get(0);
				int index = destParentSecId.getLastIndexValue();

				//set this index value in the corresponding field id on source side.
				FieldId matchedSrcFieldId = srcParentSecId.getFieldIdForQName(srcMapping);
				if (matchedSrcFieldId != null) {
					matchedSrcFieldId.setLastIndexValue(index);
					srcParentSecId = matchedSrcFieldId;
				}
			}

			destParentSecId = destParentSecId.getParentFieldId();
		}
	}

	public void addToMap(String destField, String srcField) {
		List existing = (List)map.get(destField);
		if (existing == null) {
			// The first value is stored as an immutable singleton, so a second add replaces it
			// with a growable copy.
			map.put(destField, Collections.singletonList(srcField));
		} else {
			if (! (existing instanceof ArrayList)) {
				existing = new ArrayList(existing);
				map.put(destField, existing);
			}
			existing.add(srcField);
		}
	}

	public List mapID(String srcFieldID) {
		if (srcFieldID == null) {
			return Collections.EMPTY_LIST;
		}
		return mapID0(srcFieldID);
	}

	public List mapField(String srcField) {
		if (srcField == null) {
			return Collections.EMPTY_LIST;
		}
		// Returns the stored list itself, or the shared immutable empty list.
		return getMappings0(srcField);
	}

	public String mapFieldSingle(String srcField) {
		List toRet = mapField(srcField);
		if (toRet.size() > 0) {
			return getFirstFieldName(toRet);
		}
		FieldId parentId = new FieldId(srcField).getParentFieldId();
		if (parentId != null) {
			return mapFieldSingle(parentId.getQualifiedFieldName());
		}
		return null;
	}

	/**
	 * Maps the given field id to a single mapped field id. If the field id itself has no mapping,
	 * the nearest parent with a mapping is used.
	 */
	public String mapIDSingle(String srcFieldID) {
		List toRet = mapID(srcFieldID);
		if (toRet.size() > 0) {
			return getFirstFieldId(toRet);
		}
		FieldId parentId = new FieldId(srcFieldID).getParentFieldId();
		if (parentId != null) {
			// The parent is rendered normalized, which drops its last index; "x[3].y" with no
			// mapping is retried as "x".
			return mapIDSingle(parentId.getFieldId());
		}
		return null;
	}

	private String getFirstFieldId(List toRet) {
		if (toRet != null && toRet.size() > 0) {
			if (toRet.size() == 1)
				return new FieldId((String)toRet.get(0)).toString();

			FieldId bestFieldID = null;
			// Keeps the first id unless a later one is its descendant; ["a", "a.b"] gives "a.b",
			// and ["a.b", "a"] also stays "a.b".
			for (Iterator iter = toRet.iterator(); iter.hasNext();) {
				FieldId id = new FieldId((String)iter.next());
				if (bestFieldID == null) {
					bestFieldID = id;
					continue;
				}
				if (bestFieldID.isAncestorOf(id)) {
					bestFieldID = id;
				}
			}
			return bestFieldID.toString();
		}
		return null;
	}

	private String getFirstFieldName(List toRet) {
		if (toRet != null && toRet.size() > 0) {
			if (toRet.size() == 1)
				return new FieldId((String)toRet.get(0)).getQualifiedFieldName();

			FieldId bestFieldID = null;
			for (Iterator iter = toRet.iterator(); iter.hasNext();) {
				FieldId id = new FieldId((String)iter.next());
				if (bestFieldID == null) {
					bestFieldID = id;
					continue;
				}
				if (bestFieldID.isAncestorOf(id)) {
					bestFieldID = id;
				}
			}
			return bestFieldID.getQualifiedFieldName();
		}
		return null;
	}
}
