/*
 * Models a scalar resource entry whose text is kept per locale in a ResourceValue, and adds
 * diffing and validation on top of DataField. All reads and writes of locale text go to the held
 * ResourceValue, so replacing it with setResourceValue swaps every locale's text at once. diff
 * compares the field's own attributes, then pairs locale values by locale name through
 * LocaleValueComparator. validate runs the base DataField checks first, then the static validate,
 * which walks each locale value through validateValue and checkValue and finally requires a
 * default-locale value.
 */
package com.ixnodor.transform.design.resource;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A ResourceDataField is a field that has a resource associated with it.
 * 
 */
public class ResourceDataField extends DataField implements ResourceValueField {

	/**
	 * Attribute label that diff reports when the list flags of two fields differ.
	 */
	public static final String LIST = "List";
	public static final String VALUE = "Value";

	/**
	 * Starts empty, so a new field has no locale values until setValue is called.
	 */
	ResourceValue resourceValue = new ResourceValue();
	private boolean list;

	public ResourceDataField(String name, DesignerType type) {
		super(name, type);
	}

	public ResourceValue getResourceValue() {
		return resourceValue;
	}

	public void setResourceValue(ResourceValue resourceValue) {
		this.resourceValue = resourceValue;
	}

	public String getValue(Locale locale) {
		return resourceValue.getValue(locale);
	}

	public String getDefaultLocaleValue() {
		return resourceValue.getDefaultLocaleValue();
	}

	public void setValue(Locale locale, String value) {
		resourceValue.setValue(locale, value);
	}

	public boolean hasMultipleValues() {
		if (resourceValue.getLocaleValues().size() > 0) {
			return true;
		}
		return false;
	}

	public boolean isList() {
		return list;
	}

	public void setList(boolean list) {
		this.list = list;
	}

	public void diff(DataField with, DiffMessageListener listener) {
		// The cast assumes both sides are ResourceDataField; any other DataField subtype fails
		// here with ClassCastException.
		ResourceDataField other = (ResourceDataField) with;
		DiffHelper.diffString(getName(), other.getName(), this, other, "Name", listener, false);
		DiffHelper.diffObject(getType(), other.getType(), this, other, "Type", listener, false);
		DiffHelper.diffBoolean(isList(), other.isList(), this, other, LIST, listener);
		DiffHelper.diffString(getDescription(), other.getDescription(), this, other, "Description", listener, false);

		// compare locale values
		List localeValues1 = new ArrayList(getResourceValue().getLocaleValues());
		// Both lists are copied, so the matcher works on its own lists and each field's live
		// locale list is left as it is.
		List localeValues2 = new ArrayList(other.getResourceValue().getLocaleValues());

		new ListMatcher(new LocaleValueComparator(this, other, listener)).match(localeValues1, localeValues2);
	}

	/**
	 * Pairs the LocaleValue entries of two fields for diff: entries count as the same when their
	 * locale names match, and only then are their texts compared.
	 */
	static class LocaleValueComparator extends AbstractElementComparator {
		private DiffMessageListener listener;
		ResourceValueField resourceField;
		ResourceValueField otherResourceField;

		public LocaleValueComparator(ResourceValueField resourceField, ResourceValueField otherResourceField, DiffMessageListener listener) {
			this.resourceField = resourceField;
			this.otherResourceField = otherResourceField;
			this.listener = listener;
		}

		/**
		 * Returns 0 for equal locale names and -1 otherwise; for example 'Default' against
		 * 'Default' gives 0, while 'Default' against 'French' gives -1.
		 */
		public int getSimilarityIndex(Object first, Object second) {
			LocaleValue localeValue1 = (LocaleValue) first;
			LocaleValue localeValue2 = (LocaleValue) second;

			if (localeValue1.getLocaleName().equals(localeValue2.getLocaleName())) {
				return 0;
			}
			return -1;
		}

		public void applyMatch(ObjectMatch match) {
			LocaleValue localeValue1 = (LocaleValue) match.getElement1();
			LocaleValue localeValue2 = (LocaleValue) match.getElement2();
			// The listener hears of every pair before the null check, so an entry present on only
			// one side is still passed on.
			listener.matchLocations(localeValue1, localeValue2);

			// A null side means the locale exists in only one field, so there is no text to
			// compare.
			if (localeValue1 == null || localeValue2 == null) {
				return;
			}

			DiffHelper.diffString(localeValue1.getLocaleName(), localeValue2.getLocaleName(), resourceField, otherResourceField, "Locale Name",
					listener, false);
			// The label names the locale, so with English display names a changed French text is
			// reported as Value for the 'French' locale.
			DiffHelper.diffString(localeValue1.getValue(), localeValue2.getValue(), resourceField, otherResourceField, "Value for the '" + localeValue1.getLocaleName() + "' locale", listener, false);
		}
	}

	/**
	 * Base DataField checks run before the resource checks, and both sets of messages go to the
	 * same listener.
	 */
	public void validate(ValidationMessageListener listener) {
		super.validate(listener);
		validate(listener, this);
	}

	/**
	 * Typed on ResourceValueField so it can check any implementer, not only this class. Every
	 * locale value is checked, then a single error is added when the default locale's value is
	 * absent or StringUtils.isEmpty reports it empty, however many other locales are filled.
	 */
	static void validate(ValidationMessageListener listener, ResourceValueField valueField) {
		ResourceValue resourceValue = valueField.getResourceValue();
		List localeValues = resourceValue.getLocaleValues();
		for (int j = 0; j < localeValues.size(); j++) {
			LocaleValue localeValue = (LocaleValue) localeValues.get(j);
			validateValue(localeValue, valueField, listener);
		}

		// Check whether there is a default value
		String value = resourceValue.getValue(Resources.DEFAULT_LOCALE);
		if (StringUtils.isEmpty(value)) {
			listener.validationError("", "Value not specified for resource '" + valueField.getName() + "'", valueField, null);
		}
	}

	/**
	 * Empty values return early, so a blank locale entry raises no error here; a missing default
	 * is reported by the caller. Date and time types get the type's default date format as the
	 * parsing format, and other types pass null.
	 */
	static void validateValue(LocaleValue localeValue, ResourceValueField fld, ValidationMessageListener listener) {
		String value = localeValue.getValue();
		if (StringUtils.isEmpty(value)) {
			return;
		}
		DesignerType type = fld.getType();
		String parsingFormat = null;
		if (DataTypeConstants.isDateOrTimeType(type)) {
			parsingFormat = DataTypeConstants.getDefaultDateFormat(type);
		}
		// A list value is split into items and each item is checked on its own, so one bad item
		// yields an error for that item while valid items pass.
		if (fld.isList()) {
			List values = Resources.tokenizeListValues(value);
			for (int i = 0; i < values.size(); i++) {
				String valueStr = (String) values.get(i);
				checkValue(fld, valueStr, parsingFormat, listener, localeValue);
			}
		}
		else {
			checkValue(fld, value, parsingFormat, listener, localeValue);
		}
	}

	private static void checkValue(ResourceValueField fld, String value, String parsingFormat, ValidationMessageListener listener,
			LocaleValue localeValue) {
		DesignerType type = fld.getType();
		// The escape check comes first and returns on failure, so a value with a broken escape
		// sequence yields one message and never reaches the type check.
		try {
			// Check whether the value is valid Java String.
			EscapedStringLiteral.toJavaString(value);
		}
		catch (IllegalValueException e) {
			listener.validationError("", "The value for resource '" + fld.getName() + "' in '" + localeValue.getLocaleName()
					+ "' locale has invalid escape sequence. " + e.getMessage(), fld, null);
			return;
		}

		// The type check receives the value as written, not the unescaped form from toJavaString.
		if (!DataTypeConstants.isValidValue(type, value, parsingFormat)) {
			// A null parsing format means a non-date type, so the message omits a format; date and
			// time failures also quote the value and the expected format.
			if (parsingFormat == null) {
				listener
						.validationError("", "The value for resource '" + fld.getName() + "' in '" + localeValue.getLocaleName() + "' locale cannot be converted to type " + type, fld, null);
			}
			else {
				listener.validationError("", "The value for resource '" + fld.getName() + "' in '" + localeValue.getLocaleName() + "' locale cannot be converted to type " + type
						+ ". The value '" + value + "' is not in format '" + parsingFormat + "'.", fld, null);
			}
		}
	}
}
