/*
 * Holds one tag's options as an ordered list that is looked up by option letter with a linear
 * scan. Its validations are created the first time they are asked for. Option lookup and removal
 * by letter share indexOf, so both see the first matching entry.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Definition of one SWIFT field tag: whether it is generic (qualifier based), its options in
 * definition order and the sub-field validations shared by every instance of the tag.
 */
public class SwiftFieldDef implements Serializable {

    /**
     * Set only in the constructor; toString returns it too.
     */
    String tag;

    String description;

    boolean generic;

    /**
     * SwiftFieldOptionDef objects, kept in the order they were added.
     */
    List options = new ArrayList();

    /**
     * Stays null until getValidations creates it; package code that reads the field directly can
     * still see null.
     */
    SwiftFieldValidation validations;

    public SwiftFieldDef(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isGeneric() {
        return generic;
    }

    public void setGeneric(boolean generic) {
        this.generic = generic;
    }

    /**
     * The live list of SwiftFieldOptionDef objects.
     */
    public List getOptions() {
        return options;
    }

    public int getOptionCount() {
        return options.size();
    }

    public SwiftFieldOptionDef getOption(int index) {
        // An index outside 0 to getOptionCount() - 1 throws IndexOutOfBoundsException.
        return (SwiftFieldOptionDef) options.get(index);
    }

    /**
     * Exact match on the option letter; "" is the option without a letter. Null when not defined.
     */
    public SwiftFieldOptionDef getOption(String option) {
        // With duplicate letters, the first in definition order is returned.
        int index = indexOf(option);
        return index == -1 ? null : getOption(index);
    }

    /**
     * The option letters in definition order.
     */
    public List getOptionNames() {
        // A new list on each call, so changing it leaves the options untouched.
        List names = new ArrayList();
        for (int i = 0; i < options.size(); i++) {
            names.add(getOption(i).getOption());
        }
        return names;
    }

    public void addOption(SwiftFieldOptionDef optionDef) {
        // Duplicates are not rejected; a repeated letter is hidden from the lookups by letter.
        options.add(optionDef);
    }

    public void removeOption(int index) {
        options.remove(index);
    }

    public void removeOption(String option) {
        int index = indexOf(option);
        // Removes only the first match; a letter that is not defined changes nothing.
        if (index != -1) {
            options.remove(index);
        }
    }

    private int indexOf(String option) {
        for (int i = 0; i < options.size(); i++) {
            // Compares with equals on each option's letter, in list order.
            if (getOption(i).getOption().equals(option)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Created on first use, so a definition read from a file without validations still has one.
     */
    public SwiftFieldValidation getValidations() {
        if (validations == null) {
            validations = new SwiftFieldValidation();
        }
        return validations;
    }

    public String toString() {
        return tag;
    }

    /**
     * Keeping this number unchanged lets earlier serialized definitions still be read while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 2148513309421565630L;
}
