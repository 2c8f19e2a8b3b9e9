/*
 * Keeps an ordered, editable list of CodeDetail entries, one for each value the subfield may take.
 * Callers add, remove, reorder and read codes by index. validate complains only when the list is
 * empty. fixDetailNameDescription reshapes entries that were read with a single text column.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The subfield holds one of a list of codes, each with a detailed name and a description, in
 * the order the list is kept.
 */
public class CodeValidationPattern implements ValidationPattern {

    /** One allowed code. */
    public static class CodeDetail implements Serializable {

        public CodeDetail(String code, String detailedName, String description) {
            this.code = code;
            this.detailedName = detailedName;
            this.description = description;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDetailedName() {
            return detailedName;
        }

        public void setDetailedName(String detailedName) {
            this.detailedName = detailedName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String toString() {
            return code;
        }

        private String code;
        private String detailedName;
        private String description;

        private static final long serialVersionUID = 1L;
    }

    /**
     * An empty list is the only set-up problem reported here; duplicate or blank codes pass
     * without a message.
     */
    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
        if (codes.size() == 0) {
            listener.validationError("", "Codes not specified in validation of subfield '" + subFieldName + "'", this, null);
        }
    }

    public void normalize() {
    }

    public String getDefaultErrorCode() {
        return "";
    }

    public void addCode(String code, String detailedName, String description) {
        codes.add(new CodeDetail(code, detailedName, description));
    }

    /**
     * Indexes are zero-based in list order; an index out of range makes the list throw
     * IndexOutOfBoundsException.
     */
    public void removeCode(int index) {
        codes.remove(index);
    }

    /**
     * Reordering is delegated to ListUtil.swapItems, and its boolean result is passed back
     * unchanged.
     */
    public boolean swapCodes(int index, int newIndex) {
        return ListUtil.swapItems(codes, index, newIndex);
    }

    /**
     * The cast holds for entries added through addCode, but getCodes exposes the raw list, so
     * anything added through that list must also be a CodeDetail.
     */
    public CodeDetail getCode(int index) {
        return (CodeDetail) codes.get(index);
    }

    public int getCodeCount() {
        return codes.size();
    }

    /** The CodeDetail list itself. */
    public List getCodes() {
        // No copy is made, so adding, removing or reordering through the returned list changes
        // this pattern directly.
        return codes;
    }

    /**
     * A list read with one text column per code holds the text as detailed names: when no code
     * has a description, the detailed names are the descriptions.
     */
    public void fixDetailNameDescription() {
        // First pass: one non-empty description anywhere means the list already has two text
        // columns, and the method returns without changing anything.
        for (int i = 0; i < codes.size(); i++) {
            String description = getCode(i).getDescription();
            if (description != null && description.length() > 0) {
                return;
            }
        }
        // Second pass moves each detailed name into the description and blanks the name, so
        // ("CRED", "Credit", "") becomes ("CRED", "", "Credit"). A second call then returns early
        // from the first pass, unless every detailed name was empty. On an empty list both loops
        // do nothing.
        for (int i = 0; i < codes.size(); i++) {
            CodeDetail code = getCode(i);
            code.setDescription(code.getDetailedName());
            code.setDetailedName("");
        }
    }

    /**
     * A raw list, so the element type is not checked when entries are added; every reader casts
     * entries to CodeDetail.
     */
    private final List codes = new ArrayList();

    private static final long serialVersionUID = 1L;
}
