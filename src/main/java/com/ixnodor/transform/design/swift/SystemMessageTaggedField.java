/*
 * A string-typed field whose name, description, tag, sub-fields and validations all come from one
 * SystemFieldDef, and setting that definition copies its name and description onto the field. Its
 * maximum length is derived from the definition's sub-fields. Validation runs the inherited
 * checks, then the non-empty tag check, then each validation rule of the definition. Each rule is
 * resolved to a target field by getAppliesToField and checked by a ValidationChecker loaded by
 * class name. The static validateValidations and getAppliesToField are also called by
 * SystemMessageTaggedSection, which passes itself as the base field.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.ValidationChecker;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.List;

/**
 * Represents the system message field for SWIFT.
 */
public class SystemMessageTaggedField extends DataField implements SystemMessageField {
	/**
	 * Source of the field's tag, format, sub-fields and validations; replace it through
	 * setSystemFieldDef so that name and description stay in step with it.
	 */
	SystemFieldDef systemFieldDef;

    public SystemMessageTaggedField(SystemFieldDef systemFieldDef) {
        // The name is given to super first, then set again along with the description by
        // setSystemFieldDef; a null definition fails here on getName.
        super(systemFieldDef.getName(), DataTypeConstants.DESIGNER_STRING_TYPE);
        setSystemFieldDef(systemFieldDef);
    }

    public SystemFieldDef getSystemFieldDef() {
		return systemFieldDef;
	}

	public void setSystemFieldDef(SystemFieldDef systemFieldDef) {
		this.systemFieldDef = systemFieldDef;
        setName(systemFieldDef.getName());
        setDescription(systemFieldDef.getDescription());
	}

    /**
     * Adds up each sub-field's maximum length, for example sub-fields with maxima 4 and 35 give
     * 39; a definition with no sub-fields gives 0.
     */
    public int getMaximumLength() {
    	int len = 0;
    	SubFieldDef[] defs = systemFieldDef.getSubFieldList();
    	for (int i = 0; i < defs.length; i++) {
			SubFieldDef def = defs[i];
			len += def.getMaximumLength();
		}
    	return len;
    }

    public String getTag() {
    	return systemFieldDef.getTag();
    }

    /**
     * All three steps report to the same listener, and the inherited checks run before the tag and
     * rule checks.
     */
    public void validate(ValidationMessageListener listener) {
    	super.validate(listener);
    	validateTag(this, getTag(), listener);
    	validateValidations(listener);
    }

	private void validateValidations(ValidationMessageListener listener) {
		SystemFieldDef systemFieldDef = getSystemFieldDef();
		validateValidations(systemFieldDef, this, listener);
	}

	/**
	 * Rules are handled in definition order, and each gets its own checker. The formula, action
	 * message and error code (passed as the name) are checked against the resolved field and the
	 * base field's root format. An exception from loading or checking one rule is printed and the
	 * loop moves on to the next rule.
	 */
	public static void validateValidations(SystemFieldDef systemFieldDef, DataField baseField, ValidationMessageListener listener) {
		List validations = systemFieldDef.getValidations();
		for (int i = 0; i < validations.size(); i++) {
			// The definition's list is raw, so each element is cast to SystemFieldDef.Validation.
			SystemFieldDef.Validation validation = (SystemFieldDef.Validation) validations.get(i);
			String subFieldName = validation.getSubFieldName();
			DataField appliesToField = getAppliesToField(baseField, subFieldName);
			String formula = validation.getFormula();
			String actionMessage = validation.getActionMessage();
			DataFormat rootFormat = baseField.getRootFormat();
			String name = validation.getErrorCode();
			try {
			    // The implementation is found by name at run time, so it must be on the classpath;
			    // if it is missing, the exception is raised inside this try.
			    ValidationChecker validationChecker = (ValidationChecker)Class.forName("com.ixnodor.transform.design.ValidationCheckerImpl").newInstance();
				validationChecker.checkValidation(appliesToField, rootFormat, formula, actionMessage, listener, name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A base that is not a DataFieldSection is returned as is. For a section with a null sub-field
	 * name, its single field is returned only when the section format has exactly one field;
	 * otherwise the section itself is returned. For example, fields A and B give the section, and
	 * only A gives A. A named sub-field returns whatever getField(name, true) yields.
	 */
	public static DataField getAppliesToField(DataField baseField, String subFieldName) {
		DataField appliesToField = baseField;
		if (baseField instanceof DataFieldSection) {
			DataFieldSection section = (DataFieldSection) baseField;
			DataFormat sectionFormat = section.getSectionFormat();
			if (subFieldName == null) {
				if (sectionFormat.getFieldCount() == 1) {
					appliesToField = sectionFormat.getField(0);
				}
			} else {
		    	appliesToField = sectionFormat.getField(subFieldName, true);
			}
		}
		return appliesToField;
	}

    
    /**
     * Appends Tag and Format lines after the inherited description, each ending with the inherited
     * lineSeparator.
     */
    public String getDescriptiveInfo() {
    	StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
    	toRet.append("Tag         : "+ getSystemFieldDef().getTag() + lineSeparator);
    	toRet.append("Format      : "+ getSystemFieldDef().getFormat() + lineSeparator);
    	return toRet.toString();
    }


	private static final String ACTION_MESSAGE = "Action Message";

	/**
	 * Only a null or zero-length tag is reported; a tag of spaces passes.
	 */
	public static void validateTag(DataField fld, String tag,
			ValidationMessageListener listener) {
		if (tag == null || tag.length() == 0) {
	        listener.validationError("", "Tag cannot be empty", fld, null);
		}
	}

}
