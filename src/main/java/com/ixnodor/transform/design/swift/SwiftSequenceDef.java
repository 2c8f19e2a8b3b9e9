/*
 * Holds the settings of one SWIFT sequence as plain properties and compares two definitions
 * property by property. The optional flag is the only storage for presence; isMandatory and
 * setMandatory are its inverse, so the two can never disagree. The delimiter tags and their
 * formats start as 16R, 16S and "16c" whatever kind the sequence has. isAnonymousSequence derives
 * the kind from the two flags. diff reports each differing property to the listener under a fixed
 * label.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

import java.io.Serializable;

/**
 * Definition of a SWIFT sequence. A block delimited sequence starts with 16R and ends with 16S
 * carrying its code; a new-sequence-start sequence begins at a given field (a 15a field); a
 * sequence that is neither only groups fields and has no delimiter of its own.
 */
public class SwiftSequenceDef implements Serializable {

    /**
     * Not part of diff, so two definitions that differ only in name produce no messages.
     */
    String name;

    String description;

    String code;

    boolean repeating;

    boolean optional;

    boolean blockDelimited;

    boolean newSequenceStart;

    /**
     * These defaults stay set even for sequences that are not block delimited.
     */
    String startBlockField = "16R";

    String endBlockField = "16S";

    String startFieldFormat = "16c";

    String endFieldFormat = "16c";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isMandatory() {
        return !optional;
    }

    public void setMandatory(boolean mandatory) {
        this.optional = !mandatory;
    }

    public boolean isBlockDelimited() {
        return blockDelimited;
    }

    public void setBlockDelimited(boolean blockDelimited) {
        this.blockDelimited = blockDelimited;
    }

    public boolean isNewSequenceStart() {
        return newSequenceStart;
    }

    public void setNewSequenceStart(boolean newSequenceStart) {
        this.newSequenceStart = newSequenceStart;
    }

    /**
     * Neither block delimited nor started by a field of its own.
     */
    public boolean isAnonymousSequence() {
        // The two flags are set independently, so both can be true; such a sequence is not
        // anonymous. With both false it is.
        return !blockDelimited && !newSequenceStart;
    }

    public String getStartBlockField() {
        return startBlockField;
    }

    public void setStartBlockField(String startBlockField) {
        this.startBlockField = startBlockField;
    }

    public String getEndBlockField() {
        return endBlockField;
    }

    public void setEndBlockField(String endBlockField) {
        this.endBlockField = endBlockField;
    }

    public String getStartFieldFormat() {
        return startFieldFormat;
    }

    public void setStartFieldFormat(String startFieldFormat) {
        this.startFieldFormat = startFieldFormat;
    }

    public String getEndFieldFormat() {
        return endFieldFormat;
    }

    public void setEndFieldFormat(String endFieldFormat) {
        this.endFieldFormat = endFieldFormat;
    }

    public void diff(SwiftSequenceDef other, Object location1, Object location2, DiffMessageListener listener) {
        // Mandatory is not compared on its own, since it is the inverse of Optional and a
        // difference there is already reported.
        DiffHelper.diffString(getDescription(), other.getDescription(), location1, location2, "Description", listener, false);
        DiffHelper.diffString(getCode(), other.getCode(), location1, location2, "Code", listener, false);
        DiffHelper.diffBoolean(isRepeating(), other.isRepeating(), location1, location2, "Repeating", listener);
        DiffHelper.diffBoolean(isOptional(), other.isOptional(), location1, location2, "Optional", listener);
        DiffHelper.diffBoolean(isBlockDelimited(), other.isBlockDelimited(), location1, location2, "Block Delimited", listener);
        DiffHelper.diffBoolean(isNewSequenceStart(), other.isNewSequenceStart(), location1, location2, "New Sequence Start", listener);
        DiffHelper.diffString(getStartBlockField(), other.getStartBlockField(), location1, location2, "Start Block Field", listener, false);
        DiffHelper.diffString(getEndBlockField(), other.getEndBlockField(), location1, location2, "End Block Field", listener, false);
        DiffHelper.diffString(getStartFieldFormat(), other.getStartFieldFormat(), location1, location2, "Start Field Format", listener, false);
        DiffHelper.diffString(getEndFieldFormat(), other.getEndFieldFormat(), location1, location2, "End Field Format", listener, false);
    }

    private static final long serialVersionUID = -6226402016040454921L;
}
