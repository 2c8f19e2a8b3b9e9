/*
 * Represents a dotted field path such as "a[2].b" as a list of nodes, each holding a name, an
 * index value and whether an index was written in the text. A string is parsed once into nodes,
 * and the getters render those nodes back in several forms: qualified with no indexes, normalized
 * with every index except the last, or with all indexes. Parent and sub ids are built from subList
 * views, so they share node objects with the id they came from. As a result, setLastIndexValue on
 * a prefix also changes the node in the original id.
 */
package com.ixnodor.transform.runtime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldId {
	/**
	 * Raw list of FieldNodeInfo; it may be a subList view of another id's list when it was built
	 * by getParentFieldId or getSubFieldId.
	 */
	private List nodes;

	public FieldId(String fieldId) {
		// A null string gives an id with zero nodes, while an empty string parses to one node with
		// an empty name.
		if (fieldId == null) {
			this.nodes = new ArrayList();
		}
		else {
			this.nodes = parseFieldId(fieldId);
		}
	}

	public FieldId(List nodes) {
		// Keeps the given list itself rather than a copy, so later changes to the list or its
		// nodes show through.
		this.nodes = nodes;
	}

	public int length() {
		return nodes.size();
	}

	public boolean equals(Object other) {
		// Equal only with the same node count and each pair matching on name and index value;
		// whether an index was specified is not compared.
		if (other instanceof FieldId) {
			FieldId otherFieldId = (FieldId) other;
			if (nodes.size() == otherFieldId.nodes.size()) {
				for (int i=0; i<nodes.size(); i++) {
					FieldNodeInfo fieldNodeInfo = (FieldNodeInfo) nodes.get(i);
					FieldNodeInfo otherFieldNodeInfo = (FieldNodeInfo) otherFieldId.nodes.get(i);
					if (!fieldNodeInfo.equals(otherFieldNodeInfo)) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if this FieldId equals one of the parents of the given FieldId.
	 */
	public boolean isAncestorOf(FieldId id) {
		// Starts from the given id's parent, so an id is never its own ancestor; "a" is an
		// ancestor of "a.b.c", but "a.b" is not one of "a.c".
		for (FieldId parent=id.getParentFieldId(); parent != null; parent=parent.getParentFieldId()) {
			if (this.equals(parent))
				return true;
		}
		return false;
	}

	public String toString() {
		return getFieldId(true);
	}

	/**
	 * Names only, no indexes: "a[2].b[5]" gives "a.b".
	 */
	public String getQualifiedFieldName() {
		StringBuffer toRet = new StringBuffer();
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			FieldNodeInfo fieldNodeInfo = (FieldNodeInfo) iter.next();
			Object name = fieldNodeInfo.getName();
			if (toRet.length() > 0) {
				toRet.append('.');
			}
			toRet.append(name);
		}
		return toRet.toString();
	}

	public String getFieldId() {
		return getFieldId(true);
	}

	public String getFieldId(boolean normalized) {
		return getFieldId(normalized, '.');
	}

	public String getFieldId(boolean normalized, char separator) {
		StringBuffer toRet = new StringBuffer();
		for (int i=0; i<nodes.size(); i++) {
			FieldNodeInfo fieldNodeInfo = (FieldNodeInfo) nodes.get(i);
			Object name = fieldNodeInfo.getName();

			if (toRet.length() > 0) {
				toRet.append(separator);
			}
			toRet.append(name);
			// Every node but the last gets its bracketed index, and the last gets one only when
			// normalized is false; "a[2].b" gives "a[2].b" normalized and "a[2].b[0]" otherwise.
			if (i < nodes.size()-1 || !normalized) {
				toRet.append('[');
				toRet.append(fieldNodeInfo.getIndexValue());
				toRet.append(']');
			}
		}
		return toRet.toString();
	}

	public String getFullPath(char separator) {
		StringBuffer toRet = new StringBuffer();
		for (int i=0; i<nodes.size(); i++) {
			FieldNodeInfo fieldNodeInfo = (FieldNodeInfo) nodes.get(i);
			Object name = fieldNodeInfo.getName();

			if (toRet.length() > 0) {
				toRet.append(separator);
			}
			toRet.append(name);
			// Unlike getFieldId, only indexes that were written in the text are shown, and the
			// last is always dropped; "a[2].b[5]" with '/' gives "a[2]/b".
			if (i < nodes.size()-1 && fieldNodeInfo.isIndexSpecified()) {
				toRet.append('[');
				toRet.append(fieldNodeInfo.getIndexValue());
				toRet.append(']');
			}
		}
		return toRet.toString();
	}

	public String getFieldNameAt(int index) {
		// An index at or past the end gives "" here and in getFieldComponentAt, -1 from
		// getFieldIndexAt and false from isIndexSpecifiedAt; the index must not be negative.
		if (nodes.size() > index) {
			FieldNodeInfo fieldNodeInfo = (FieldNodeInfo) nodes.get(index);
			return fieldNodeInfo.getName().toString();
		}
		return "";
	}

	public Object getFieldComponentAt(int index) {
		if (nodes.size() > index) {
			FieldNodeInfo fieldNodeInfo = (FieldNodeInfo) nodes.get(index);
			return fieldNodeInfo.getName();
		}
		return "";
	}

	public int getFieldIndexAt(int index) {
		if (nodes.size() > index) {
			FieldNodeInfo fieldNodeInfo = (FieldNodeInfo) nodes.get(index);
			return fieldNodeInfo.getIndexValue();
		}
		return -1;
	}

	public boolean isIndexSpecifiedAt(int index) {
		if (nodes.size() > index) {
			FieldNodeInfo fieldNodeInfo = (FieldNodeInfo) nodes.get(index);
			return fieldNodeInfo.isIndexSpecified();
		}
		return false;
	}

	public int getFieldLevels() {
		return nodes.size();
	}

	public FieldId getParentFieldId() {
		// An id with one node or none has no parent, which is what ends the parent walks in
		// isAncestorOf and FieldMapper.
		if (nodes.size() > 1) {
			return new FieldId(nodes.subList(0,nodes.size()-1));
		}
		return null;
	}

	public FieldId getSubFieldId(int uptoIndex) {
		// uptoIndex is the number of leading nodes kept and must lie within 0 to length().
		return new FieldId(nodes.subList(0, uptoIndex));
	}

	private List parseFieldId(String fieldId) {
		// Single pass: text between '[' and ']' collects the index, a '.' outside brackets closes
		// the current node, and any other character extends the name. "a[2].b" yields (a, 2,
		// specified) and (b, 0, not specified).
		List fieldNodes = new ArrayList();
		boolean inIndex = false;
		StringBuffer indexStr = new StringBuffer();
		StringBuffer fieldName = new StringBuffer();
		int indexValue = 0;
		boolean indexSpecified = false;
		for (int i=0; i<fieldId.length(); i++) {
			char c = fieldId.charAt(i);
			if (inIndex) {
				if (c == ']') {
					indexValue = parseInt(indexStr.toString());
					indexSpecified = true;
					inIndex = false;
				}
				else {
					indexStr.append(c);
				}
			}
			else {
				if (c == '[') {
					inIndex = true;
				}
				else if (c == '.') {
					fieldNodes.add(new FieldNodeInfo(fieldName.toString(), indexValue, indexSpecified));
					indexValue = 0;
					indexSpecified = false;
					fieldName.setLength(0);
					indexStr.setLength(0);
				}
				else {
					fieldName.append(c);
				}
			}
		}
		// The last node is added after the loop, so a trailing '.' leaves a last node with an
		// empty name.
		fieldNodes.add(new FieldNodeInfo(fieldName.toString(), indexValue, indexSpecified));
		return fieldNodes;
	}

	private int parseInt(String indexStr) {
		try {
			// Text that is not a number gives index 0, since NumberFormatException is an
			// IllegalArgumentException.
			return Integer.parseInt(indexStr);
		}
		catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public int getLastIndexValue() {
		// Requires at least one node; FieldMapper uses this pair to copy an index from one path
		// onto another.
		FieldNodeInfo node = (FieldNodeInfo) nodes.get(nodes.size()-1);
		return node.getIndexValue();
	}

	public void setLastIndexValue(int index) {
		FieldNodeInfo node = (FieldNodeInfo) nodes.get(nodes.size()-1);
		node.setIndexValue(index);
	}

	/**
	 * Creates a fieldId object corresponding to a sub FieldId, which has the same qualified name as the one
	 * specified. Returns null if asked sub fieldId doesn't exist.
	 */
	public FieldId getFieldIdForQName(String qName) {
		// For id "a[1].b[2].c" and qName "a.b", count is 2, and the prefix "a[1].b[2]" has
		// qualified name "a.b", so it is returned; "a.c" gives null.
		int count = getFieldPartCount(qName);
		if (nodes.size() >= count) {
			FieldId subFieldId = getSubFieldId(count);
			if (subFieldId.getQualifiedFieldName().equals(qName)) {
				return subFieldId;
			}
		}
		return null;
	}

	/**
	 * returns number of dot separated parts in the qName.
	 */
	private int getFieldPartCount(String qName) {
		// Counts the dots and adds one, so "" counts 1 and "a.b.c" counts 3.
		int start=0;
		int count=0;
		while (true) {
			start =qName.indexOf('.', start);
			if (start==-1)
				break;
			count++;
			start++;
		}
		return count+1;
	}

	public static class FieldNodeInfo {
		private Object name;
		private int indexValue;
		boolean indexSpecified;

		/**
		 * Marks the index as specified.
		 */
		public FieldNodeInfo(String name, int indexValue) {
			this (name, indexValue, true);
		}

		public FieldNodeInfo(String name, int indexValue, boolean indexSpecified) {
			this.name = name;
			this.indexValue = indexValue;
			this.indexSpecified = indexSpecified;
		}

		public boolean isIndexSpecified() {
			return indexSpecified;
		}

		public int getIndexValue() {
			return indexValue;
		}

		public void setIndexValue(int index) {
			this.indexValue = index;
		}

		public Object getName() {
			return name;
		}

		public boolean equals(Object other) {
			if (other instanceof FieldNodeInfo) {
				FieldNodeInfo otherInfo = (FieldNodeInfo) other;
				if (this.name.equals(otherInfo.name) && this.indexValue == otherInfo.indexValue) {
					return true;
				}
			}
			return false;
		}
	}
}
