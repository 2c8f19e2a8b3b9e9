/*
 * Keeps an ordered list of party identification codes, each with a group flag, a mandatory flag, a
 * value format and a description. Entries are edited by index, and only the two flags can change
 * after an entry is created. populateCodes fills an empty list from DEFAULT_CODES, and validate
 * reports a list that is still empty.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The codes that a party identification may hold, in order: each with the format of its value,
 * whether it must be there, and whether it starts a new group of alternatives.
 */
public class PartyIdentificationValidationPattern implements ValidationPattern {

    /** One code of a party identification. */
    public static class PartyIdentificationCodeDetail implements Serializable {

        public PartyIdentificationCodeDetail(String code, boolean newGroup, boolean mandatory, String format,
                                             String description) {
            this.code = code;
            this.newGroup = newGroup;
            this.mandatory = mandatory;
            this.format = format;
            this.description = description;
        }

        public String getCode() {
            return code;
        }

        public boolean isNewGroup() {
            return newGroup;
        }

        public void setNewGroup(boolean newGroup) {
            this.newGroup = newGroup;
        }

        public boolean isMandatory() {
            return mandatory;
        }

        public void setMandatory(boolean mandatory) {
            this.mandatory = mandatory;
        }

        public String getFormat() {
            return format;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Code, format and description are final. To change them, remove the entry with
         * removeCode, add a new one with addCode, then move it back with swapCodes.
         */
        private final String code;
        private boolean newGroup;
        private boolean mandatory;
        private final String format;
        private final String description;

        private static final long serialVersionUID = 1L;
    }

    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
        // Only emptiness is checked; duplicate codes and empty formats pass.
        if (codes.size() == 0) {
            listener.validationError("", "Codes not specified in validation of subfield '" + subFieldName + "'", this, null);
        }
    }

    public void normalize() {
    }

    public String getDefaultErrorCode() {
        return "";
    }

    /**
     * Always appends, so a new code lands after the existing ones until swapCodes moves it.
     */
    public void addCode(String code, boolean newGroup, boolean mandatory, String format, String description) {
        codes.add(new PartyIdentificationCodeDetail(code, newGroup, mandatory, format, description));
    }

    public void removeCode(int index) {
        codes.remove(index);
    }

    public boolean swapCodes(int index, int newIndex) {
        return ListUtil.swapItems(codes, index, newIndex);
    }

    /**
     * The cast always holds, because the list is private and addCode is the only way entries get
     * into it.
     */
    public PartyIdentificationCodeDetail getCode(int index) {
        return (PartyIdentificationCodeDetail) codes.get(index);
    }

    public int getCodeCount() {
        return codes.size();
    }

    /**
     * A new validation starts with the codes whose values the runtime check knows, each optional
     * and in one group, with the format its value has there.
     */
    public void populateCodes() {
        // Returns at once if any code exists. This means a user's list is never merged with or
        // replaced by the defaults, and a second call adds nothing.
        if (codes.size() > 0) {
            return;
        }
        // Every default row gives a code and a format, and each entry gets newGroup false,
        // mandatory false and an empty description; row {"ACCT", "34x"} becomes code ACCT with
        // format 34x. The NETS and SSIS rows have an empty format, so those entries start with no
        // value format.
        for (int i = 0; i < DEFAULT_CODES.length; i++) {
            addCode(DEFAULT_CODES[i][0], false, false, DEFAULT_CODES[i][1], "");
        }
    }

    /** The codes and value formats of PartyIdentificationValidation. */
    private static final String[][] DEFAULT_CODES = {{"ABIC", "4!a2!a2!c[3!c]"}, {"ACCT", "34x"}, {"NAME", "34x"},
        {"ADD1", "35x"}, {"ADD2", "35x"}, {"CITY", "35x"}, {"USFW", "9!n"}, {"USCH", "6!n"}, {"GBSC", "6!n"},
        {"LEIC", "18!c2!n"}, {"CLRC", "35x"}, {"NETS", ""}, {"SSIS", ""}};

    /**
     * The order of this list is the order in which the codes are kept and saved; it holds only
     * PartyIdentificationCodeDetail entries.
     */
    private final List codes = new ArrayList();

    private static final long serialVersionUID = 1L;
}
