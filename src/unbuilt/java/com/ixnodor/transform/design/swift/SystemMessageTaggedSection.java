/*
 * Presents a SystemFieldDef with sub-fields as a data field section whose inner fields are built
 * from those sub-fields. Setting the definition takes its name and description and rebuilds the
 * section format through QualifierOptionManager. The rebuild then clears every inner field's
 * description. Validation runs in the same order as in SystemMessageTaggedField and reuses its
 * rule runner with this section as the base, so unnamed rules can target a single inner field.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageTaggedSection extends DataFieldSection implements SystemMessageField {
  
  SystemFieldDef systemFieldDef;
  
  public SystemMessageTaggedSection(SystemFieldDef systemFieldDef) {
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
    // Must come after the field is assigned, because getSubFieldDefs reads the definition being
    // set.
    updateFormat();
  }
  
  public String getTag() {
    return systemFieldDef.getTag();
  }
  
  /**
   * Validates this tag field. 
   */
  public void validate(ValidationMessageListener listener){
    super.validate(listener);
    validateTag(this, getTag(), listener);
    validateValidations(listener);
  }

  private void validateValidations(ValidationMessageListener listener) {
    SystemFieldDef systemFieldDef = getSystemFieldDef();
    SystemMessageTaggedField.validateValidations(systemFieldDef, this, listener);
  }
  
  void updateFormat() {
    SubFieldDef[] defs = getSubFieldDefs();
    DataFormat sectionFormat = getSectionFormat();
    QualifierOptionManager.updateDataFormat(sectionFormat, defs);
    // After the format is rebuilt, every inner field's description is set to null.
    for(int i = 0; i < sectionFormat.getFieldCount(); i++) {
      DataField dataField = sectionFormat.getField(i);
      dataField.setDescription(null);
    }
  }
  
  public SubFieldDef[] getSubFieldDefs(){
    List subFieldList = new ArrayList();
    SubFieldDef[] subFields = systemFieldDef.getSubFieldList();
    // Sub-fields are collected into a fresh list and returned as a new array, not the definition's
    // own array.
    SwiftFieldQualifierDef.addSubFields(subFieldList, subFields, false);
    return (SubFieldDef[])subFieldList.toArray(new SubFieldDef[subFieldList.size()]);
  }
  
  public static void validateTag(DataField fld, String tag, ValidationMessageListener listener) {
    if(tag == null || tag.length() == 0) {
      // Both null and "" report "Tag cannot be empty" against fld; any other tag passes.
      listener.validationError("", "Tag cannot be empty", fld, null);
    }
  }

  public String getDescriptiveInfo() {
    StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
    toRet.append("Tag         : ").append(getSystemFieldDef().getTag()).append(lineSeparator);
    toRet.append("Format      : ").append(getSystemFieldDef().getFormat()).append(lineSeparator);
    // Unlike the field version, this adds a specification line after the tag and format lines.
    toRet.append("Spec.       : ").append(getSystemFieldDef().getSpecification()).append(lineSeparator);
    return toRet.toString();
  }
}
