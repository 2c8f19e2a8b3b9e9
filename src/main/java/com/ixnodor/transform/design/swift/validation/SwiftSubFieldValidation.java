/*
 * Holds the settings of one validation on a SWIFT subfield: its type, the pattern built from that
 * type, the selected qualifiers and options, an optional null field, an error code, a comment and
 * an enabled flag. Qualifier and option selections are two lists of strings that callers can read
 * and change directly. addQualifier and addOption skip duplicates, while setQualifiers and
 * setOptions copy their arrays as given. Setting the type replaces the validation pattern, and
 * normalize sorts both lists and then normalizes the pattern.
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

/**
 * Represents validations applied on SubField of a SWIFT Field
 */
public class SwiftSubFieldValidation implements Serializable {
    public SwiftSubFieldValidation(SubFieldValidationType type) {
        setType(type);
    }

    public SubFieldValidationType getType() {
        return type;
    }

    /**
     * Each call builds a fresh pattern from the type, so the previous pattern and its settings are
     * lost, including one installed by setValidationPattern. A null type fails here with a
     * NullPointerException.
     */
    public final void setType(SubFieldValidationType type) {
        this.type = type;
        validationPattern = type.createValidationPattern();
    }

    /**
     * The Qualifiers part and its trailing space are left out when no qualifier is selected, but
     * the Options part is written even when the option list is empty.
     */
    public String getDisplayString() {
        String str = "";

        if(qualifiers.size() > 0) {
            str += "Qualifiers(" + ListUtil.toCSV(qualifiers) + ")";
            str += " ";
        }

        str += "Options(" + ListUtil.toCSV(options) + ")";

        return str;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect this validation;
     * normalize relies on this to sort in place.
     */
    public List getQualifiers() {
        return qualifiers;
    }

    public int getQualifierCount() {
        return qualifiers.size();
    }

    public String getQualifier(int index) {
        return (String)qualifiers.get(index);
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
        if(!isQualifierSelected(qualifier)) {
            qualifiers.add(qualifier);
        }
    }

    /**
     * Unlike addQualifier, duplicates within the array are kept.
     */
    public void setQualifiers(String[] toSet) {
        removeAllQualifiers();
        qualifiers.addAll(Arrays.asList(toSet));
    }

    /**
     * For a generic field instance, keeps the selected qualifiers that name a field of the field's
     * section format, in that format's order. For example, selected [B, A] with section fields A,
     * B, C gives [A, B]. Every field of the section format must be a SwiftQualifierField or the
     * cast fails. A non-generic field gets the shared immutable empty list.
     */
    public List getApplicableQualifiers(SwiftField swiftField) {
        SwiftFieldInstance swiftFieldInstance =  swiftField.getSwiftFieldInstance();
        if(swiftFieldInstance.isGeneric()) {
            List qualifiers = new ArrayList();
            DataFormat swiftFieldFormat = swiftField.getSectionFormat();
            for(int i=0; i<swiftFieldFormat.getFieldCount(); i++) {
                DataField fld = swiftFieldFormat.getField(i);
                SwiftQualifierField swiftQualifierField = (SwiftQualifierField)fld;
                if(isQualifierSelected(swiftQualifierField.getName())) {
                    qualifiers.add(swiftQualifierField.getName());
                }
            }
            return qualifiers;
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    public List getOptions() {
        return options;
    }

    public int getOptionCount() {
        return options.size();
    }

    public String getOption(int index) {
        return (String)options.get(index);
    }

    public void addOption(String option) {
        if(!isOptionSelected(option)) {
            options.add(option);
        }
    }

    /**
     * Unlike addOption, duplicates within the array are kept.
     */
    public void setOptions(String[] toSet) {
        removeAllOptions();
        options.addAll(Arrays.asList(toSet));
    }

    public boolean isOptionSelected(String option) {
        return options.contains(option);
    }

    /**
     * Returns true at the first selected entry; an empty array gives false.
     */
    public boolean isOptionSelected(String[] options) {
        for(int i=0; i<options.length; i++) {
            String s = options[i];
            if(isOptionSelected(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the argument's order, and repeats a selected entry as often as it appears in the
     * argument.
     */
    public List intersectingOptions(String[] options) {
        List intersection = new ArrayList();
        for(int i=0; i<options.length; i++) {
            String s = options[i];
            if(isOptionSelected(s)) {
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
     * The field starts as an empty string, so reading turns an empty value into null and stores
     * that null back.
     */
    public String getNullField() {
        if(StringUtils.isEmpty(nullField)) {
            nullField = null;
        }
        return nullField;
    }

    public void setNullField(String nullField) {
        if(StringUtils.isEmpty(nullField)) {
            nullField = null;
        }
        this.nullField = nullField;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Trims surrounding white space, but unlike setNullField keeps an empty result as an empty
     * string rather than null.
     */
    public void setErrorCode(String errorCode) {
        if(errorCode != null) {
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

    public boolean isEnabled() {
        return !disabled;
    }

    /**
     * isEnabled and setEnabled are inverted views of the single disabled flag.
     */
    public void setEnabled(boolean enabled) {
        disabled = !enabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Sorts both lists in place by natural order, so their entries must be mutually comparable.
     * The pattern must be non-null.
     */
    public void normalize() {
        Collections.sort(getQualifiers());
        Collections.sort(getOptions());
        validationPattern.normalize();
    }
    
    private SubFieldValidationType type = SubFieldValidationType.CODE;
    private String nullField = "";    
    private String errorCode = "";    
    private String comment = "";
    private List qualifiers = new ArrayList();
    private List options = new ArrayList();

    /**
     * Created by setType and matched to the type, unless replaced through setValidationPattern.
     */
    private ValidationPattern validationPattern;

    private boolean disabled = false;

    private static final long serialVersionUID = 1L;

}
