/*
 * A section counterpart of SystemMessageTaggedField, driven by the same kind of SystemFieldDef.
 * Setting the definition copies its name and description and rebuilds the section's inner format
 * from the definition's sub-fields, then clears the description of each resulting field.
 * Validation follows the same order as the field class and reuses its static rule check with this
 * section as the base, so rules that name a sub-field resolve to fields in this section's format.
 * The descriptive text also adds the specification.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the system message field for SWIFT.
 */
public class SystemMessageTaggedSection extends DataFieldSection implements SystemMessageField {
	/**
	 * Replacing it through setSystemFieldDef rebuilds the section format as well.
	 */
	SystemFieldDef systemFieldDef;

	public SystemMessageTaggedSection(SystemFieldDef systemFieldDef) {
		// Only the name reaches super; the inner format is built afterwards by setSystemFieldDef.
		super(systemFieldDef.getName());
		setSystemFieldDef(systemFieldDef);
	}

	public SystemFieldDef getSystemFieldDef() {
		return systemFieldDef;
	}

	public void setSystemFieldDef(SystemFieldDef systemFieldDef) {
		this.systemFieldDef = systemFieldDef;
        setName(systemFieldDef.getName());
        setDescription(systemFieldDef.getDescription());
        // This must follow the assignment above, because getSubFieldDefs reads systemFieldDef.
        updateFormat();
	}

    public String getTag() {
    	return systemFieldDef.getTag();
    }

    public void validate(ValidationMessageListener listener) {
    	super.validate(listener);
    	validateTag(this, getTag(), listener);
    	validateValidations(listener);
    }

	private void validateValidations(ValidationMessageListener listener) {
		SystemFieldDef systemFieldDef = getSystemFieldDef();
		// Passing this section lets getAppliesToField look sub-field names up in its section
		// format.
		SystemMessageTaggedField.validateValidations(systemFieldDef, this, listener);
	}
	
	/**
	 * QualifierOptionManager fills the section format from the flattened sub-field definitions,
	 * and then every field now in that format has its description set to null.
	 */
	void updateFormat() {
		SubFieldDef[] defs = getSubFieldDefs();
		DataFormat sectionFormat = getSectionFormat();
		QualifierOptionManager.updateDataFormat(sectionFormat, defs);
    	for (int i = 0; i < sectionFormat.getFieldCount(); i++) {
    		DataField dataField = sectionFormat.getField(i);
    		dataField.setDescription(null);
    	}
	}

	/**
	 * Builds a fresh list through SwiftFieldQualifierDef.addSubFields and returns it as an array
	 * of exactly the list's size.
	 */
	public SubFieldDef[] getSubFieldDefs() {
		List subFieldList = new ArrayList();
		SubFieldDef[] subFields = systemFieldDef.getSubFieldList();
		SwiftFieldQualifierDef.addSubFields(subFieldList, subFields, false);
		return (SubFieldDef[]) subFieldList.toArray(new SubFieldDef[subFieldList.size()]);
	}

	/**
	 * Same rule as the field class: only a null or empty tag is reported.
	 */
	public static void validateTag(DataField fld, String tag,
			ValidationMessageListener listener) {
		if (tag == null || tag.length() == 0) {
			listener.validationError("", "Tag cannot be empty", fld, null);
		}
	}	

    /**
     * Adds Tag, Format and Spec. lines after the inherited description.
     */
    public String getDescriptiveInfo() {
    	StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
    	toRet.append("Tag         : "+ getSystemFieldDef().getTag() + lineSeparator);
    	toRet.append("Format      : "+ getSystemFieldDef().getFormat() + lineSeparator);
    	toRet.append("Spec.       : "+ getSystemFieldDef().getSpecification() + lineSeparator);
    	return toRet.toString();
    }

}
