/*
 * Represents a dotted name as a chain of nodes, each holding a parent link and its own segment.
 * The qualified name, its length and the depth are recomputed up the chain on each call, so a
 * renamed ancestor shows up in every descendant.
 */
package com.ixnodor.transform.design.codegen.java;

public class QualifiedName implements Comparable {
	final QualifiedName parent;
	String name;
	
	public QualifiedName(QualifiedName parent, String name) {
		this.parent = parent;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	void setName(String name) {
		this.name = name;
	}
	
	public String getQualifiedName() {
		String qName = name;
		if (parent != null) {
			qName = parent.getQualifiedName() + "." + name;
		}
		return qName;
	}
	
	/**
	 * With parent "a" and name "bc", the result is 2 + 1 + 1 = 4, the length of "a.bc".
	 */
	public int getQualifiedLength() {
		int length = name.length();
		if (parent != null) {
			length += parent.getQualifiedLength() + 1;
		}
		return length;
	}
	
	public QualifiedName getParent() {
		return parent;
	}

	/**
	 * Parents are compared first, recursively, and the own names only break ties. When only one
	 * side has a parent, the side without one sorts first, so "b" comes before "a.c".
	 */
	public int compareTo(Object o) {
		int toRet = 0;
		QualifiedName that = (QualifiedName) o;
		if (parent != null && that.parent != null) {
			toRet = parent.compareTo(that.parent);
		} else if (parent != that.parent) {
			if (parent == null) {
				toRet = -1;
			}
			if (that.parent == null) {
				toRet = 1;
			}
		}
		if (toRet == 0) {
			toRet = name.compareTo(that.name);
		}
		return toRet;
	}
	
	@Override
	public String toString() {
		return getQualifiedName();
	}
	
	public int getDepth() {
		return parent != null ? parent.getDepth() + 1 : 1;
	}
}
