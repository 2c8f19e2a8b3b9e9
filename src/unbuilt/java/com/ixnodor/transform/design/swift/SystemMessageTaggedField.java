/*
 * Wraps a SystemFieldDef as a string-typed data field whose name and description are taken from
 * the definition. Its maximum length is the sum of the definition's sub-field maxima. validate
 * runs the base checks, then a non-empty tag check, then each validation rule of the definition.
 * SystemMessageTaggedSection reuses the static validateValidations and getAppliesToField, passing
 * itself as the base field.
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
 * String data field backed by a SystemFieldDef.
 */
public class SystemMessageTaggedField extends DataField implements SystemMessageField {

  SystemFieldDef systemFieldDef;
  
  public SystemMessageTaggedField(SystemFieldDef systemFieldDef) {
    super(systemFieldDef.getName(), DataTypeConstants.DESIGNER_STRING_TYPE);
    setSystemFieldDef(systemFieldDef);
  }
  
  public SystemFieldDef getSystemFieldDef() {
    return systemFieldDef;
  }
  
  public void setSystemFieldDef(SystemFieldDef systemFieldDef) {
    this.systemFieldDef = systemFieldDef;
    // Name and description are read from the definition only here, so later edits to the
    // definition show up only after this is called again.
    setName(systemFieldDef.getName());
    setDescription(systemFieldDef.getDescription());
  }
  
  public int getMaximumLength(){
    // For example, sub-fields with maxima 3 and 15 give 18, and a definition with no sub-fields
    // gives 0.
    int len = 0;
    SubFieldDef[] defs = systemFieldDef.getSubFieldList();
    for(int i = 0; i < defs.length; i++) {
      SubFieldDef def = defs[i];
      len += def.getMaximumLength();
    }
    return len;
  }  

  public String getTag() {
    return systemFieldDef.getTag();
  }
  
  /**
   * Validates this tag field.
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

  public static void validateValidations(SystemFieldDef systemFieldDef, DataField baseField, ValidationMessageListener listener) {
    // For each rule, this finds the target field and passes the formula, action message, error
    // code and the base field's root format to a checker.
    List validations = systemFieldDef.getValidations();
    for(int i = 0; i < validations.size(); i++) {
      SystemFieldDef.Validation validation = (SystemFieldDef.Validation) validations.get(i);
      String subFieldName = validation.getSubFieldName();
      DataField appliesToField = getAppliesToField(baseField, subFieldName);
  
      String formula = validation.getFormula();
      String actionMessage = validation.getActionMessage();
      DataFormat rootFormat = baseField.getRootFormat();
      String name = validation.getErrorCode();
      try {
        // The checker is loaded by class name and created anew for each rule; any failure in
        // loading or checking is logged, and the loop continues with the next rule.
        ValidationChecker validationChecker = (ValidationChecker) Class
            .forName("com.ixnodor.transform.design.ValidationCheckerImpl").newInstance();
        validationChecker.checkValidation(appliesToField, rootFormat, formula, actionMessage, listener, name);
      } catch (Exception e) {
        log.error(e.getMessage(), e);
      }
    }
  }

  public static DataField getAppliesToField(DataField baseField, String subFieldName) {
    // A field that is not a section is its own target, whatever sub-field name the rule gives.
    DataField appliesToField = baseField;
    if (baseField instanceof DataFieldSection) {
      DataFieldSection section = (DataFieldSection) baseField;
      DataFormat sectionFormat = section.getSectionFormat();
      if (subFieldName == null) {
        // With no sub-field name, only a section holding exactly one field redirects to it; with
        // zero or several fields the section itself stays the target.
        if (sectionFormat.getFieldCount() == 1) {
          appliesToField =  sectionFormat.getField(0);
        }
      } else {
        appliesToField = sectionFormat.getField(subFieldName, true);
      }
    }
    return appliesToField;
  }
  
  public String getDescriptiveInfo() {
    StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
    // Tag and format lines are appended after the parent's descriptive text.
    toRet.append("Tag         : ").append(getSystemFieldDef().getTag()).append(lineSeparator);
    toRet.append("Format      : ").append(getSystemFieldDef().getFormat()).append(lineSeparator);
    return toRet.toString();
  }

  private static final String ACTION_MESSAGE="Action Message";

  public static void validateTag(DataField fld, String tag, ValidationMessageListener listener) {
    // Both null and "" report "Tag cannot be empty" against fld; any other tag passes, including
    // one made only of spaces.
    if(tag == null || tag.length() == 0) {
      listener.validationError("", "Tag cannot be empty", fld, null);
    }
  }
}
