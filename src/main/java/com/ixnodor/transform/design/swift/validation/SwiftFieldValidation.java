/*
 * Holds a list of SwiftSubFieldValidations, one entry per subfield name, found by a linear search
 * on that name. setSubFieldValidations either replaces an entry in place or appends a new one.
 * List order is therefore the order in which names were first added.
 */
package com.ixnodor.transform.design.swift.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The validations of one SWIFT field definition, kept per subfield in the order the subfields
 * were first given one.
 */
public class SwiftFieldValidation implements Serializable {

    /** The subfield's validations, or null when it has none. */
    public SwiftSubFieldValidations getSubFieldValidations(String subFieldName) {
        // Names are compared with equals, so lookup is case-sensitive and costs one comparison for
        // each stored subfield.
        for (int i = 0; i < subFieldValidations.size(); i++) {
            SwiftSubFieldValidations validations = (SwiftSubFieldValidations) subFieldValidations.get(i);
            if (validations.getSubFieldName().equals(subFieldName)) {
                return validations;
            }
        }
        return null;
    }

    /** Replaces the subfield's validations, keeping its place. */
    public void setSubFieldValidations(String subFieldName, SwiftSubFieldValidations validations) {
        // The name is written into the object before it is stored, so the stored entry always
        // carries the key used here, whatever name it had before.
        validations.setSubFieldName(subFieldName);
        for (int i = 0; i < subFieldValidations.size(); i++) {
            SwiftSubFieldValidations old = (SwiftSubFieldValidations) subFieldValidations.get(i);
            if (old.getSubFieldName().equals(subFieldName)) {
                // At most one entry per name: the first match is replaced and the method returns,
                // so no duplicate is appended.
                subFieldValidations.set(i, validations);
                return;
            }
        }
        subFieldValidations.add(validations);
    }

    public void removeAllValidations() {
        subFieldValidations.clear();
    }

    /** The names of the subfields that have at least one validation. */
    public String[] getSubFieldsWithValidation() {
        List names = new ArrayList();
        for (int i = 0; i < subFieldValidations.size(); i++) {
            SwiftSubFieldValidations validations = (SwiftSubFieldValidations) subFieldValidations.get(i);
            // An entry whose validation list is empty stays stored but is skipped here, so
            // getSubFieldValidations still finds it.
            if (validations.getValidations().size() > 0) {
                names.add(validations.getSubFieldName());
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    private final List subFieldValidations = new ArrayList();

    private static final long serialVersionUID = 1L;
}
