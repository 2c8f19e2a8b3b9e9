/*
 * Holds the discriminators of a choice or 'all' section as a map from each field to its
 * DiscriminatorOption, where a null key stands for the section's own discriminator. Validation
 * walks the section's fields in order, checks each discriminator formula, and reports fields that
 * cannot be told apart. The copy method rebinds entries to a new parent's fields by name, and a
 * search method matches formulas against find settings. The diff method pairs the discriminators
 * of two options by field name through ListMatcher and reports changed, added or removed
 * constraints.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instances of this class capture the meta-information required for choice nested sections and choice nested fields.
 *
 */
public class ChoiceOption implements Cloneable {

    /**
     * Keys are the owning DataField, or null for a section discriminator; values are
     * DiscriminatorOption. It is always a HashMap, which clone() depends on.
     */
    private Map fieldDiscrimitators = new HashMap();

    /**
     * Returns null when no discriminator was registered for the field.
     */
    public DiscriminatorOption getDiscriminator(DataField fld) {
        return  (DiscriminatorOption) fieldDiscrimitators.get(fld);
    }

    /**
     * The key comes from the discriminator itself, so a second option for the same field replaces
     * the first. An option with a null field fills the section slot.
     */
    public void setDiscriminator(DiscriminatorOption discriminator) {
        fieldDiscrimitators.put(discriminator.getField(), discriminator);
    }

    public void validateChoice(UniversalDataSection universalDataSection, ValidationMessageListener listener) {
        // Fields that have no discriminator and are not auto-discriminable are collected. In an 'all' section any
        // such field is an error; in a 'choice' section more than one such field is an error.
        List noDiscriminatorFields = new ArrayList();
        DataFormat sectionFmt = universalDataSection.getSectionFormat();
        // Only the section's own fields are visited, so the null-keyed section discriminator is
        // not validated by this loop.
        for (int i = 0; i < sectionFmt.getFieldCount(); i++) {
            DataField fld = sectionFmt.getField(i);
            DiscriminatorOption dis = getDiscriminator(fld);
            // A discriminator with a null or empty parse constraint counts as absent, and the
            // field falls through to the auto-discrimination check.
            if (dis != null && dis.hasParseConstraint()) {
                validateDiscriminator(universalDataSection, dis, listener);
            }
            else {
                // The cast requires every field in the section format to be a UniversalField.
                UniversalField universalField = (UniversalField) fld;
                if (!universalField.canAutoDiscriminate() && !universalField.hasFieldDiscriminator()) {
                    noDiscriminatorFields.add(universalField);
                }
            }
        }
        // Only the first undiscriminated field is named. For example, a choice with
        // undiscriminated fields A and B gets UNV181 on A. A choice with only A gets nothing,
        // while an 'all' section with only A gets UNV180.
        if (noDiscriminatorFields.size() > 0) {
            if (universalDataSection.isAll()) {
                listener.validationErrorFormatted("UNV180", noDiscriminatorFields.get(0).toString(),
                        universalDataSection,
                        ((DataField) noDiscriminatorFields.get(0)).getName() + " - " + DiscriminatorOption.DISCRIMINATOR);
            }
            if (universalDataSection.isChoice() && noDiscriminatorFields.size() > 1) {
                listener.validationErrorFormatted("UNV181", noDiscriminatorFields.get(0).toString(),
                        universalDataSection,
                        ((DataField) noDiscriminatorFields.get(0)).getName() + " - " + DiscriminatorOption.DISCRIMINATOR);
            }
        }
    }

    /**
     * @param universalDataSection context for validation
     * @param dis        the field discriminator whose constraint we are validating
     * @param listener   validation messages will be sent to this listener
     */
    public static void validateDiscriminator(UniversalDataSection universalDataSection, DiscriminatorOption dis, ValidationMessageListener listener) {
        String parseConstraint = dis.getParseConstraint();
        DataField discriminatorFor = dis.getField();
        // The prefix names the choice field, or the section when the discriminator has no field,
        // and it starts every message below.
        String errorStart;
        if (discriminatorFor != null) {
            errorStart = "Invalid discriminator for choice field '" + discriminatorFor.getName() + "'";
        }
        else {
            errorStart = "Invalid section discriminator";
        }
        // Create a context for the discriminator formula.
        try {
            // The formula is typed against the root format, and "$record" is declared as an Object
            // variable so the constraint may refer to it.
            DataFormatContext cxt = DataFormatContext.getDataFormatContext(universalDataSection.getRootFormat(), universalDataSection.getRootFormat());
            cxt.addTemporaryVariable("$record", Object.class, "record");
            // A formula that fails to type-check throws FormulaException and jumps to UNV185, so
            // the accessed-field checks below are skipped.
            Object retType = cxt.getFormulaType(parseConstraint);
            // A non-boolean result is reported but does not stop the field checks that follow.
            if (!FormulaTypeConstants.BOOLEAN_TYPE.equals(retType)) {
                listener.validationErrorFormatted("UNV182", new Object[] {errorStart, parseConstraint, retType}, universalDataSection, DiscriminatorOption.DISCRIMINATOR);
            }
            // Check whether fields referenced in formula exist before field that is being discriminated for in its parent section or in any ancestor section
            // of the field.
            DataField[] fields = cxt.getAccessedFields();
            for (int j = 0; j < fields.length; j++) {
                DataField accessedField = fields[j];
                // The two checks are exclusive: a field that is not preceding gets UNV183 only,
                // and the hierarchy check runs only for preceding fields.
                if (!universalDataSection.isPrecedingField(accessedField)) {
                    // A section cannot access fields that follow it. So it gives error for that case.
                    listener.validationErrorFormatted("UNV183", errorStart, accessedField.getQualifiedName(), universalDataSection, DiscriminatorOption.DISCRIMINATOR);
                } else if (!DataFormat.isFieldInHierarchy(universalDataSection, accessedField)) {
                    // Other way, field should also not be in the hierarchy which means sibling of that section's tree, or its sibling's tree child or containing section
                    // sibling tree's child.
                    listener.validationErrorFormatted("UNV183A", errorStart, accessedField.getQualifiedName(), universalDataSection, DiscriminatorOption.DISCRIMINATOR);
                }
            }
        }
        catch (FormulaException e) {
            listener.validationErrorFormatted("UNV185", new Object[] {errorStart, e.getMessage(), parseConstraint}, universalDataSection, DiscriminatorOption.DISCRIMINATOR);

        }
    }

    /**
     * The map is cloned shallowly, so the copy has its own map but shares the DiscriminatorOption
     * values with this object; copy() builds fresh values instead.
     */
    protected Object clone() {
        try {
            ChoiceOption cloneObject =  (ChoiceOption) super.clone();
            cloneObject.fieldDiscrimitators = (Map) ((HashMap) this.fieldDiscrimitators).clone();
            return cloneObject;
        }
        catch (CloneNotSupportedException e) {
            // Unreachable in practice because the class implements Cloneable.
            throw new InternalError();
        }

    }

    /**
     * Builds an independent copy for a section under newParent. Each entry is re-keyed to the
     * field with the same name in the new parent's format, and its option is cloned and pointed at
     * that field.
     */
    public ChoiceOption copy(DataFieldSection newParent) {
        ChoiceOption cloneObject = (ChoiceOption) clone();
        // The shallow-cloned map is discarded so that entries for fields missing from the new
        // format are not carried over.
        cloneObject.fieldDiscrimitators = new HashMap();
        DataFormat newFormat = newParent.getSectionFormat();
        for (Iterator it = this.fieldDiscrimitators.keySet().iterator(); it.hasNext();) {
            DataField fld = (DataField) it.next();
            DiscriminatorOption dis = getDiscriminator(fld);
            DataField newField = fld == null ? null : newFormat.getField(fld.getName());
            // An entry is dropped when the new format has no field of that name. The null-keyed
            // section discriminator is always kept, with a null field.
            if (newField != null || fld == null) {
                DiscriminatorOption disCopy = (DiscriminatorOption) dis.clone();
                disCopy.setField(newField);
                cloneObject.fieldDiscrimitators.put(newField, disCopy);
            }
        }
        return cloneObject;
    }

    public void findFormulaInChoice(UniversalDataSection universalDataSection, DesignElementFindProperties findProperties, FindMessageListener listener) {
        DataFormat sectionFmt = universalDataSection.getSectionFormat();
        DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
        // "Search.Ignore.Optional" defaults to false; when it is set, nullable fields are skipped
        // entirely.
        boolean ignoreOptionalFields = findProperties.getBooleanProperty("Search.Ignore.Optional", false);
        for (int i = 0; i < sectionFmt.getFieldCount(); i++) {
            DataField fld = sectionFmt.getField(i);
            if (ignoreOptionalFields && fld.isNullable()) {
                continue;
            }
            DiscriminatorOption dis = getDiscriminator(fld);
            // Only non-empty parse constraints are searched, and a match is reported with the
            // section as location and "<field> - Discriminator" as property.
            if (dis != null && dis.hasParseConstraint()) {
                String parseConstraint = dis.getParseConstraint();
                if (!designElementFindHelper.shouldIgnore(fld) && designElementFindHelper.isMatch(parseConstraint)) {
                    listener.matchFound(parseConstraint, universalDataSection, fld.getName() + " - " + DiscriminatorOption.DISCRIMINATOR);
                }
            }
        }
    }

    /**
     * ListMatcher uses this comparator to pair discriminators from two ChoiceOptions and to report
     * differences between paired or unpaired ones.
     */
    static class DiscriminatorOptionComparator extends AbstractElementComparator {

        /**
        * Compare methods needs the location1 and location2 objects to create messages.
        */
        Object location1;
        Object location2;
        /**
         * Receives every diff reported by applyMatch and by DiscriminatorOption.diff.
         */
        private DiffMessageListener listener;

        public DiscriminatorOptionComparator(Object location1, Object location2,
                DiffMessageListener listener) {
            this.location1 = location1;
            this.location2 = location2;
            this.listener = listener;
        }

        public int getSimilarityIndex(Object obj1, Object obj2) {
            DiscriminatorOption discriminatorOption1 = (DiscriminatorOption)obj1;
            DiscriminatorOption discriminatorOption2 = (DiscriminatorOption)obj2;
            // Pairing goes only by field name; the constraint text plays no part in whether two
            // options count as the same.
            if (discriminatorOption1.getField().getName().equals(
                    discriminatorOption2.getField().getName())) {
                return 0;
            }
            else {
                return -1;
            }

        }

        /**
         * Either element may be null when one side has no counterpart, and an empty constraint is
         * treated as null. For example, "x > 0" against a missing option reports DELETED at
         * location1. Two present constraints are compared by DiscriminatorOption.diff, and two
         * absent ones report nothing.
         */
        public void applyMatch(ObjectMatch match) {
            String discriminator1 = null;
            String discriminator2 = null;
            DiscriminatorOption discriminatorOption1 = (DiscriminatorOption)match
                    .getElement1();
            DiscriminatorOption discriminatorOption2 = (DiscriminatorOption)match
                    .getElement2();
            if (discriminatorOption1 != null
                    && discriminatorOption1.hasParseConstraint()) {
                discriminator1 = discriminatorOption1.getParseConstraint();
            }
            if (discriminatorOption2 != null
                    && discriminatorOption2.hasParseConstraint()) {
                discriminator2 = discriminatorOption2.getParseConstraint();
            }
            if (discriminator1 != null && discriminator2 != null) {
                discriminatorOption1.diff(discriminatorOption2, location1,
                        location2, listener);
            }
            if (discriminator1 == null && discriminator2 != null) {
                listener.diffFound(DiffType.NEW, null, discriminator2, null,
                        location2, discriminatorOption2.getField().getName() + " - " + DiscriminatorOption.DISCRIMINATOR);
            }
            if (discriminator1 != null && discriminator2 == null) {
                listener.diffFound(DiffType.DELETED, discriminator1, null,
                        location1, null, discriminatorOption1.getField().getName() + " - " + DiscriminatorOption.DISCRIMINATOR);
            }

        }

    }

    /**
     * Compare the discriminators of two ChoiceOptions and see if there is any difference.
     *
     * @param other
     *            The ChoiceOption to compare with.
     *
     * @param location1
     *            The tree node in 'this' ChoiceOption for reporting messages.
     * @param location2
     *            The tree node in 'other' ChoiceOption for reporting messages.
     *
     * @param listener
     *            listener for messages.
     *
     */
    public void diff(ChoiceOption other, Object location1, Object location2,
            DiffMessageListener listener) {

        // The values are copied into lists in HashMap iteration order. Since pairing is by name,
        // that order does not decide which options match.
        List discriminators1 = new ArrayList(this.fieldDiscrimitators.values());
        List discriminators2 = new ArrayList(other.fieldDiscrimitators.values());

        new ListMatcher(new DiscriminatorOptionComparator(location1,
                location2, listener)).match(discriminators1, discriminators2);
    }

}
