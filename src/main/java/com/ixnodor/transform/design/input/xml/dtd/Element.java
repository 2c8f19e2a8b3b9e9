/*
 * An Element is a Field that owns an ordered list of child fields: attributes, Value fields,
 * nested elements and generated groups. Adding a child sets the child's parent, choice marks the
 * children as alternatives, and elementReference links a stub to the Element built earlier for the
 * same declaration.
 */
package com.ixnodor.transform.design.input.xml.dtd;

import java.util.List;
import java.util.Vector;

public class Element extends Field {
	private List fields = new Vector(); // <Field>
	Object userObject;
	private Element elementReference; // used when element is element reference
	boolean choice;
	public Element(String name,boolean required, FieldType fieldType){
		super(name,required,false,fieldType);
	}

	public Element(String name,boolean required){
		super(name,required,false,FieldType.ELEMENT);
	}

	public boolean isChoice() {
		return choice;
	}
	public void setChoice(boolean choice) {
		this.choice = choice;
	}
	
	
	/**
	 * A maxOccurs of -1 means no upper bound.
	 */
	public boolean isUnBounded() {
		if (maxOccurs == -1)
			return true;
		return false;
	}
	
	
	public void addFields(List flds) {
		for (int i = 0; i < flds.size(); i++) {
			Field field = (Field) flds.get(i);
			addField(field);
		}
	}

	/**
	 * Each added field gets this element as its parent, so a field added to two elements keeps the
	 * last one.
	 */
	public void addField(Field fld) {
		fields.add(fld);
		fld.setParentElement(this);
	}

	int getFieldCount() {
		return fields.size();
	}
	
	public Field getField(int index){
		return (Field)fields.get(index);
	}
	
	/**
	 * Returns the live list; adding through it skips setting the parent.
	 */
	public List getFields() {
		return fields;
	}


	/**
	 * Depth-first: each child Element's name is tested before its own subtree is searched, and
	 * this element's own name is never compared.
	 */
	public Element getElementByName(String name, boolean recursive) {
		for (int i = 0; i < fields.size(); i++) {
			Field field = (Field) fields.get(i);
			if (field instanceof Element) {
				Element elm = (Element) field;
				if (elm.getName().equals(name))
					return elm;
				if (recursive) {
					elm = elm.getElementByName(name, recursive);
					if (elm != null)
						return elm;
				}
			}
		}
		return null;
	}

	

	public String toString() {
		String retVal = "";
		retVal += "Element Name : " + name + "\r\n";
		retVal += "  Fields : " + "\r\n";
		for (int i = 0; i < fields.size(); i++) {
			retVal += "      " + fields.get(i) + "\r\n";
		}
		return retVal;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public void setElementReference(Element elementReference) {
		this.elementReference = elementReference;
	}

	public Element getElementReference() {
		return elementReference;
	}

}
