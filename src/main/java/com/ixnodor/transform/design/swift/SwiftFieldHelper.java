/*
 * Static queries that gather SwiftSubFields by name from a SwiftField's section format: across
 * every qualifier section for generic fields, or directly for non-generic ones. From those
 * sub-fields, they derive sorted, duplicate-free option names and qualifier names.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SwiftFieldHelper {

  /**
   * Names are unique and kept in first-seen order. Qualifier sections contribute their children's
   * names, direct SwiftSubFields their own name, and other fields are ignored. Example: qualifiers
   * with [Q, D] and [Q, N] give [Q, D, N].
   */
  public static List getSubFieldList(SwiftField swiftField){
    List subFields = new ArrayList();
    for (int i = 0; i < swiftField.getSectionFormat().getFieldCount(); i++) {
      DataField fld = swiftField.getSectionFormat().getField(i);
      if(fld instanceof SwiftQualifierField){
        DataFormat qualifierFormat = ((SwiftQualifierField)fld).getSectionFormat();
        for (int j = 0; j < qualifierFormat.getFieldCount(); j++) {
          DataField subFld = qualifierFormat.getField(j);
          String fldName = subFld.getName();
          if(! subFields.contains(fldName)){
            subFields.add(fldName);
          }
        }
      } else if(fld instanceof SwiftSubField){
        if(subFields.indexOf(fld.getName()) == -1){
          subFields.add(fld.getName());
        }
      }
    }
    return subFields;
  }

  
  public static List getSubFields(SwiftField fld, String fldName){
    return getSubFields(fld, fldName, false);
  }

  /**
   * Generic fields yield at most one match per qualifier section, in section order; non-generic
   * fields yield zero or one.
   */
  public static List getSubFields(SwiftField fld, String fldName, boolean ignoreCase){
    List subfields = new ArrayList();
    if(fld.isGeneric()){
      DataFormat df = fld.getSectionFormat();
      for (int i = 0; i < df.getFieldCount(); i++) {
        SwiftQualifierField qf = (SwiftQualifierField)df.getField(i);
        SwiftSubField subField = qf.getSwiftSubField(fldName, ignoreCase);
        if(subField != null) {
          subfields.add(subField);
        }
      }
    }else{
      SwiftSubField subField = fld.getSwiftSubField(fldName, ignoreCase);
      if(subField != null){
        subfields.add(subField);
      }
    }
    return subfields;
  }

  public static String[] getFieldOptions(SwiftField swiftField, String subFieldName){
    return getFieldOptions(swiftField, subFieldName, false);
  }

  public static String[] getFieldOptions(SwiftField swiftField, String subFieldName, boolean ignoreCase){
    // The TreeSet sorts the options and merges duplicates across matched sub-fields. Example: {B,
    // A} and {A, C} give [A, B, C].
    Set optionNames = new TreeSet();
    List subFields = getSubFields(swiftField, subFieldName, ignoreCase);
    for (int i = 0; i < subFields.size(); i++) {
      SwiftSubField swiftSubField = (SwiftSubField)subFields.get(i);
      optionNames.addAll(swiftSubField.getSubFieldDef().getOptions());
    }
    return (String[])optionNames.toArray(new String[optionNames.size()]);
  }

  public static String[] getQualifiers(SwiftField swiftField, String subFieldName){
    return getQualifiers(swiftField, subFieldName, false);
  }

  /**
   * Non-generic fields have no qualifiers, so an empty array is returned. Otherwise, each match's
   * parent section is cast to SwiftQualifierField and its name collected in sorted order.
   */
  public static String[] getQualifiers(SwiftField swiftField, String subFieldName, boolean ignoreCase){
    if(! swiftField.isGeneric()) {
      return new String[0];
    }
    Set qualifiers = new TreeSet();
    List subFields = getSubFields(swiftField, subFieldName, ignoreCase);
    for (int i = 0; i < subFields.size(); i++) {
      SwiftSubField swiftSubField = (SwiftSubField)subFields.get(i);
      SwiftQualifierField qf = (SwiftQualifierField)swiftSubField.getParentSection();
      qualifiers.add(qf.getName());
    }
    return (String[])qualifiers.toArray(new String[qualifiers.size()]);
  }
}
