/*
 * Adds a list of subfield validations to a field option definition. Option, format, specification
 * and description pass straight to the superclass; the list starts empty, and the setter replaces
 * it whole.
 */
package com.ixnodor.transform.design.swift.runtime.dictionary;

import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of a field in the SWIFT field dictionary: its format and specification, and the
 * validations of its subfields, one SwiftSubFieldValidations each.
 */
public class SwiftDataDictionaryField extends SwiftFieldOptionDef {

    public SwiftDataDictionaryField(String option, String format, String specification, String description) {
        super(option, format, specification, description);
    }

    public List getValidations() {
        // Returns the held list itself, so changes made through it change this option.
        return validations;
    }

    public void setValidations(List validations) {
        this.validations = validations;
    }

    private List validations = new ArrayList();

    private static final long serialVersionUID = 1L;
}
