/*
 * Static queries over a SwiftField's section format. They collect distinct subfield names, find
 * subfields by name either inside each qualifier field (generic) or in the field itself, and from
 * those subfields derive sorted, duplicate-free option or qualifier names. getFieldOptions and
 * getQualifiers both build on getSubFields.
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
	 * Names keep first-seen order without duplicates. A qualifier field contributes the subfields
	 * nested in it; other field types are skipped.
	 */
	public static List getSubFieldList(SwiftField swiftField) {
		List subFields = new ArrayList();
		for (int i = 0; i < swiftField.getSectionFormat().getFieldCount(); i++) {
			DataField fld = swiftField.getSectionFormat().getField(i);
			if (fld instanceof SwiftQualifierField) {
				DataFormat qualifierFormat = ((SwiftQualifierField)fld).getSectionFormat();
				for (int j = 0; j < qualifierFormat.getFieldCount(); j++) {
					DataField subFld = qualifierFormat.getField(j);
					String fldName = subFld.getName();
					if (!subFields.contains(fldName)) {
						subFields.add(fldName);
					}
				}
 			} else if (fld instanceof SwiftSubField) {
 				if (subFields.indexOf(fld.getName()) == -1) {
 					subFields.add(fld.getName());
 				}
			}
		}
		return subFields;
	}
	
	public static List getSubFields(SwiftField fld, String fldName) {
		return getSubFields(fld, fldName, false);
	}
	/**
	 * A generic field yields at most one match per qualifier field and a non-generic field at most
	 * one, so an empty list means no match.
	 */
	public static List getSubFields(SwiftField fld, String fldName, boolean ignoreCase) {
		List subfields = new ArrayList();
		if (fld.isGeneric()) {
			DataFormat df = fld.getSectionFormat();
			for (int i = 0; i < df.getFieldCount(); i++) {
				SwiftQualifierField qf = (SwiftQualifierField)df.getField(i);
				SwiftSubField subField = qf.getSwiftSubField(fldName, ignoreCase);
				if (subField != null) {
					subfields.add(subField);
				}
			}
		} else {
			SwiftSubField subField = fld.getSwiftSubField(fldName, ignoreCase);
			if (subField != null) {
				subfields.add(subField);
			}
		}
		return subfields;
	}	
	
	public static String[] getFieldOptions(SwiftField swiftField, String subFieldName) {
		return getFieldOptions(swiftField, subFieldName, false);
	}
	
	/**
	 * The TreeSet sorts and removes duplicates: subfields with options [B, A] and [A, C] give [A,
	 * B, C].
	 */
	public static String[] getFieldOptions(SwiftField swiftField, String subFieldName, boolean ignoreCase) {
		Set optionNames = new TreeSet();
		List subFields = SwiftFieldHelper.getSubFields(swiftField, subFieldName, ignoreCase);
		for (int i = 0; i < subFields.size(); i++) {
			SwiftSubField swiftSubField = (SwiftSubField)subFields.get(i);
			optionNames.addAll(swiftSubField.getSubFieldDef().getOptions());
		}
		return (String[])optionNames.toArray(new String[optionNames.size()]);
	}
	
	public static String[] getQualifiers(SwiftField swiftField, String subFieldName) {
		return getQualifiers(swiftField, subFieldName, false);
	}
	
	/**
	 * Non-generic fields have no qualifiers, so they get an empty array. Otherwise each match's
	 * parent section is cast to SwiftQualifierField, and its name is collected in sorted order.
	 */
	public static String[] getQualifiers(SwiftField swiftField, String subFieldName, boolean ignoreCase) {
		if (!swiftField.isGeneric()) {
			return new String[0];
		}
		
		Set qualifiers = new TreeSet();
		List subFields = SwiftFieldHelper.getSubFields(swiftField, subFieldName, ignoreCase);
		for (int i = 0; i < subFields.size(); i++) {
			SwiftSubField swiftSubField = (SwiftSubField)subFields.get(i);
			SwiftQualifierField qf = (SwiftQualifierField)swiftSubField.getParentSection();
			qualifiers.add(qf.getName());
		}
		return (String[])qualifiers.toArray(new String[qualifiers.size()]);
	}
}
