package com.ixnodor.transform.design.resource;

import java.util.Locale;

/**
 * A resource value field is a field or section that has a value associated with it.
 * 
 */
public interface ResourceValueField extends ResourceField {

	/**
	 * The implementations shown return null when the locale has no entry, with no fallback to the
	 * default locale.
	 */
	String getValue(Locale locale);

	/**
	 * Returns the default value for this Resource.
	 * 
	 * @return default value, may be <code>null</code>.
	 */
	String getDefaultLocaleValue();

	void setValue(Locale locale, String value);

	boolean hasMultipleValues();

	boolean isList();

	void setList(boolean list);

	ResourceValue getResourceValue();

	public void setResourceValue(ResourceValue resourceValue);
}
