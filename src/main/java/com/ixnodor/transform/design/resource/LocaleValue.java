package com.ixnodor.transform.design.resource;

import java.util.Locale;

/**
 * LocaleValue element represents a locale specific value of a resource.
 */
// Both normal form field and simple property have instances of LocaleValue.
public class LocaleValue implements Cloneable {
	Locale locale;
	String value;

	/**
	 * Create a LocaleValue.
	 */
	public LocaleValue(Locale locale, String value) {
		this.locale = locale;
		this.value = value;
	}

	/**
	 * Return the locale for which this value is applicable.
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Return the locale specific value for the resource.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set the locale specific value for the resource.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}

	public String getLocaleName() {
		// An empty language marks the root locale, which is shown as "Default" because its display
		// name would otherwise be blank.
		if (locale.getLanguage().length() == 0) {
			return "Default";
		}
		return locale.getDisplayName();
	}

	public boolean isDefaultLocale() {
		return locale.getLanguage().equals("");
	}

	/**
	 * Checks whether this LocaleValue has a non-empty value.
	 */
	public boolean hasValidValue() {
		return value != null && value.length() > 0;
	}

	protected Object clone() {
		try {
			// A shallow copy is enough because Locale and String are immutable, and setValue on
			// the copy only replaces its own reference.
			LocaleValue cloned = (LocaleValue) super.clone();
			return cloned;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
