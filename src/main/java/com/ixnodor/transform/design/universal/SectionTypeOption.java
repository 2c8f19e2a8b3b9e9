/*
 * Holds how a section's length is found: variable length, preceded by a length field or formula,
 * or delimited. One type value selects which of the two sub-options applies. The effective
 * delimiter settings come from merging the section's own SectionDelimiterOption with the root
 * format's default record delimiter option. validate first checks the default field delimiter and
 * then only the settings of the active type, and diff likewise compares only the active type's
 * sub-option. clone gives the copy its own sub-options.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;

/**
 * This class represents the type option for a Universal section.
 * The type can be variable length, length preceded or delimited.
 */
public class SectionTypeOption implements Cloneable, Serializable {

    public static final String LENGTH = "Length";
    public static final String LENGTH_FIELD = "Length Field";
    public static final String MIN_LENGTH = "Min Length";
    public static final String MAX_LENGTH = "Max Length";

    /**
     * This nested type hides the package-level SectionType inside this file; its three constants
     * are declared on the outer class, which can call the private constructor.
     */
    public static class SectionType extends EnumObject {
        private SectionType(String name) {
            super(name);
        }

        public static SectionType[] values() {
            return (SectionType[]) objInfo.values();
        }

        public static String[] names() {
            return objInfo.names();
        }

        public static SectionType valueOf(String name) {
            return (SectionType) objInfo.valueOf(name);
        }

        public static SectionType valueOf(int ordinal) {
            return (SectionType) objInfo.valueOf(ordinal);
        }

        @Override
        protected EnumClassObjectInfo getEnumClassObjectInfo() {
            return objInfo;
        }

        /**
         * One registry for this nested type, used by every values, names and valueOf call.
         */
        private static EnumClassObjectInfo objInfo = new EnumClassObjectInfo(SectionType.class);
    }

    public static final SectionType VARIABLE_LENGTH = new SectionType("Variable Length");
    public static final SectionType LENGTH_PRECEDED = new SectionType("Length Preceded");
    public static final SectionType DELIMITED = new SectionType("Delimited");

    public boolean isVariableLength() {
        // Compared by reference against the shared constant instances.
        if (type == SectionTypeOption.VARIABLE_LENGTH) {
            return true;
        }
        return false;
    }

    public void setVariableLength() {
        type = SectionTypeOption.VARIABLE_LENGTH;
    }

    public boolean isLengthPreceded() {
        if (type == SectionTypeOption.LENGTH_PRECEDED) {
            return true;
        }
        return false;
    }

    public void setLengthPreceded() {
        type = SectionTypeOption.LENGTH_PRECEDED;
    }

    public boolean isDelimited() {
        if (type == SectionTypeOption.DELIMITED) {
            return true;
        }
        return false;
    }

    public void setDelimited() {
        type = SectionTypeOption.DELIMITED;
    }

    /**
     * Accepts any value, including null; with null all three is-methods return false, validate
     * runs only the default field delimiter check, and diff compares nothing.
     */
    public void setType(SectionType fieldType) {
        type = fieldType;
    }

    public SectionType getType() {
        return type;
    }

    public LengthPrecededOption getLengthPrecededOption() {
        return lengthPrecededOption;
    }

    public SectionDelimiterOption getDelimiterOption() {
        return delimiterOption;
    }

    /**
     * Returns the actual section delimiter option based on the defaults/inherited values.
     * @return the actual section delimiter option based on the defaults/inherited values.
     */
    public SectionDelimiterOption getActualDelimiterOption(UniversalDataSection section) {
        // The section's own option is merged with the root's default record delimiter option;
        // through SectionDelimiterOption.merge, a section delimiter of "Default" is replaced by
        // the inherited option's section delimiter.
        return (SectionDelimiterOption) delimiterOption.merge(getInheritedDelimiterOption(section));
    }

    private DelimiterOption getInheritedDelimiterOption(UniversalDataSection section) {
        // Casts to UniversalRootFormat, so a section under any other root format type throws
        // ClassCastException.
        UniversalRootFormat root = (UniversalRootFormat) section.getRootFormat();
        return root.getDefaultRecordDelimiterOption();
    }

    public void validate(UniversalDataSection field , ValidationMessageListener listener) {

        // Runs before the type branch, so default field delimiter errors appear for every type,
        // variable length included.
        FieldDelimiterOption defaultFieldDelimiter = field.getActualDefaultFieldDelimiter();
        defaultFieldDelimiter.validate(field, FieldTypeOption.getUniversalFieldsFormat(field), listener, "Default Field Delimiter");

        if (!isVariableLength()) {
            if (isLengthPreceded()) {
                String lengthFieldName = lengthPrecededOption.getLengthFieldName();
                if (StringUtils.isEmpty(lengthFieldName)) {
                    listener.validationErrorFormatted("UNV111", field, LENGTH_FIELD);
                } else {
                    DataField lengthField = field.getRootFormat().getQualifiedField(lengthFieldName, true);
                    // A null lookup means the name is not a field, so it is checked as an int
                    // formula, and its accessed fields are then checked for position only when
                    // that check passes.
                    if(lengthField==null) {
                        String errorStart = new StringBuilder("Invalid 'length preceding formula' for field '").append(field.getQualifiedName()).append("'").toString();
                        FormulaAccessHelper formulaAccessHelper =  new FormulaAccessHelper(field, LENGTH_FIELD,errorStart, listener);
                        if(formulaAccessHelper.checkFormula(lengthFieldName, FormulaTypeConstants.INT_TYPE)) {
                            formulaAccessHelper.checkAccessedFieldsPreceding(true);
                        }
                    }else {
                        if (!lengthField.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                            listener.validationErrorFormatted("UNV112", lengthFieldName, field, null);
                            // Returns after a type error, so a non-int length field gets no
                            // position check.
                            return;
                        }
                        checkPrecedingField(field, lengthField, listener);
                    }
                }
            } else if (isDelimited()) {
                DelimiterOption delimiterOption = getActualDelimiterOption(field);
                boolean delimited = delimiterOption.isDelimited();
                // Ignore Trailing Fields needs the effective option to be delimited (UNV101) and
                // the section to be a sequence (UNV102); either failure returns before the
                // subfield and delimiter checks.
                if (delimiterOption.isIgnoreTrailingFields()) {
                    if (!delimiterOption.isDelimited()) {
                        listener.validationErrorFormatted("UNV101", field.getName(), this, null);
                        return;
                    } else if (!field.isSequence()) {
                        listener.validationErrorFormatted("UNV102", field.getName(), this, "Ignore Trailing Fields");
                        return;
                    }
                }
                // The subfield, empty-delimiter (UNV114A) and option checks all run in turn, so an
                // empty delimiter does not stop delimiterOption.validate.
                validateDelimiterForSubFields(field, delimited, listener);
                if (StringUtils.isEmpty(delimiterOption.getDelimiter())) {
                    listener.validationErrorFormatted("UNV114A", field.getName(), field, "Delimiter");
                }
                delimiterOption.validate(field, listener);
            }
        }
    }

    /**
     * Scans the section's format: a binary-encoded UniversalDataField reports UNV104 when
     * delimited is true and stops the scan at this level. Any other field is cast to
     * UniversalDataSection and scanned by a recursive call, and each call can report once. With
     * delimited false nothing is reported, but the recursion still runs.
     */
    private void validateDelimiterForSubFields(UniversalDataSection section , boolean delimited ,
                                               ValidationMessageListener listener) {
        DataFormat dataFormat = section.getSectionFormat();
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {
            DataField dataFld = dataFormat.getField(i);
            if (dataFld instanceof UniversalDataField) {
                UniversalDataField fld = (UniversalDataField) dataFld;
                EncodingType encoding = fld.getEncoding();
                if (encoding.equals(EncodingOption.BINARY_ENCODING)) {
                    if (delimited) {
                        listener.validationErrorFormatted("UNV104", section.getName(), this, null);
                        return;
                    }
                }
            } else {
                UniversalDataSection subSection = (UniversalDataSection) dataFld;
                section.getSectionTypeOption().validateDelimiterForSubFields(subSection, delimited, listener);
            }
        }
    }

    /**
     * Casts the root format's parent, so this works only when that parent is a
     * UniversalFieldsFormat.
     */
    public static UniversalFieldsFormat getUniversalFieldsFormat(DataField dataField) {
        return (UniversalFieldsFormat) dataField.getRootFormat().getParent();
    }

    /**
     * The length field must share the section's parent format (UNV116 otherwise) and sit at a
     * lower index in it: a length field at index 3 with the section at index 1 reports UNV115.
     */
    private void checkPrecedingField(UniversalDataSection variableLengthField , DataField lengthField ,
                                     ValidationMessageListener listener) {

        DataFormat countParent = lengthField.getParentFormat();

        if (countParent == variableLengthField.getParentFormat()) {
            if (countParent.getFieldIndex(lengthField) > countParent.getFieldIndex(variableLengthField)) {
                listener.validationErrorFormatted("UNV115", lengthField.getQualifiedName(), variableLengthField, null);
            }
        } else {
            listener.validationErrorFormatted("UNV116", lengthField.getQualifiedName(), variableLengthField, null);
        }
    }

    /**
     * The delimiter option is cloned and the length-preceded option is copied, so the clone and
     * the original share neither.
     */
    public Object clone() {
        try {
            SectionTypeOption toRet = (SectionTypeOption) super.clone();
            toRet.delimiterOption = (SectionDelimiterOption) delimiterOption.clone();
            // LengthPrecededOption is rebuilt by copying each of its three fields, so a field
            // added to that class must also get a line here or clones will lose it.
            toRet.lengthPrecededOption = new LengthPrecededOption();
            toRet.lengthPrecededOption.lengthFieldName = lengthPrecededOption.lengthFieldName;
            toRet.lengthPrecededOption.ignoreTrailingFields = lengthPrecededOption.ignoreTrailingFields;
            toRet.lengthPrecededOption.retainDelimiterForNonNullFields = lengthPrecededOption.retainDelimiterForNonNullFields;
            return toRet;

        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Settings for the length-preceded type; within these files, validate and diff read only
     * lengthFieldName.
     */
    public static class LengthPrecededOption implements Serializable {
        private String lengthFieldName;
        // TODO ignoreTrailingFields, retainDelimiterForNonNullFields - is this required?
        boolean ignoreTrailingFields;
        private boolean retainDelimiterForNonNullFields;

        public String getLengthFieldName() {
            return lengthFieldName;
        }

        public void setLengthFieldName(String lengthFieldName) {
            this.lengthFieldName = lengthFieldName;
        }

        public boolean isIgnoreTrailingFields() {
            return ignoreTrailingFields;
        }

        public void setIgnoreTrailingFields(boolean ignoreTrailingFields) {
            this.ignoreTrailingFields = ignoreTrailingFields;
        }

        public boolean isRetainDelimiterForNonNullFields() {
            return retainDelimiterForNonNullFields;
        }

        public void setRetainDelimiterForNonNullFields(boolean retainDelimiterForNonNullFields) {
            this.retainDelimiterForNonNullFields = retainDelimiterForNonNullFields;
        }
    }

    public void diff(SectionTypeOption otherFieldTypeOption , Object location1 , Object location2 ,
                     DiffMessageListener listener) {
        // The branch follows only this object's type, so the other option's sub-option of the same
        // kind is compared whatever type the other option has.
        if (!isVariableLength()) {
            if (isLengthPreceded()) {
                DiffHelper.diffString(lengthPrecededOption.getLengthFieldName(), otherFieldTypeOption.lengthPrecededOption.getLengthFieldName(), location1, location2, LENGTH_FIELD, listener, false);
            } else if (isDelimited()) {
                SectionDelimiterOption delimiterOption = getDelimiterOption();
                SectionDelimiterOption otherDelimiterOption = otherFieldTypeOption.getDelimiterOption();
                // An empty suffix leaves property labels plain, such as "Section Delimiter".
                delimiterOption.diff(otherDelimiterOption, location1, location2, "", listener);
            }
        }
    }

    /**
     * A new option starts as variable length.
     */
    private SectionType type = VARIABLE_LENGTH;

    /**
     * Created at construction and replaced only by clone with a fresh object; no setter exists, so
     * validate and diff read it without null checks.
     */
    LengthPrecededOption lengthPrecededOption = new LengthPrecededOption();
    private SectionDelimiterOption delimiterOption = new SectionDelimiterOption();

}
