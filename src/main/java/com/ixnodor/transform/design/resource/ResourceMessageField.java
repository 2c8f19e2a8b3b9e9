/*
 * A nested data section whose resource text is kept per locale, as with ResourceDataField, plus a
 * list of index names that refer to fields of the section's original format. Locale text goes to
 * the held ResourceValue, and setList also marks the section repeating. validate runs the
 * section's own checks, then checks each locale value, requires a default-locale value, and
 * resolves every index name against the original format, reporting names with no field, top-level
 * names on a non-list message and names that resolve to a section.
 */
package com.ixnodor.transform.design.resource;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A ResourceMessageField is a NestedDataSection that has a resource associated with it.
 *
 */
public class ResourceMessageField extends NestedDataSection implements ResourceValueField {
	ResourceValue resourceValue = new ResourceValue();
	private boolean list;
	/**
	 * Holds index names in the order added, duplicates included; removeIndex drops only the first
	 * equal entry.
	 */
	List indexes = new ArrayList();

	public ResourceMessageField(String name, NormalizedFormat originalMessage) {
		super(name, originalMessage);
	}

	public ResourceMessageField(String name, NormalizedFormat originalMessage, boolean collection) {
		super(name, originalMessage, collection);
	}

	public ResourceMessageField(String name) {
		super(name);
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

	public void addIndex(String name) {
		indexes.add(name);
	}

	public void removeIndex(String name) {
		indexes.remove(name);
	}

	public void clearIndexes() {
		indexes.clear();
	}

	/**
	 * @return Returns the indexes.
	 */
	public List getIndexes() {
		// Returns the live list, so changes made by callers affect what validate checks.
		return indexes;
	}

	public boolean isList() {
		return list;
	}

	public void setList(boolean list) {
		this.list = list;
		// Keeps the section's repeating flag equal to the list flag, so setting list to false also
		// makes the section non-repeating.
		this.setRepeating(list);
	}

	public void validate(ValidationMessageListener listener) {
		super.validate(listener);
		validate(listener, this);
	}

	/**
	 * Takes ResourceMessageField rather than ResourceValueField because the index checks need
	 * getIndexes and getOriginalFormat.
	 */
	static void validate(ValidationMessageListener listener, ResourceMessageField valueField) {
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

		List indexes = valueField.getIndexes();
		DataFormat sectionFormat = valueField.getOriginalFormat();
		boolean list = valueField.isList();
		for (int i = 0; i < indexes.size(); i++) {
			String indexStr = (String) indexes.get(i);
			// Index names are qualified field paths in the original format; a name without a dot
			// denotes a top-level field.
			DataField field = sectionFormat.getQualifiedField(indexStr);
			if (field == null) {
				listener.validationError("", "No matching field for index '" + indexStr + "'", valueField, null);
			}
			else {
				// For example, with list false, an index 'amount' is rejected as top-level, while
				// 'order.amount' passes this check if it resolves to a field.
				if (!list && !indexStr.contains(".")) {
					listener.validationError("", "Index for top level field '" + indexStr + "' is only applicable in case of a list", valueField, null);
				}
				// This check is independent of the one above, so a top-level section index on a
				// non-list message gets two errors.
				if (field instanceof DataFieldSection) {
					listener.validationError("", "Indexes can only be applied to fields (scalar). Cannot index section '" + indexStr + "'", valueField, null);
				}
			}
		}
	}

	static void validateValue(LocaleValue localeValue, ResourceMessageField fld, ValidationMessageListener listener) {
		String value = localeValue.getValue();
		if (StringUtils.isEmpty(value)) {
			return;
		}
		if (fld.isList()) {
			List values = Resources.tokenizeListValues(value);
			for (int i = 0; i < values.size(); i++) {
				String s = (String) values.get(i);
				// TODO check whether the message is valid.
			}
		}
		else {
			// TODO check whether the message is valid.
			fld.getOriginalFormat();
		}
	}

}
