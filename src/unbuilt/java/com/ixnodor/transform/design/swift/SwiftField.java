/*
 * Models a SWIFT field as a design section whose section format holds one qualifier field per
 * qualifier when the instance is generic, or subfields built from the instance's non-generic
 * options otherwise. setSwiftFieldInstance rebuilds that format from the instance, and readObject
 * runs it again after deserialization. Enable and disable state for non-generic options lives in a
 * lazily created QualifierOptionManager. validate checks the instance, its selected options and
 * its subfield validation patterns before the superclass validation runs. diff compares name,
 * alias, comment, enabled state, generic type, instance, disabled options and finally the section
 * format.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwiftField extends DataFieldSection {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.swift");
	
	private static final String SWIFT_FIELD_TYPE = "Swift Field";
	private static final String SWIFT_FIELD_INFO_TYPE = "Swift Field Info Type";
	
	/**
	 * Created lazily by getOptionManager; setSwiftFieldInstance refreshes its available options
	 * only if it already exists.
	 */
	private QualifierOptionManager qualifierOptionManager;
	private SwiftFieldInstance     swiftFieldInstance;
	/**
	 * Stays null until getAdditionalDataMap first touches it.
	 */
	Map additionalData;
	private static final long serialVersionUID = -928262190773943685L;
	
	/**
	 * Only logs at error level when the condition is false; it never throws, so the caller carries
	 * on.
	 */
	protected static void logassert(boolean condition, String message) {
		if (!condition) {
			log.error("Assertion failed. " + message);
		}
	}

	/**
	 * Type options are pushed into the option definitions explicitly first, because the
	 * single-argument updateOptions called by setSwiftFieldInstance does nothing while
	 * getRootFormat returns null.
	 */
	public SwiftField(String tag, SwiftFieldInstance swiftFieldInstance, SwiftTypeOptions swiftTypeOptions) {
		super(tag);
		updateOptions(swiftFieldInstance, swiftTypeOptions);
		setSwiftFieldInstance(swiftFieldInstance);
	}
	
	public String getDetailedName() {
		return swiftFieldInstance.getDescription();
	}
	
	public String getDisplayType() {
		return SWIFT_FIELD_TYPE; 
	}
	
	public SwiftFieldInstance getSwiftFieldInstance() {
		return swiftFieldInstance;
	}
	
	public SwiftSubField getSwiftSubField(String name) {
		return getSwiftSubField(name, false);
	}
	
	public SwiftSubField getSwiftSubField(String name, boolean ignoreCase) {
		return QualifierOptionManager.getSwiftSubField(getSectionFormat(), name, ignoreCase);
	}

	/**
	 * Matches by reference (==), not equals, so only the exact definition object attached to a
	 * qualifier field is found; returns null when none matches.
	 */
	public SwiftQualifierField getSwiftQualifierField(SwiftFieldQualifierDef qualifierDef) {
		DataFormat dataFormat = getSectionFormat();
		for (int i = 0; i < dataFormat.getFieldCount(); i++) {
			DataField fld = dataFormat.getField(i);
			if (fld instanceof SwiftQualifierField) {
				SwiftQualifierField qualifierField = (SwiftQualifierField)fld;
				if (qualifierField.getSwiftFieldQualifier() == qualifierDef) {
					return qualifierField;
				}
			}
		}
		return null;
	}
	
	public boolean isGeneric() {
		return swiftFieldInstance.isGeneric();
	}
	
	public void setSwiftFieldInstance(SwiftFieldInstance swiftFieldInstance) {
		updateOptions(swiftFieldInstance);
		DataFormat dataFormat = getSectionFormat();
		// Generic path, pass one: removes every field that is not a SwiftQualifierField, and every
		// qualifier field whose name matches no qualifier definition. The index advances only when
		// a field is kept, because removeField shifts the later fields down.
		if (swiftFieldInstance.isGeneric()) {
			SwiftFieldQualifierDef[] qualifierDefs = swiftFieldInstance.getQualifiers();
			for (int i = 0; i < dataFormat.getFieldCount();) {
				DataField fld = dataFormat.getField(i);
				if (fld instanceof SwiftQualifierField) {
					SwiftQualifierField oldSwiftSubField = (SwiftQualifierField) fld; 
					if (findField(oldSwiftSubField.getName(), qualifierDefs) == null) {
						dataFormat.removeField(i);
						continue;
					}
					++i;
				} else {
					dataFormat.removeField(i);
				}
			}
			
			// Pass two: each definition ends up at position defIndex, either as a new field or as
			// an existing field given the new definition and swapped into place. Example: fields
			// [B, A] with definitions [A, B, C]: A is found at index 1 and swapped to 0, giving
			// [A, B]; B already sits at 1; C is missing and is added at 2.
			for (int defIndex = 0; defIndex < qualifierDefs.length; defIndex++) {
				SwiftFieldQualifierDef qualifierDef = qualifierDefs[defIndex];
				// The lookup is by field name, so an existing qualifier field is reused only when
				// its name equals the qualifier string.
				int index = dataFormat.findField(qualifierDef.getQualifier());
				if (index == -1) {
					dataFormat.addField(new SwiftQualifierField(qualifierDef), defIndex);
				} else {
					SwiftQualifierField fld = (SwiftQualifierField)dataFormat.getField(index); 
					fld.setSwiftFieldQualifier(qualifierDef);
					if (defIndex != index) {
						dataFormat.swapField(index, defIndex);
					}
				}
			}
		} else {
			// Non-generic path: the format is rebuilt from the instance's non-generic option set
			// instead of from qualifier fields.
			SwiftFieldQualifierDef nonGenericOptions = swiftFieldInstance.getNonGenericFieldOptions(); 
			QualifierOptionManager.updateDataFormat(dataFormat, nonGenericOptions, false);
			if (qualifierOptionManager != null) {
				qualifierOptionManager.updateOptionsAvailable(nonGenericOptions);
			}
		}
		
		// The instance is stored only after the format is rebuilt, and the field's name and
		// description are copied from it.
		this.swiftFieldInstance = swiftFieldInstance;
		String name = swiftFieldInstance.getFieldName();
		setName(name);
		setDescription(swiftFieldInstance.getDescription());
	}
	/**
	 * The type options come from the root format's parent, which must be a SwiftFieldsFormat; when
	 * the field has no root format yet, nothing happens.
	 */
	private void updateOptions(SwiftFieldInstance swiftFieldInstance) {
		DataFormat rootFormat = getRootFormat();
		if (rootFormat != null) {
			IDesignElement parent = rootFormat.getParent();
			SwiftTypeOptions swiftTypeOptions = ((SwiftFieldsFormat)parent).getSwiftTypeOptions();
			updateOptions(swiftFieldInstance, swiftTypeOptions);
		}
	}
	
	/**
	 * Sets the same SwiftTypeOptions on every option definition of the instance's field
	 * definition.
	 */
	private void updateOptions(SwiftFieldInstance swiftFieldInstance, SwiftTypeOptions swiftTypeOptions) {
		SwiftFieldDef swiftFieldDef = swiftFieldInstance.getSwiftFieldDef();
		List options = swiftFieldDef.getOptions();
		for (int i = 0; i < options.size(); i++) {
			SwiftFieldOptionDef swiftFieldOptionDef = (SwiftFieldOptionDef)options.get(i);
			swiftFieldOptionDef.setSwiftTypeOptions(swiftTypeOptions);
		}
	}

	/**
	 * A generic field never reports itself as repeating, whatever the instance says.
	 */
	public boolean isRepeating() {
		if (swiftFieldInstance.isGeneric()) {
			return false;
		}
		return swiftFieldInstance.isRepeating();
	}
	
	/**
	 * Occurrence rules come only from the instance, so this setter and setOptional ignore their
	 * argument.
	 */
	public void setRepeating(boolean repeating) {
		// can't change.
	}
	
	public boolean isOptional() {
		return swiftFieldInstance.isOptional();
	}
	
	public void setOptional(boolean optional) {
		// can't change.
	}
	
	public int getMinOccurs() {
		return isOptional() ? 0 : 1;
	}
	
	/**
	 * Returns -1 for a repeating field and 1 otherwise; getMinOccurs likewise gives 0 or 1 from
	 * isOptional.
	 */
	public int getMaxOccurs() {
		return isRepeating() ? -1 : 1;
	}

	public SwiftFieldOptionDef getFirstOption() {
		return swiftFieldInstance.getSwiftFieldDef().getOption(0);
	}
	
	/**
	 * These option calls go through the field-level manager; in generic fields each qualifier
	 * field answers isOptionEnabled itself, as getEnabledOptionNames shows.
	 */
	public boolean isOptionEnabled(String option)  {
		return getOptionManager().isOptionEnabled(option);
	}
	
	public void addOptionEnabled(String option, boolean enable) {
		getOptionManager().addOptionEnabled(getSectionFormat(), option, enable);
	}
	
	private QualifierOptionManager getOptionManager() {
		if (qualifierOptionManager == null) {
			qualifierOptionManager = new QualifierOptionManager(false);
		}
		return qualifierOptionManager;
	}
	
	/**
	 * True only for a generic field whose qualifierFld is present and not last, and whose
	 * following field reports OR presence. The cast relies on setSwiftFieldInstance having left
	 * only qualifier fields in a generic format.
	 */
	boolean isNextFieldOR(SwiftQualifierField qualifierFld) {
		if (isGeneric()) {
			DataFormat swiftFieldDataFormat = getSectionFormat();
			int fldIndex = swiftFieldDataFormat.getFieldIndex(qualifierFld);
			if (fldIndex != -1 && fldIndex < swiftFieldDataFormat.getFieldCount() - 1) {
				SwiftQualifierField nextFld = (SwiftQualifierField)swiftFieldDataFormat.getField(fldIndex + 1);
				if (nextFld.isOrPresence()) {
					return true;
				}
			} 
		}
		return false;
	}
	
	/**
	 * Exact, case-sensitive match on the qualifier string; returns the first match or null.
	 */
	private static SwiftFieldQualifierDef findField(String name, SwiftFieldQualifierDef[] qualifierDefs) {
		for (int i = 0; i < qualifierDefs.length; i++) {
			SwiftFieldQualifierDef def = qualifierDefs[i];
			if (name.equals(def.getQualifier())) {
				return def;
			}
		}
		return null;
	}
	
	/**
	 * After the default read, the section format and option definitions are rebuilt from the
	 * restored instance. Any exception is logged rather than rethrown, so the object still
	 * finishes deserializing.
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException,IOException {
		s.defaultReadObject();
		try {
			setSwiftFieldInstance(swiftFieldInstance);
		} catch (Exception e) {
			log.error("Unexpected deserialization error for field " + getName(), e);
		}
	}
	
	public void validate(ValidationMessageListener listener) {
		validateFieldInstance(listener);
		super.validate(listener);
	}
	
	/**
	 * The first four checks stop at the first failure and return false, in this order: empty
	 * format, generic qualifier format, empty specification, generic option. Parsing-format
	 * problems (SWT109, SWT110) are reported for every parsing format but still return true.
	 * Example: a blank specification in a generic field gives SWT108 (or SWT107 first if the
	 * qualifier format fails) and nothing else.
	 */
	boolean validateOption(SwiftFieldOptionDef optionDef, ValidationMessageListener listener) {
		String format = optionDef.getFormat().trim();
		String specification = optionDef.getSpecification().trim();
		
		// If we have a bad field def, then report it as a validation error.
		if (format.equals("")) {
			listener.validationError("DS2011", "Format for option " + optionDef.getOption() + " is empty, field = '"+getName()+"'", this, "Format - Option '"+optionDef.getOption()+"'");
			return false;
		}
		
		if (isGeneric() && !optionDef.isGenericQualifierFormat()) {
			listener.validationErrorFormatted("SWT107", optionDef.getOption(), getName(), this, "Format - Option '"+optionDef.getOption()+"'");
			return false;
		}
		
		if (specification.equals("")) {
			listener.validationErrorFormatted("SWT108", optionDef.getOption(), getName(), this, "Specification - Option '"+optionDef.getOption()+"'");
			return false;
		}
		
		if (isGeneric() && !optionDef.isGenericOption()) {
			listener.validationErrorFormatted("SWT106", optionDef.getOption(), getName(), this, "Specification - Option '"+optionDef.getOption()+"'");
			return false;
		}
		
		List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
		for (int i = 0; i < swiftParsingFormatList.size(); i++) {
			SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(i);
			FieldFormat fieldFormats = swiftParsingFormat.getFieldFormats();
			if (fieldFormats == null) {
				listener.validationErrorFormatted("SWT109", optionDef.getOption(), getName(), this, "Format - Option '"+optionDef.getOption()+"'");
			} else {
				List formats = fieldFormats.getFormats();
				if (formats.size() != swiftParsingFormat.getFieldCount()) {
					listener.validationErrorFormatted("SWT110", optionDef.getOption(), getName(), this, null);
				}
			}
		}
		return true;
	}
	
	/**
	 * Only enabled validations run; each validation pattern receives this field and the subfield
	 * name, so it can look the subfield up itself.
	 */
	void validateSubFieldValidations(ValidationMessageListener listener) {
		SwiftFieldDef fieldDef = swiftFieldInstance.getSwiftFieldDef();
        SwiftFieldValidation swiftFieldValidation = fieldDef.getValidations();
        String[] subFields   = swiftFieldValidation.getSubFieldsWithValidation();
        for (int i = 0; i < subFields.length;i++) {
           String subFieldName = subFields[i];
           SwiftSubFieldValidations swiftSubFieldValidations = swiftFieldValidation.getSubFieldValidations(subFieldName);
           List validationList = swiftSubFieldValidations.getValidations();
           for(int j = 0; j < validationList.size(); j++) {
              SwiftSubFieldValidation swiftSubFieldValidation =  (SwiftSubFieldValidation)validationList.get(j);
              if (swiftSubFieldValidation.isEnabled()) {
                 swiftSubFieldValidation.getValidationPattern().validate(listener, this, subFieldName);
              }
           }
        }
	}
	
	/**
	 * Without a field definition only DS2001 is reported and no further checks run.
	 * updateQualifiers is called before the qualifier counts are read.
	 */
	void validateFieldInstance(ValidationMessageListener listener) { 
		SwiftFieldDef fieldDef = swiftFieldInstance.getSwiftFieldDef();
		if (fieldDef == null) {
			listener.validationError("DS2001", "Field definition is missing for field '"+getName() + "'", this, null);
			return;
		}
		
		swiftFieldInstance.updateQualifiers(); 
		if (swiftFieldInstance.isGeneric()) {
			// SWT100 fires when there are no qualifiers; SWT101 fires only when qualifiers exist
			// but getFieldCount(true) on the section format is zero.
			if (swiftFieldInstance.getQualifierCount() == 0) {
				listener.validationErrorFormatted("SWT100", getName(), this, null);
			} else if (getSectionFormat().getFieldCount(true) == 0) {
				// SWT101
				listener.validationErrorFormatted("SWT101", getName(), this, null);
			}
			
		
	        for (int i = 0; i < swiftFieldInstance.getQualifierCount(); i++) {
	        	SwiftFieldQualifierDef qualifierDef = swiftFieldInstance.getQualifier(i);
	        	validateQualifier(qualifierDef, listener);
	        }
		} else { 
			SwiftFieldQualifierDef qualifierDef = swiftFieldInstance.getNonGenericFieldOptions();
			if (qualifierDef.getOptionCount() == 0) {
				// SWT102
				listener.validationErrorFormatted("SWT102", getName(), this, null);
			}
			for (int j = 0; j < qualifierDef.getOptionCount(); j++) {
				SwiftFieldOptionDef option = qualifierDef.getOption(j);
				if (option == null || !option.isGenericOption()) {
					continue;
				}
			}
			// SWT104 fires when every option is disabled, for example 3 options with 3 disabled.
			// Zero options is excluded here because SWT102 already covers it.
			int optionCount = qualifierDef.getOptionCount();
			//SWT 104
			if ((optionCount != 0 && optionCount == getOptionManager().getDisabledOptionsCount())) {
				listener.validationErrorFormatted("SWT104", getName(), this, null);
			}
		}
		
		// Only options named in the instance's selected set are checked by validateOption.
		Set selectedOptions = swiftFieldInstance.getSelectedOptionNames();
		for (int i = 0; i < fieldDef.getOptionCount(); i++) {
			SwiftFieldOptionDef optionDef = fieldDef.getOption(i);
			if (selectedOptions.contains(optionDef.getOption())) {
				validateOption(optionDef, listener);
			}
		}
		validateSubFieldValidations(listener);
	}
	
	
	/**
	 * SWT105 is attached to the matching qualifier field, not to this field. For each non-null
	 * option the DS2008, DS2009 and DS2010 checks are independent, so one option can raise all
	 * three.
	 */
	void validateQualifier(SwiftFieldQualifierDef qualifierDef, ValidationMessageListener listener) {
		if (qualifierDef.getOptionCount() == 0) {
			listener.validationErrorFormatted("SWT105", qualifierDef.getQualifier(), getName(),
					getSwiftQualifierField(qualifierDef), null);
		}
		for (int j = 0; j < qualifierDef.getOptionCount(); j++) {
			SwiftFieldOptionDef option = qualifierDef.getOption(j);
			if (option != null) {
				if (option.getOption().equals("")) {
					listener.validationError("DS2008", "The qualifier '" + qualifierDef.getQualifier() +
							"' has 'No Name Option' selected. " +
							"Generic fields cannot have no name option, field = '"+getName()+"'", 
							getSwiftQualifierField(qualifierDef), null);
				}
				if (!option.isGenericOption()) {
					listener.validationError("DS2009", "The first field of the option '" + option.getOption() +
							"' should be 'Qualifier'.\n All generic fields" +
							" must contain Qualifier as the first subfield, field = '"+getName()+"'", 
							this, null);
				}
				if (!option.isGenericQualifierFormat()) {
					listener.validationError("DS2010", "The format for 'Qualifier' in option " +
							option.getOption()+ " should be ':4!c', field = '"+getName()+"'", 
							this, null);
				}
			}
		}
		
	}
	
	public SwiftSubField getFormatOptionSubField(boolean ignoreDisabled) {
		return QualifierOptionManager.getFormatOptionSubField(getSectionFormat(), ignoreDisabled);
	}
	
	public SwiftFieldOptionDef[] getEnabledOptions() {
		return swiftFieldInstance.getOptions(getEnabledOptionNames());
	}
	
	/**
	 * Returns a set, so an option enabled in several qualifier fields appears once. Generic fields
	 * take the union of each qualifier field's enabled options; non-generic fields ask the manager
	 * about each non-generic option. The generic branch casts every field to SwiftQualifierField.
	 */
	public Set getEnabledOptionNames() {
		Set optionSet = new HashSet();
		if (isGeneric()) {
			DataFormat swiftFieldDataFormat = getSectionFormat();
			for (int i = 0; i < swiftFieldDataFormat.getFieldCount(); i++) {
				SwiftQualifierField qualifierField = (SwiftQualifierField)swiftFieldDataFormat.getField(i);
				if (!qualifierField.isEnabled()) {
				}

				SwiftFieldQualifierDef qualifierDef = qualifierField.getSwiftFieldQualifier();
				String[] qualifierOptions = qualifierDef.getOptions();
				for (int p = 0; p < qualifierOptions.length; p++) {
					if (qualifierField.isOptionEnabled(qualifierOptions[p])) {
						optionSet.add(qualifierOptions[p]);
					}
				}
			}
		} else {
			SwiftFieldQualifierDef qualifierDef = swiftFieldInstance.getNonGenericFieldOptions();
			String[] qualifierOptions = qualifierDef.getOptions();
			for (int p = 0; p < qualifierOptions.length; p++) {
				if (isOptionEnabled(qualifierOptions[p])) {
					optionSet.add(qualifierOptions[p]);
				}
			}
		}
		return optionSet;
	}
	
	
	/**
	 * On a generic field this logs an error but still returns the manager's list.
	 */
	public String[] getDisabledOptions() {
		logassert(!isGeneric(), "Attempt to get disabled options for generic field");
		return getOptionManager().getDisabledOptions();
	}
	
	public void setDisabledOptions(String[] disabledOptions) {
		getOptionManager().setDisabledOptions(getSectionFormat(), disabledOptions);
	}
	

	public String getDescriptiveInfo() {
		StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
		getSwiftFieldInstance().getSwiftFieldDef();
		toRet.append("Options     : ");
		// The names come from a HashSet, so their order in the CSV is not fixed.
		toRet.append(ListUtil.toCSV(new ArrayList(getEnabledOptionNames()))).append(lineSeparator);
		if (isGeneric()) {
			toRet.append("Qualifiers   : ");
			toRet.append(ListUtil.toCSV(getSwiftFieldInstance().getQualifierNames())).append(lineSeparator);
		}
		return toRet.toString();
	}
	
	private String getTypeText() {
		return isGeneric() ? "Generic" : "Non-Generic";
	}
	
	/**
	 * The argument must be a SwiftField or the cast throws. The instances are compared only when
	 * both fields are of the same generic type; otherwise the type text itself is reported as the
	 * difference. The section formats are always compared.
	 */
	public void diff(DataField that, DiffMessageListener listener) {
		SwiftField other = (SwiftField) that;
		DiffHelper.diffString(getName(), other.getName(), this, other, "Name", listener, false);
		DiffHelper.diffString(getAliasName(), other.getAliasName(), this, other, "Alias Name", listener, false);
		DiffHelper.diffObject(getComment(), other.getComment(), this, other, "Comment", listener, false);
		DiffHelper.diffBoolean(isEnabled(), other.isEnabled(), this, other,
				"Enabled", listener);
		String swiftFieldInstanceType = getTypeText();
		String otherSwiftFieldInstanceType = other.getTypeText();
		
		if (swiftFieldInstanceType.equals(otherSwiftFieldInstanceType)) {
			getSwiftFieldInstance().diff(other.getSwiftFieldInstance(), this, other, listener);
			if (!isGeneric()) {
				diffDisabledOptions(other, listener);
			}
		} else {
			DiffHelper.diffString(swiftFieldInstanceType, otherSwiftFieldInstanceType, 
					this, other, SWIFT_FIELD_INFO_TYPE, listener, false); 
		}
		
		getSectionFormat().diff(other.getSectionFormat(), listener);
	}

	/**
	 * Reports an option disabled only here as false→true and one disabled only in other as
	 * true→false. Example: this [A, B] and other [B, C] give A as false→true and C as true→false,
	 * while B is not reported.
	 */
	private void diffDisabledOptions(SwiftField other,
			DiffMessageListener listener) {
		List disabledOptions = new ArrayList(Arrays.asList(getDisabledOptions()));
		List otherDisabledOptions = new ArrayList(Arrays.asList(other.getDisabledOptions()));
		
		// enabled options = -disabledOptions + otherDisabledOptions;
		disabledOptions.removeAll(otherDisabledOptions);
		// A fresh copy of this field's list is used because disabledOptions was already reduced on
		// the line before.
		otherDisabledOptions.removeAll(Arrays.asList(getDisabledOptions()));
		
		for (int i = 0; i < disabledOptions.size(); i++) {
			DiffHelper.diffBoolean(false, true, this, other, "Enabled - Option '" + disabledOptions.get(i) + "'", listener);
		}
		for (int i = 0; i < otherDisabledOptions.size(); i++) {
			DiffHelper.diffBoolean(true, false, this, other, "Enabled - Option '" + otherDisabledOptions.get(i) + "'", listener);
		}
	}
	
	/**
	 * Lookups on an absent key return null from the lazily created map.
	 */
	public Object getAdditionalData(String key) {
		return getAdditionalDataMap().get(key);
	}
	
	public void setAdditionalData(String key, Object value) {
		getAdditionalDataMap().put(key, value);
	}
	
	private Map getAdditionalDataMap() {
		if (additionalData == null) {
			additionalData = new HashMap();
		}
		return additionalData;
	}

	public void normalize() {
		swiftFieldInstance.normalize();
	}
}
