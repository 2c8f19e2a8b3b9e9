/*
 * Base of the report item settings: subclasses give the type name and the dump text, while this
 * class keeps the name, the current visibility and the default visibility. It also copies the
 * visibility over from an edited copy.
 */
package com.ixnodor.transform.design.config;

/**
 * One named item of a report (a table or a table column) with its visibility. The default
 * visibility is the one the report itself gives the item; only items that differ from it count as
 * changes when the settings are saved.
 */
public abstract class ReportItemConfiguration implements Cloneable {
	String name;

	boolean visible = true;

	/**
	 * Both flags start true, so a new item is visible and counts as unchanged until one of them is
	 * set.
	 */
	boolean defaultVisible = true;

	public ReportItemConfiguration(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDefaultVisible() {
		return defaultVisible;
	}

	public void setDefaultVisible(boolean defaultVisible) {
		this.defaultVisible = defaultVisible;
	}

	/**
	 * The type written to the "type" attribute, which ReportConfigurations maps back to a class.
	 */
	public abstract String getType();

	public abstract String dump();

	/**
	 * Takes the visibility of the modified item; the default stays as it is.
	 */
	public void apply(ReportItemConfiguration modifiedItem) {
		setVisible(modifiedItem.isVisible());
	}

	/**
	 * A shallow copy is independent, since the fields are a string and two booleans.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {}
		throw new InternalError();
	}

	public String toString() {
		return name;
	}
}
