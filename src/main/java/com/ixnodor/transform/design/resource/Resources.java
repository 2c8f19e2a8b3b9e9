/*
 * Owns the resource tree of one application, a ResourcesDataFormat of resource fields and
 * sections, along with the locales the resources are kept in and the currently active locale.
 * validate first strips from every resource value the texts of locales no longer in the available
 * list and then validates the tree, so removing a locale discards its texts at the next
 * validation. find searches names and descriptions and, when the helper asks for it, locale texts
 * and locale names. diff compares the trees and then the locale lists, reporting locales added or
 * removed.
 */
package com.ixnodor.transform.design.resource;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Represents a resources file which stores the internationalized data for an application.
 */
public class Resources extends DesignElement {

	/**
	 * Attribute label used when diff reports a locale as added or deleted.
	 */
	public static final String LOCALE = "Locale";

	ResourcesDataFormat resources = new ResourcesDataFormat("Resources");

	/**
	 * addAvailableLocale keeps this free of duplicates, but setAvailableLocales stores whatever
	 * list it is given.
	 */
	private List availableLocales = new ArrayList();

	/**
	 * Default locale is the locale specified by an empty string. This is also called the "root" locale.
	 */
	public static final Locale DEFAULT_LOCALE = new Locale("");

	/**
	 * The currently active locale.
	 */
	public Locale activeLocale = DEFAULT_LOCALE;

	public Resources() {
		super("Resources");
		// Sections are turned off on the root format, and the default locale is registered up
		// front so that default texts survive the cleanup in validate.
		resources.setSectionSupported(false);
		assignParent(resources);
		addAvailableLocale(DEFAULT_LOCALE);
	}

	public void synchronize(ValidationMessageListener messageListener) {
		// The listener is not used; only the resource tree's message fields are synchronized.
		resources.synchronizeMessageFields();
	}

	public String getContentName() {
		// Prefixes the cartridge name when there is one: a cartridge named Sales gives
		// Sales_Resources, and with no cartridge ancestor the name is just Resources.
		Cartridge cart = (Cartridge) getAncestorElement(Cartridge.class);
		String contentName = "Resources";
		if (cart != null) {
			contentName = cart.getName() + "_" + contentName;
		}
		return contentName;
	}

	public Locale getActiveLocale() {
		return activeLocale;
	}

	public void setActiveLocale(Locale activeLocale) {
		this.activeLocale = activeLocale;
	}

	public ResourcesDataFormat getResources() {
		return resources;
	}

	public void addAvailableLocale(Locale locale) {
		if (!isLocaleAvailable(locale)) {
			availableLocales.add(locale);
		}
	}

	private boolean isLocaleAvailable(Locale locale) {
		return availableLocales.contains(locale);
	}

	/**
	 * Validate the resources object and all its members.
	 * 
	 * @param listener the listener to which any error or warning messages are sent.
	 */
	public void validate(ValidationMessageListener listener) {
		// Cleanup must come before validation: texts for locales missing from the available list
		// are removed first, so they raise no errors. If setAvailableLocales installed a list
		// without the default locale, the default texts are removed here too, and each value field
		// then reports a missing value.
		cleanupUnusedLocalValues();
		resources.validate(listener);
	}

	private void cleanupUnusedLocalValues() {
		List availableLocales = getAvailableLocales();

		List allFields = resources.getAllFields();
		for (int i = 0; i < allFields.size(); i++) {
			DataField dataField = (DataField) allFields.get(i);

			// Only ResourceValueField entries hold locale texts, so only they are cleaned.
			if (dataField instanceof ResourceValueField) {
				ResourceValueField rf = (ResourceValueField) dataField;
				ResourceValue resourceValue = rf.getResourceValue();
				resourceValue.cleanupUnusedLocalValues(availableLocales);
			}
		}
	}

	public static List tokenizeListValues(String value) {
		// The whole string goes to ListUtil.fromCSV; field validation splits list values through
		// this method.
		List valueList = ListUtil.fromCSV(value);
		return valueList;

	}

	public List getAvailableLocales() {
		return availableLocales;
	}

	public void setAvailableLocales(List availableLocales) {
		this.availableLocales = availableLocales;
	}

	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		// Names and descriptions are always searched; locale texts and locale names only when the
		// helper says to search others.
		boolean searchLocales = designElementFindHelper.isShouldSearchOthers();

		findInNameAndDescription(designElementFindHelper, listener);

		if (searchLocales) {
			findInLocales(designElementFindHelper, listener);
		}
	}

	private void findInLocales(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
		ResourcesDataFormat resources = getResources();
		List resourcesList = resources.getAllFields();
		for (int i = 0; i < resourcesList.size(); i++) {
			DataField fld = (DataField) resourcesList.get(i);
			if (fld instanceof ResourceValueField) {
				ResourceValueField resourceField = (ResourceValueField) fld;
				List localeValues = resourceField.getResourceValue().getLocaleValues();
				for (int j = 0; j < localeValues.size(); j++) {
					LocaleValue localeValue = (LocaleValue) localeValues.get(j);
					String resourceValue = localeValue.getValue();
					String resourceName = localeValue.getLocaleName();
					// Value and locale name are tested separately, so one entry can report two
					// matches.
					if (designElementFindHelper.isMatch(resourceValue)) {
						listener.matchFound(resourceValue, resourceField, "Locale Value");
					}
					if (designElementFindHelper.isMatch(resourceName)) {
						listener.matchFound(resourceName, resourceField, "Locale Name");
					}
				}
			}
		}
	}

	private void findInNameAndDescription(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
		ResourcesDataFormat resources = getResources();
		List resourcesList = resources.getAllFields();
		for (int i = 0; i < resourcesList.size(); i++) {
			DataField fld = (DataField) resourcesList.get(i);
			if (fld instanceof ResourceValueField) {
				ResourceValueField resourceField = (ResourceValueField) fld;
				String resourceName = resourceField.getName();
				String description = resourceField.getDescription();
				designElementFindHelper.matchName(resourceName, resourceField, listener);
				designElementFindHelper.matchDescription(description, resourceField, listener);
			}
			else if (fld instanceof ResourceSection) {
				DataFieldSection sec = (DataFieldSection) fld;
				String resourceGroupName = sec.getName();
				String description = sec.getDescription();
				designElementFindHelper.matchName(resourceGroupName, sec, listener);
				designElementFindHelper.matchDescription(description, sec, listener);
			}
		}
	}

	public void diff(IDesignElement other, DiffMessageListener listener) {
		// The cast requires the other element to be Resources as well.
		Resources o = (Resources) other;

		this.getResources().diff(o.getResources(), listener);

		List locales1 = new ArrayList(getAvailableLocales());
		List locales2 = new ArrayList(o.getAvailableLocales());

		// Locales are paired by display name, so two locales with equal display names count as the
		// same locale.
		new ListMatcher(new LocaleComparator(this, o, listener)).match(locales1, locales2);
	}

	public ProjectScope getProjectScope() {
		// Null when there is no cartridge ancestor; the cartridge is cast to ProjectScope.
		return (ProjectScope) this.getAncestorElement(Cartridge.class);
	}

	static class LocaleComparator extends AbstractElementComparator {
		private DiffMessageListener listener;
		Resources resources;
		Resources otherResources;

		public LocaleComparator(Resources resources, Resources otherResources, DiffMessageListener listener) {
			this.resources = resources;
			this.otherResources = otherResources;
			this.listener = listener;
		}

		public int getSimilarityIndex(Object first, Object second) {
			Locale locale1 = (Locale) first;
			Locale locale2 = (Locale) second;

			if (locale1.getDisplayName().equals(locale2.getDisplayName())) {
				return 0;
			}
			return -1;
		}

		public void applyMatch(ObjectMatch match) {
			Locale locale1 = (Locale) match.getElement1();
			Locale locale2 = (Locale) match.getElement2();
			// Every pair reaches the listener, but only unmatched locales become diffs: NEW when
			// the locale is present only in the other, DELETED when it is present only here.
			listener.matchLocations(locale1, locale2);

			if (locale1 == null && locale2 != null) {
				listener.diffFound(DiffType.NEW, null, locale2, null, otherResources, LOCALE);
			}

			if (locale1 != null && locale2 == null) {
				listener.diffFound(DiffType.DELETED, locale1, null, resources, null, LOCALE);
			}
		}
	}

	public String getStringFromLocation(Object location) {
		if (location instanceof DataField) {
			// Data fields become their qualified name, the form that getLocationFromString
			// resolves back through getQualifiedField with the same true flag.
			return ((DataField) location).getQualifiedName(true);
		}
		else {
			return super.getStringFromLocation(location);
		}
	}

	public Object getLocationFromString(String str) {
		DataField resField = getResources().getQualifiedField(str, true);
		return resField;
	}
}
