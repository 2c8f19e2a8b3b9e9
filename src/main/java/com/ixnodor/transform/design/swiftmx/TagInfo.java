/*
 * Plain holder for tag data. The tag is fixed by the constructor, and every other field starts at
 * its default (null, 0 or false) until its setter is called.
 */
package com.ixnodor.transform.design.swiftmx;

/**
 * What the MX meta data says about one XML tag: its readable name, description, level, whether
 * it is an attribute, and its code list.
 */
public class TagInfo {

	/**
	 * The only field that the constructor sets, and the only one without a setter.
	 */
	private String tag;
	private String name;
	private String description;
	private int level;
	private boolean attribute;
	private EnumerationInfo enumerationInfo;

	public TagInfo(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isAttribute() {
		return attribute;
	}

	public void setAttribute(boolean attribute) {
		this.attribute = attribute;
	}

	public void setEnumerationInfo(EnumerationInfo enumerationInfo) {
		this.enumerationInfo = enumerationInfo;
	}
}
