/*
 * Holds the text of one resource per locale as a list of LocaleValue entries, looked up by linear
 * scan with Locale.equals. setValue updates an existing entry or appends one, so entries added
 * through it stay one per locale. clone copies every entry, and cleanupUnusedLocalValues drops
 * entries whose locale is not in a given list.
 */
package com.ixnodor.transform.design.resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ResourceValue implements Cloneable {
	List localeValues = new ArrayList();

	public ResourceValue() {
	}

	public String getValue(Locale locale) {
		LocaleValue localeValue = getLocaleValue(locale);
		if (localeValue != null) {
			return localeValue.getValue();
		}
		return null;
	}

	public LocaleValue getLocaleValue(Locale locale) {
		for (int i = 0; i < localeValues.size(); i++) {
			LocaleValue localeValue = (LocaleValue) localeValues.get(i);
			// A null locale matches only an entry whose locale is null, which keeps equals from
			// being called on null.
			if (locale == null) {
				if (localeValue.getLocale() == null) {
					return localeValue;
				}
			}
			else if (locale.equals(localeValue.getLocale())) {
				return localeValue;
			}
		}
		return null;
	}

	public void setValue(Locale locale, String value) {
		LocaleValue localeValue = getLocaleValue(locale);
		if (localeValue != null) {
			localeValue.setValue(value);
		}
		else {
			localeValue = new LocaleValue(locale, value);
			localeValues.add(localeValue);
		}
	}

	public List getLocaleValues() {
		// Returns the live list; adding to it directly bypasses the one-entry-per-locale rule that
		// setValue keeps.
		return localeValues;
	}

	public Object clone() {
		try {
			ResourceValue cloned = (ResourceValue) super.clone();
			// A fresh list of cloned entries means setValue on the clone cannot change this
			// object's text.
			cloned.localeValues = new ArrayList();
			for (int i = 0; i < this.localeValues.size(); i++) {
				LocaleValue localeValue = (LocaleValue) localeValues.get(i);
				cloned.localeValues.add(localeValue.clone());
			}
			return cloned;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * Returns the default value for this Resource.
	 * 
	 * @return default value, may be <code>null</code>.
	 */
	public String getDefaultLocaleValue() {
		LocaleValue localeValue = getLocaleValue(Resources.DEFAULT_LOCALE);
		if (localeValue != null) {
			return localeValue.getValue();
		}
		return null;
	}

	public void cleanupUnusedLocalValues(List availableLocales) {
		Iterator iterator = localeValues.iterator();
		while (iterator.hasNext()) {
			LocaleValue localeValue = (LocaleValue) iterator.next();
			// Membership uses Locale.equals, so the default locale's text survives only if the
			// given list holds an equal locale.
			if (!availableLocales.contains(localeValue.getLocale())) {
				iterator.remove();
			}
		}
	}
}
