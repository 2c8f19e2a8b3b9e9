/*
 * One validation rule for a subfield. It holds a type, the ValidationPattern made from that type,
 * the selected qualifiers and options, an error code, a comment, a null-field name and an enabled
 * flag. setType always builds a new pattern from the type, so any pattern set earlier through
 * setValidationPattern is replaced. addQualifier and addOption keep their lists free of
 * duplicates, whereas setQualifiers and setOptions replace the lists wholesale without that check.
 * normalize sorts both lists and normalizes the pattern; SwiftSubFieldValidations relies on this
 * before comparing display strings.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SwiftSubFieldValidation implements Serializable {

	public SwiftSubFieldValidation(SubFieldValidationType type) {
		setType(type);
	}
	
    public SubFieldValidationType getType() {
		return type;
	}

	public final void setType(SubFieldValidationType type) {
		this.type = type;
		// The pattern is rebuilt on every type change, so any pattern settings made earlier are
		// lost.
		validationPattern = type.createValidationPattern();
	}
	
	/**
	 * The qualifiers part and its trailing space appear only when at least one qualifier is
	 * selected. With none selected, the result is just the "Options(...)" part.
	 */
	public String getDisplayString() {
		String str = "";
		if (qualifiers.size() > 0) {
			str += "Qualifiers(" + ListUtil.toCSV(qualifiers) + ")";
			str += " ";
		}
		str += "Options(" + ListUtil.toCSV(options) + ")";
		return str;
	}
	
	/**
	 * Returns the live list; changes made through it bypass the duplicate check in addQualifier.
	 */
	public List getQualifiers() {
		return qualifiers;
	}
	public int getQualifierCount() {
		return qualifiers.size();
	}
	public String getQualifier(int index) {
		return (String) qualifiers.get(index);
	}
    public boolean removeQualifier(String qualifier) {
		return qualifiers.remove(qualifier);
	}
    public void removeAllQualifiers() {
    	qualifiers.clear();
	}
	public boolean isQualifierSelected(String qualifier) {
		return qualifiers.contains(qualifier);
	}
	public void addQualifier(String qualifier) {
		if (isQualifierSelected(qualifier) == false) {
			qualifiers.add(qualifier);
		}
	}
    /**
     * Clears the list, then copies the array's entries, keeping any duplicates the array holds.
     */
    public void setQualifiers(String[] toSet) {
    	removeAllQualifiers();
    	qualifiers.addAll(Arrays.asList(toSet));
    }
    /**
     * For a generic field instance, returns the selected qualifiers in the order of the section
     * format's fields, not in selection order. A selected name that matches no field is left out.
     * Every field of the format must be a SwiftQualifierField, or the cast fails. A non-generic
     * instance gets the shared immutable empty list.
     */
    public List getApplicableQualifiers(SwiftField swiftField) {
        SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
		if (swiftFieldInstance.isGeneric()) {
        	List qualifiers = new ArrayList();
        	DataFormat swiftFieldFormat = swiftField.getSectionFormat();
        	for (int i=0; i<swiftFieldFormat.getFieldCount(); i++) {
        		DataField fld = swiftFieldFormat.getField(i);
        		SwiftQualifierField swiftQualifierField = (SwiftQualifierField) fld;
        		if (isQualifierSelected(swiftQualifierField.getName())) {
        			qualifiers.add(swiftQualifierField.getName());       			
        		}
        	}
        	return qualifiers;
		}
        return Collections.EMPTY_LIST;
    }
	
	public List getOptions() {
		return options;
	}
	public int getOptionCount() {
		return options.size();
	}
	public String getOption(int index) {
		return (String) options.get(index);
	}
	public void addOption(String option) {
		if (isOptionSelected(option) == false) {
			options.add(option);
		}
	}
    /**
     * Same replace-without-dedup behaviour as setQualifiers.
     */
    public void setOptions(String[] toSet) {
    	removeAllOptions();
    	options.addAll(Arrays.asList(toSet));
    }
	public boolean isOptionSelected(String option) {
		return options.contains(option);
	}
    /**
     * True as soon as any one of the given options is selected; an empty array gives false.
     */
    public boolean isOptionSelected(String[] options) {
    	for (int i=0; i<options.length; i++) {
    		String s = options[i];
    		if (isOptionSelected(s)) {
    			return true;
    		}
    	}
    	return false;
    }
    /**
     * Keeps the argument's order and any repeats it contains, listing only the entries that are
     * selected.
     */
    public List intersectingOptions(String[] options) {
    	List intersection = new ArrayList();
    	for (int i=0; i<options.length; i++) {
    		String s = options[i];
    		if (isOptionSelected(s)) {
    			intersection.add(s);
    		}
    	}
    	return intersection;
    }
    public boolean removeOption(String option) {
		return options.remove(option);
	}
    public void removeAllOptions() {
    	options.clear();
	}
    
    public static SubFieldValidationType[] getValidationTypes() {
    	return SubFieldValidationType.values();
    }

	/**
	 * Turns the "" default, or any empty value, into null, so callers see null rather than an
	 * empty string.
	 */
	public String getNullField() {
		if (StringUtils.isEmpty(nullField)) {
			nullField = null;
		}
		return nullField;
	}
	
	public void setNullField(String nullField) {
		if (StringUtils.isEmpty(nullField)) {
			nullField = null;
		}
		this.nullField = nullField;
	}

	public String getErrorCode() {
		return errorCode;
	}
	/**
	 * Trims surrounding whitespace; a null stays null.
	 */
	public void setErrorCode(String errorCode) {
		if (errorCode != null) {
			errorCode = errorCode.trim();
		}
		this.errorCode = errorCode;
	}

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public ValidationPattern getValidationPattern() {
		return validationPattern;
	}
	public void setValidationPattern(ValidationPattern validationPattern) {
		this.validationPattern = validationPattern;
	}
	
	/**
	 * Enabled is stored as the inverse of disabled, so both pairs of accessors read and write the
	 * same field.
	 */
	public boolean isEnabled() {
		return disabled == false;
	}
	public void setEnabled(boolean enabled) {
		disabled = enabled == false;
	}
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	
	/**
	 * Sorting uses natural String order and makes the display string deterministic for the
	 * comparison in SwiftSubFieldValidations.
	 */
	public void normalize() {
		Collections.sort(getQualifiers());
		Collections.sort(getOptions());
		validationPattern.normalize();
	}
	
    /**
     * The constructor always calls setType, so this default is overwritten and the pattern is
     * created at construction.
     */
    private SubFieldValidationType type = SubFieldValidationType.CODE;
    private String nullField = "";
    private String errorCode = "";
    private String comment = "";
    private List qualifiers = new ArrayList();
    private List options = new ArrayList();
    private ValidationPattern validationPattern;
    private boolean disabled = false;
    
    private static final long serialVersionUID = 1L;

}
