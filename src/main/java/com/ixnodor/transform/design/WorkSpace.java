/*
 * Root design element that keeps an ordered list of child elements and, for children registered by
 * reference, an ElementInfo holding a name and an opaque reference in a map keyed by the element.
 * A ReferenceElement can be added first as a lightweight child carrying only names;
 * replaceReference later swaps it for the real element at the same list position. The map is
 * transient, so after deserialization readObject leaves it empty and every getElementInfo call
 * returns null until children are registered again.
 */
package com.ixnodor.transform.design;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkSpace extends DesignElement {

	public void validate(ValidationMessageListener msgListener) {
	}

	public void find(DesignElementFindProperties findProperties, FindMessageListener msgListener) {
	}

	public String getDisplayName() {
		// Zero and one child both take the singular label, e.g. two children with name "ws" give
		// "Workspace 'ws' (2 projects)" and none gives "(0 project)".
		String projectLabel = (getChildCount() <= 1) ? "project" : "projects";
		return "Workspace '" + getName() + "' (" + getChildCount() + " " + projectLabel + ")";
	}

	public int getChildCount() {
		return elements.size();
	}

	public IDesignElement getChild(int index) {
		return (IDesignElement) elements.get(index);
	}

	public boolean shouldExpandOnDemand() {
		return true;
	}

	/**
	 * Updates both the map and the list; adding the same element twice lists it twice but leaves
	 * one map entry, holding the latest info.
	 */
	public void addChildElementReference(IDesignElement elm, String elmName, Object reference) {
		ElementInfo info = new ElementInfo(elm, elmName, reference);
		elementMap.put(elm, info);
		elements.add(elm);
	}

	public void addChildElementReference(String elmName, String displayName) {
		// The placeholder's own name is elmName, so getReferenceName returns the name it was
		// registered under, and its reference is null.
		ReferenceElement refElm = new ReferenceElement(elmName, displayName);
		addChildElementReference(refElm, elmName, null);
	}

	/**
	 * Goes only into the list, so getElementInfo returns null for elements added this way.
	 */
	public void addChildElement(IDesignElement elm) {
		elements.add(elm);
	}

	/**
	 * referenceElm must be in the list: indexOf gives -1 otherwise, and set(-1, ...) throws
	 * IndexOutOfBoundsException after the map has already been changed.
	 */
	public void replaceReference(IDesignElement referenceElm, IDesignElement elm, String elmName, Object reference) {
		ElementInfo info = new ElementInfo(elm, elmName, reference);
		elementMap.remove(referenceElm);
		elementMap.put(elm, info);
		int refElmIndex = elements.indexOf(referenceElm);
		elements.set(refElmIndex, elm);
	}

	public boolean canDelete(IDesignElement elm) {
		return elements.contains(elm);
	}

	/**
	 * The node is marked modified even when elm is not a child; List.remove drops only the first
	 * occurrence and its result is what is returned.
	 */
	public boolean delete(IDesignElement elm) {
		setNodeModified(true);
		elementMap.remove(elm);
		return elements.remove(elm);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public static class ElementInfo {
		IDesignElement elm;
		String elmName;
		transient Object reference; //not serialized

		ElementInfo(IDesignElement elm, String elmName, Object reference) {
			this.elm = elm;
			this.elmName = elmName;
			this.reference = reference;
		}

		public IDesignElement getElement() {
			return elm;
		}

		public String getElementName() {
			return elmName;
		}

		public void setElementName(String elmName) {
			this.elmName = elmName;
		}

		public Object getReference() {
			return reference;
		}
	}

	/**
	 * Child with no find or validate behaviour, showing displayName in place of the element it
	 * names until replaceReference swaps it out.
	 */
	public static class ReferenceElement extends DesignElement {

		ReferenceElement(String name, String displayName) {
			super(name);
			this.displayName = displayName;
		}

		public void find(DesignElementFindProperties findProperty, FindMessageListener msgListener) {
		}

		public String getDisplayName() {
			return this.displayName;
		}

		public String getReferenceName() {
			return getName();
		}

		public void validate(ValidationMessageListener msgListener) {
		}

		String displayName;
	}

	/**
	 * Null for children added through addChildElement, for elements that are not children, and for
	 * every element after deserialization.
	 */
	public ElementInfo getElementInfo(IDesignElement elm) {
		return (ElementInfo) elementMap.get(elm);
	}

	public boolean isRoot() {
		return true;
	}

	public WorkSpace(String name) {
		super(name);
	}

	private List elements = new ArrayList();

	//map of elements (key) and the info (value)
	private transient Map elementMap = new HashMap();

	/**
	 * defaultReadObject restores the list, file name and description; the transient map comes back
	 * null, and without recreating it here every put or get would throw NullPointerException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		elementMap = new HashMap();
	}
	private String fileName;
	private String description;

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	static final private long serialVersionUID = -7752524792442201113L;

}
