/*
 * Holds a section's occurrence settings in one of three modes: a fixed count, a variable count
 * taken from a field or formula, or discriminated. The counts are not kept here but are read and
 * written on the wrapped DataFieldSection. Each mode setter goes through clearType, so setting a
 * mode drops the previous one; the constructor picks fixed mode with a count of 1. validate checks
 * only the settings of the active mode and reports problems to the listener by message code. diff
 * compares the mode names first and looks at mode details only when both sides share a mode, while
 * copy rebinds a clone to another section.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.util.StringUtils;

/**
 * This class contains occurrence options for Universal fields.
 */
public class RepeatingOption implements Cloneable {

    /**
     * Property labels handed to listeners so a message names the setting it concerns.
     */
    public static final String COUNT = "Count";
    public static final String COUNT_FIELD = "Count Field";
    public static final String OCCURRENCE = "Occurrence";

    /**
     * Holds the min and max occurs that all count accessors use, so options bound to the same
     * section share their counts.
     */
    private DataFieldSection section;
    private boolean fixedInstances;
    private boolean variableInstances;
    private boolean discriminated;
    /**
     * Either a qualified field name or formula text; validate first looks it up as a field and
     * checks it as an integer formula only when no field matches.
     */
    private String countFieldName;

    private DiscriminatorOption discriminatorOption;

    /**
     * The mode is set before the count, so a new option starts in fixed mode with min and max
     * occurs both set to 1.
     */
    RepeatingOption(DataFieldSection section) {
        this.section = section;
        setFixedInstances();
        setCount(1);
    }

    /**
     * Reads only the max, so after setMinOccurs(2) and setMaxOccurs(5) this returns 5.
     */
    public int getCount() {
        return section.getMaxOccurs();
    }

    /**
     * Sets min and max to the same value, so a fixed count of n means exactly n occurrences.
     */
    public void setCount(int count) {
        section.setMinOccurs(count);
        section.setMaxOccurs(count);
    }

    public int getMinOccurs () {
        return section.getMinOccurs();
    }

    public int getMaxOccurs() {
        return section.getMaxOccurs();
    }

    public void setMinOccurs(int count) {
         section.setMinOccurs(count);
    }

    public void setMaxOccurs(int count) {
        section.setMaxOccurs(count);
    }

    public String getCountFieldName() {
        return countFieldName;
    }

    public void setCountFieldName(String countFieldName) {
        this.countFieldName = countFieldName;
    }

    public boolean isFixedInstances() {
        return fixedInstances;
    }

    public void setFixedInstances() {
        clearType();
        fixedInstances = true;
    }

    public boolean isVariableInstances() {
        return variableInstances;
    }

    public void setVariableInstances() {
        clearType();
        variableInstances = true;
    }

    public boolean isDiscriminated() {
        return discriminated;
    }

    public void setDiscriminated() {
        clearType();
        discriminated = true;
    }

    /**
     * Every mode setter calls this first, so the three mode flags stay mutually exclusive.
     */
    private void clearType() {
        fixedInstances = false;
        variableInstances = false;
        discriminated = false;
    }

    public DiscriminatorOption getDiscriminatorOption() {
        return discriminatorOption;
    }

    public void setDiscriminatorOption(DiscriminatorOption discriminatorOption) {
        this.discriminatorOption = discriminatorOption;
    }

    /**
     * Fixed mode reports UNV119 when the count is 0 or less. Variable mode reports UNV120 for an
     * empty name and checks a resolved field's type and position, or else the formula.
     * Discriminated mode checks the discriminator, or requires the section to be compound or able
     * to auto-discriminate.
     */
    public void validate(UniversalDataSection section , ValidationMessageListener listener) {
        if (isFixedInstances()) {
            if (getCount() <= 0) {
                listener.validationErrorFormatted("UNV119", section.getName(), section, COUNT);
                return;
            }
        } else if (isVariableInstances()) {
            if (countFieldName != null && countFieldName.length() != 0) {
                // A null result means the text names no field, so it is checked as a formula that
                // must yield an int.
                DataField countField = section.getRootFormat().getQualifiedField(countFieldName, true);
                if(countField==null) {
                    String errorStart = new StringBuilder("Invalid 'section count preceding formula' for section '").append(section.getQualifiedName()).append("' ").toString();
                    FormulaAccessHelper formulaAccessHelper =  new FormulaAccessHelper(section, errorStart, listener);
                    // Accessed fields are checked for position only when the formula passes the
                    // int type check, so a formula that fails that check gets no further messages
                    // here.
                    if(formulaAccessHelper.checkFormula(countFieldName, FormulaTypeConstants.INT_TYPE)) {
                        formulaAccessHelper.checkAccessedFieldsPreceding(true);
                    }
                }else {
                    if (!countField.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                        listener.validationErrorFormatted("UNV121", countFieldName, section, null);
                        // Returns after a type error, so a non-int count field gets no position
                        // check.
                        return;
                    }
                    checkPrecedingField(section, countField, listener);
                }
            } else {
                listener.validationErrorFormatted("UNV120", section.getQualifiedName(), section, COUNT_FIELD);
            }
        } else if (isDiscriminated()) {
            DiscriminatorOption discriminatorOption = getDiscriminatorOption();
            if (hasDiscriminator()) {
                ChoiceOption.validateDiscriminator(section, discriminatorOption, listener);
            } else {
                // With no parse constraint, UNV122 is reported only when the section is neither
                // compound nor able to auto-discriminate.
                if (!(section.isCompoundField() || section.canAutoDiscriminate())) {
                    listener.validationErrorFormatted("UNV122", section.getQualifiedName(), section, DiscriminatorOption.DISCRIMINATOR);
                }
            }
        }
    }

    /**
     * A missing option and an option with an empty parse constraint both count as having no
     * discriminator.
     */
    public boolean hasDiscriminator() {
        DiscriminatorOption discriminatorOption = getDiscriminatorOption();
        String parseConstraint = discriminatorOption == null ? "" : discriminatorOption.getParseConstraint();
        return !StringUtils.isEmpty(parseConstraint);
    }

    /**
     * At most one message is reported: UNV192 when the field does not precede the section,
     * otherwise UNV193 when it is not in the section's hierarchy.
     */
    private void checkPrecedingField(UniversalDataSection section, DataField countField, ValidationMessageListener listener) {
        if (!section.isPrecedingField(countField)) {
            listener.validationErrorFormatted("UNV192", section.getQualifiedAliasName(), countField.getQualifiedName(),
                    section, null);
        } else if (!(DataFormat.isFieldInHierarchy(section, countField))) {
            listener.validationErrorFormatted("UNV193", section.getQualifiedAliasName(), countField.getQualifiedName(),
                    section, null);
        }
    }

    /**
     * super.clone copies the flags and countFieldName field by field; the copy is bound to the
     * given section, so its counts are that section's min and max, not the old ones. The
     * discriminator option is cloned when present, so the two objects do not share it.
     */
    public RepeatingOption copy(DataFieldSection section) {
        try {
            RepeatingOption cloneObject = (RepeatingOption) super.clone();
            cloneObject.section = section;
            if (discriminatorOption != null) {
                cloneObject.discriminatorOption = (DiscriminatorOption) discriminatorOption.clone();
            }
            return cloneObject;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public void diff(RepeatingOption other , DiffMessageListener listener) {
        String occurrenceType = getOccurrenceTypeText(this);
        String otherOccurrenceType = getOccurrenceTypeText(other);
        // When the modes differ, only the mode names are reported, as one Occurrence difference,
        // and no mode details are compared; fixed counts are not compared in either case.
        if (occurrenceType.equals(otherOccurrenceType)) {
            if (isVariableInstances()) {
                DiffHelper.diffString(getCountFieldName(), other.getCountFieldName(), section, other.section, COUNT_FIELD, listener, false);
            }
            if (isDiscriminated()) {
                String discriminator1 = null;
                String discriminator2 = null;
                DiscriminatorOption discriminatorOption1 = getDiscriminatorOption();
                DiscriminatorOption discriminatorOption2 = other.getDiscriminatorOption();
                // hasDiscriminator guards both sides, so an empty parse constraint counts as
                // absent: a null option on one side and an empty constraint on the other produce
                // no report.
                if (hasDiscriminator()) {
                    discriminator1 = discriminatorOption1.getParseConstraint();
                }
                if (other.hasDiscriminator()) {
                    discriminator2 = discriminatorOption2.getParseConstraint();
                }
                if (discriminator1 != null && discriminator2 != null) {
                    discriminatorOption1.diff(discriminatorOption2, section, other.section, listener);
                }
                if (discriminator1 == null && discriminator2 != null) {
                    listener.diffFound(DiffType.NEW, null, discriminator2, null, other.section, DiscriminatorOption.DISCRIMINATOR + " - Occurrence Option");
                }
                if (discriminator1 != null && discriminator2 == null) {
                    listener.diffFound(DiffType.DELETED, discriminator1, null, section, null, DiscriminatorOption.DISCRIMINATOR + " - Occurrence Option");
                }
            }
        } else {
            DiffHelper.diffString(occurrenceType, otherOccurrenceType, section, other.section, OCCURRENCE, listener, false);
        }
    }

    /**
     * Variable mode is tested first, then discriminated, then fixed; because the flags are
     * exclusive, the order matters only when no flag is set, and that case throws
     * IllegalArgumentException.
     */
    private static String getOccurrenceTypeText(RepeatingOption repeatingOption) {
        if (repeatingOption.isVariableInstances()) {
            return "Variable Instances";
        } else if (repeatingOption.isDiscriminated()) {
            return "Discriminated";
        } else if (repeatingOption.isFixedInstances()) {
            return "Fixed Instances";
        }
        throw new IllegalArgumentException();
    }

}
