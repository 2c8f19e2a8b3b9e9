/*
 * Records how one SWIFT field is used at a place in a message: which definition it refers to, and
 * either the qualifiers it allows (generic field) or the option letters it allows (non-generic
 * field), with presence and repetition. The definition is asked each time whether the field is
 * generic. Presence, repetition, option and diff queries then read either the qualifier list or
 * the single non-generic option set, never both. Qualifiers are created here with this instance as
 * their owner, and newCopy rebuilds both structures so that a copy can be edited on its own.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The use of a SwiftFieldDef at one place of a message. A generic field lists its qualifiers, each
 * with the options it allows; a non-generic field has one qualifier-less option set that also
 * carries its presence and repetition.
 */
public class SwiftFieldInstance implements Serializable {

    /**
     * May be null; every read below checks for that and then treats the field as non-generic, with
     * an empty tag, no description and no definition options.
     */
    SwiftFieldDef swiftFieldDef;

    /**
     * SwiftFieldQualifierDef objects of a generic field, in message order.
     */
    List qualifiers = new ArrayList();

    /**
     * Built by the constructor even for generic fields, so it can be read without a null check;
     * for a generic field its content is ignored by the presence, repetition and option queries.
     */
    SwiftFieldQualifierDef nonGenericFieldOptions;

    /**
     * When non-null it wins over the suffix derived from the selected options; an empty string
     * gives the bare tag.
     */
    String preferredSuffix;

    String definition;

    String usageRules;

    public SwiftFieldInstance(SwiftFieldDef swiftFieldDef) {
        this.swiftFieldDef = swiftFieldDef;
        // Starts as mandatory, with an empty qualifier code, no options, no description and not
        // repeating, so a fresh non-generic field counts as mandatory.
        nonGenericFieldOptions = new SwiftFieldQualifierDef(this, SwiftFieldQualifierDef.MANDATORY, "", new ArrayList(),
                null, false);
    }

    public SwiftFieldDef getSwiftFieldDef() {
        return swiftFieldDef;
    }

    public void setSwiftFieldDef(SwiftFieldDef swiftFieldDef) {
        this.swiftFieldDef = swiftFieldDef;
    }

    /**
     * A field without a definition counts as non-generic.
     */
    public boolean isGeneric() {
        return swiftFieldDef != null && swiftFieldDef.isGeneric();
    }

    public String getDescription() {
        return swiftFieldDef == null ? null : swiftFieldDef.getDescription();
    }

    /**
     * The tag followed by the preferred suffix when one is set. Otherwise the tag with its only
     * selected option ("50K"), with "a" when several options are selected ("50a"), or alone.
     */
    public String getFieldName() {
        // The selection comes from getSelectedOptionNames, so for a generic field it is the union
        // over all qualifiers; tag "50" with qualifiers selecting K and K again still gives one
        // letter, "50K".
        String tag = swiftFieldDef == null ? "" : swiftFieldDef.getTag();
        if (preferredSuffix != null) {
            return tag + preferredSuffix;
        }
        Set selected = getSelectedOptionNames();
        if (selected.size() == 1) {
            return tag + selected.iterator().next();
        }
        if (selected.size() > 1) {
            return tag + "a";
        }
        return tag;
    }

    public String getPreferredSuffix() {
        return preferredSuffix;
    }

    public void setPreferredSuffix(String preferredSuffix) {
        this.preferredSuffix = preferredSuffix;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getUsageRules() {
        return usageRules;
    }

    public void setUsageRules(String usageRules) {
        this.usageRules = usageRules;
    }

    // -------------------------------------------------------------------
    // Non-generic options
    // -------------------------------------------------------------------

    public SwiftFieldQualifierDef getNonGenericFieldOptions() {
        return nonGenericFieldOptions;
    }

    /**
     * Selects an option of a non-generic field and sets the field's repetition and presence.
     */
    public void addOption(String option, boolean repeating, boolean mandatory) {
        // Each call adds a letter but overwrites repetition and presence, so the flags of the last
        // call hold for the whole field.
        nonGenericFieldOptions.addOption(option);
        nonGenericFieldOptions.setRepeating(repeating);
        nonGenericFieldOptions.setMandatory(mandatory);
    }

    // -------------------------------------------------------------------
    // Qualifiers
    // -------------------------------------------------------------------

    public SwiftFieldQualifierDef addQualifier(String presence, String qualifier, List options, String description,
            boolean repeating) {
        // The options are copied into a new list, so later changes to the caller's list do not
        // reach the qualifier; the qualifier is appended, so message order is the order of calls.
        SwiftFieldQualifierDef qualifierDef = new SwiftFieldQualifierDef(this, presence, qualifier, new ArrayList(options),
                description, repeating);
        qualifiers.add(qualifierDef);
        return qualifierDef;
    }

    public int getQualifierCount() {
        return qualifiers.size();
    }

    public SwiftFieldQualifierDef getQualifier(int index) {
        return (SwiftFieldQualifierDef) qualifiers.get(index);
    }

    /**
     * Exact match on the qualifier code; null when the field has no such qualifier.
     */
    public SwiftFieldQualifierDef getQualifier(String qualifier) {
        for (int i = 0; i < qualifiers.size(); i++) {
            SwiftFieldQualifierDef def = getQualifier(i);
            // The argument must not be null, since equals is called on it; a qualifier whose own
            // code is null simply never matches.
            if (qualifier.equals(def.getQualifier())) {
                return def;
            }
        }
        return null;
    }

    public SwiftFieldQualifierDef[] getQualifiers() {
        // A new array each call, so sorting or changing it does not reorder the field's
        // qualifiers.
        return (SwiftFieldQualifierDef[]) qualifiers.toArray(new SwiftFieldQualifierDef[qualifiers.size()]);
    }

    public List getQualifierNames() {
        List names = new ArrayList();
        for (int i = 0; i < qualifiers.size(); i++) {
            names.add(getQualifier(i).getQualifier());
        }
        return names;
    }

    public void removeQualifier(int index) {
        qualifiers.remove(index);
    }

    public void swapQualifier(int index1, int index2) {
        // Holding the first element before overwriting keeps both; equal indexes leave the list as
        // it was, and an index out of range throws from the list.
        Object first = qualifiers.get(index1);
        qualifiers.set(index1, qualifiers.get(index2));
        qualifiers.set(index2, first);
    }

    /**
     * The order number shown for a qualifier: qualifiers with OR presence share the number of the
     * one before them. 0 when the qualifier is not part of this field.
     */
    public int getQualifierOrderIndex(SwiftFieldQualifierDef qualifierDef) {
        // The order counter rises for each non-OR qualifier and for the very first one even if it
        // is OR. Presences M, OR, OR, O give orders 1, 1, 1, 2. The match is by identity, so an
        // equal but distinct object gives 0.
        int order = 0;
        for (int i = 0; i < qualifiers.size(); i++) {
            SwiftFieldQualifierDef def = getQualifier(i);
            if (!def.isOrPresence() || order == 0) {
                order++;
            }
            if (def == qualifierDef) {
                return order;
            }
        }
        return 0;
    }

    /**
     * Drops the selected options that the definition no longer has.
     */
    public void updateQualifiers() {
        // Without a definition there is nothing to check against, so the non-generic options are
        // left untouched as well.
        if (swiftFieldDef == null) {
            return;
        }
        for (int i = 0; i < qualifiers.size(); i++) {
            getQualifier(i).updateOptions();
        }
        nonGenericFieldOptions.updateOptions();
    }

    // -------------------------------------------------------------------
    // Presence and repetition
    // -------------------------------------------------------------------

    /**
     * A generic field repeats when one of its qualifiers does.
     */
    public boolean isRepeating() {
        // A generic field with no qualifiers is neither repeating nor mandatory, and so counts as
        // optional.
        if (isGeneric()) {
            for (int i = 0; i < qualifiers.size(); i++) {
                if (getQualifier(i).isRepeating()) {
                    return true;
                }
            }
            return false;
        }
        return nonGenericFieldOptions.isRepeating();
    }

    /**
     * A generic field is mandatory when one of its qualifiers is.
     */
    public boolean isMandatory() {
        if (isGeneric()) {
            for (int i = 0; i < qualifiers.size(); i++) {
                if (getQualifier(i).isMandatory()) {
                    return true;
                }
            }
            return false;
        }
        return nonGenericFieldOptions.isMandatory();
    }

    public boolean isOptional() {
        return !isMandatory();
    }

    // -------------------------------------------------------------------
    // Options
    // -------------------------------------------------------------------

    /**
     * The option letters that the field uses: those of every qualifier for a generic field, else
     * the non-generic selection.
     */
    public Set getSelectedOptionNames() {
        // A HashSet, so a letter used by several qualifiers appears once and order is lost;
        // getOptions puts the letters back into definition order.
        Set names = new HashSet();
        if (isGeneric()) {
            for (int i = 0; i < qualifiers.size(); i++) {
                String[] options = getQualifier(i).getOptions();
                for (int j = 0; j < options.length; j++) {
                    names.add(options[j]);
                }
            }
        } else {
            String[] options = nonGenericFieldOptions.getOptions();
            for (int j = 0; j < options.length; j++) {
                names.add(options[j]);
            }
        }
        return names;
    }

    public SwiftFieldOptionDef[] getSelectedOptions() {
        return getOptions(getSelectedOptionNames());
    }

    /**
     * The definition's options whose letters are in the set, in definition order.
     */
    public SwiftFieldOptionDef[] getOptions(Set optionNames) {
        List toRet = new ArrayList();
        if (swiftFieldDef != null) {
            for (int i = 0; i < swiftFieldDef.getOptionCount(); i++) {
                SwiftFieldOptionDef optionDef = swiftFieldDef.getOption(i);
                // Letters the definition lacks are dropped, so the result can be shorter than the
                // set; with no definition it is empty.
                if (optionNames.contains(optionDef.getOption())) {
                    toRet.add(optionDef);
                }
            }
        }
        return (SwiftFieldOptionDef[]) toRet.toArray(new SwiftFieldOptionDef[toRet.size()]);
    }

    // -------------------------------------------------------------------
    // Copy, normalize and diff
    // -------------------------------------------------------------------

    /**
     * A copy that shares the definition but has its own qualifiers, so a dialog can edit it and
     * the original stays as it was until the copy is taken.
     */
    public SwiftFieldInstance newCopy() {
        // The constructor makes a fresh default option set, which is replaced next so the copy
        // keeps this field's presence, repetition and letters.
        SwiftFieldInstance copy = new SwiftFieldInstance(swiftFieldDef);
        copy.preferredSuffix = preferredSuffix;
        copy.definition = definition;
        copy.usageRules = usageRules;
        copy.nonGenericFieldOptions = copyQualifier(copy, nonGenericFieldOptions);
        for (int i = 0; i < qualifiers.size(); i++) {
            copy.qualifiers.add(copyQualifier(copy, getQualifier(i)));
        }
        return copy;
    }

    private static SwiftFieldQualifierDef copyQualifier(SwiftFieldInstance owner, SwiftFieldQualifierDef def) {
        // The option array is put into a new list, so selecting or dropping options on the copy
        // leaves the original's qualifier unchanged.
        return new SwiftFieldQualifierDef(owner, def.getPresence(), def.getQualifier(),
                new ArrayList(java.util.Arrays.asList(def.getOptions())), def.getDescription(), def.isRepeating());
    }

    public void normalize() {
        for (int i = 0; i < qualifiers.size(); i++) {
            getQualifier(i).normalize();
        }
        nonGenericFieldOptions.normalize();
    }

    /**
     * Qualifiers are matched by code; the ones found on one side only are reported as new or
     * deleted, the others are compared in detail.
     */
    public void diff(SwiftFieldInstance other, Object location1, Object location2, DiffMessageListener listener) {
        // A side without a definition compares as a null tag.
        String tag1 = swiftFieldDef == null ? null : swiftFieldDef.getTag();
        String tag2 = other.swiftFieldDef == null ? null : other.swiftFieldDef.getTag();
        DiffHelper.diffString(tag1, tag2, location1, location2, "Tag", listener, false);
        DiffHelper.diffString(preferredSuffix, other.preferredSuffix, location1, location2, "Suffix", listener, false);
        DiffHelper.diffString(definition, other.definition, location1, location2, "Definition", listener, false);
        DiffHelper.diffString(usageRules, other.usageRules, location1, location2, "Usage Rules", listener, false);
        // This side alone decides whether qualifiers or the non-generic options are compared. With
        // qualifiers A, B here and B, C there, A is reported deleted, B is compared in detail and
        // C is reported new. With duplicate codes, getQualifier by code returns the first match,
        // so later duplicates are compared against that one.
        if (isGeneric()) {
            for (int i = 0; i < qualifiers.size(); i++) {
                SwiftFieldQualifierDef def = getQualifier(i);
                SwiftFieldQualifierDef otherDef = other.getQualifier(def.getQualifier());
                if (otherDef == null) {
                    // A deleted qualifier is reported with the first location only, a new one
                    // further down with the second only.
                    listener.diffFound(DiffType.DELETED, null, null, location1, null, "Qualifier '" + def.getQualifier() + "'");
                } else {
                    def.diff(otherDef, location1, location2, listener);
                }
            }
            for (int i = 0; i < other.qualifiers.size(); i++) {
                SwiftFieldQualifierDef otherDef = other.getQualifier(i);
                if (getQualifier(otherDef.getQualifier()) == null) {
                    listener.diffFound(DiffType.NEW, null, null, null, location2, "Qualifier '" + otherDef.getQualifier() + "'");
                }
            }
        } else {
            nonGenericFieldOptions.diff(other.nonGenericFieldOptions, location1, location2, listener);
        }
    }

    private static final long serialVersionUID = -3512688153357710412L;
}
