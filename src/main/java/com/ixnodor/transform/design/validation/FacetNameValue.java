package com.ixnodor.transform.design.validation;

/**
 * Simple holder. The "" defaults are always overwritten by the constructor arguments, which may be
 * null; description has no default.
 */
public class FacetNameValue {
	private String name="";
	private String value="";
	private String description;

	public FacetNameValue(String facetName, String facetValue, String desc) {
		name = facetName;
		value = facetValue;
		description = desc;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param facetName The name to set.
	 */
	public void setName(String facetName) {
		name = facetName;
	}

	/**
	 * @param facetValue The value to set.
	 */
	public void setValue(String facetValue) {
		value = facetValue;
	}
	
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
