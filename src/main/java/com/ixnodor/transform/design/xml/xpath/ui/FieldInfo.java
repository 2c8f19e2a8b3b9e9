/*
 * Mutable record for one field: its name, a section flag, and separate string and node values for
 * two anchors, a location and a column, plus a parent context node. Each string setter and node
 * setter changes only its own field, so nothing keeps a string and its node consistent. The static
 * isTableElement classifies a node by its name alone.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import org.w3c.dom.Node;

public class FieldInfo {
	/**
	 * These fields are package-private, so code in the same package can read and change them
	 * without the setters.
	 */
	boolean section = false;
	String fieldName;
	String anchor1;
	Node anchor1Element;
	
	String anchor2;
	Node anchor2Element;

	
	String location;
	Node locationElement;
	
	String column;
	Node columnElement;
	private Node parentContextElement;
	/**
	 * Only the name is set here; every string and node starts null and section starts false.
	 */
	public FieldInfo(String fieldname) {
		this.fieldName = fieldname;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getAnchor1() {
		return anchor1;
	}
	public void setAnchor1(String anchor1) {
		this.anchor1 = anchor1;
	}
	public String getAnchor2() {
		return anchor2;
	}
	public void setAnchor2(String anchor2) {
		this.anchor2 = anchor2;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setColumn(String column) {
		this.column = column;
	}
	public String getColumn() {
		return column;
	}
	public Node getAnchor1Element() {
		return anchor1Element;
	}
	public void setAnchor1Element(Node anchor1Element) {
		this.anchor1Element = anchor1Element;
	}
	public Node getAnchor2Element() {
		return anchor2Element;
	}
	public void setAnchor2Element(Node anchor2Element) {
		this.anchor2Element = anchor2Element;
	}
	public Node getLocationElement() {
		return locationElement;
	}
	public void setLocationElement(Node locationElement) {
		this.locationElement = locationElement;
	}
	public Node getColumnElement() {
		return columnElement;
	}
	public void setColumnElement(Node columnElement) {
		this.columnElement = columnElement;
	}
	public boolean isSection() {
		return section;
	}
	public void setSection(boolean section) {
		this.section = section;
	}
	/**
	 * Compares the node name exactly and case-sensitively, so "TABLE" or a prefixed name such as
	 * "h:table" gives false. A null node throws NullPointerException.
	 */
	public static boolean isTableElement(Node locationElement) {
		String locationElementName = locationElement.getNodeName();
		if ("table".equals(locationElementName)) {
			return true;
		}
		return false;
	}
	
	public Node getParentContextElement() {
		return parentContextElement;
	}
	public void setParentContextElement(Node parentContextElement) {
		this.parentContextElement = parentContextElement;
	}
	

}
