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
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;

/**
 * This class stores properties related to field type. This is shared by Fields and Sections.
 * Normally a FieldOption/SectionOption itself should represent the entire information about a field/section. But here we have a separate class because is allows
 * the implementation sharing. We could use interfaces to provide the same functionality but that will lead to duplication in code.
 */
public class FieldTypeOption implements Cloneable, Serializable {
    //Non-localized property names; changing them affects existing designs.
    public static final String LENGTH = "Length";
    public static final String LENGTH_FIELD = "Length Field";
    public static final String MIN_LENGTH = "Min Length";
    public static final String MAX_LENGTH = "Max Length";


    /**
     * Closed set of field types. The constructor is private, so only the three constants declared
     * in FieldTypeOption are created here, and the is...() tests compare them with ==.
     */
    public static class FieldType extends EnumObject {

        private FieldType(String name) {
            super(name);
        }

        public static FieldType[] values() {
            return (FieldType[])objInfo.values();
        }

        public static String[] names() {
            return objInfo.names();
        }

        public static FieldType valueOf(String name) {
            return (FieldType)objInfo.valueOf(name);
        }

        public static FieldType valueOf(int ordinal) {
            return (FieldType)objInfo.valueOf(ordinal);
        }

        protected EnumClassObjectInfo getEnumClassObjectInfo() {
            return objInfo;
        }

        /**
         * The constants live in the outer class, so this field is set when FieldType is
         * initialized, before any of them is constructed.
         */
        private static EnumClassObjectInfo objInfo = new EnumClassObjectInfo(FieldType.class);
    }


    //FIELD TYPES
    public static final FieldType FIXED_LENGTH = new FieldType("Fixed Length");
    public static final FieldType LENGTH_PRECEDED = new FieldType("Length Preceded");
    public static final FieldType DELIMITED = new FieldType("Delimited");


    /**
     * Identity comparison relies on each field type being a single shared instance.
     */
    public boolean isFixedLength() {return type == FIXED_LENGTH;}
    public void setFixedLength() {type = FIXED_LENGTH;}

    public boolean isLengthPreceded() {return type == LENGTH_PRECEDED;}
    public void setLengthPreceded() {type = LENGTH_PRECEDED;}

    public boolean isDelimited() {return type == DELIMITED;}
    public void setDelimited() {type = DELIMITED;}


    /**
     * A null type matches no branch: validate then runs only the min/max check, and getLengthInfo
     * throws IllegalStateException.
     */
    public void setType(FieldType type)        {
        this.type = type;
    }

    public FieldType getType()        {
        return type;
    }


    public int getLength() {return length;}
    public void setLength(int length) {this.length = length;}

    public String getLengthFieldName() {return lengthFieldName;}
    public void setLengthFieldName(String lengthFieldName) {this.lengthFieldName = lengthFieldName;}

    public int getMinLength() {return minLength;}
    /**
     * With the defaults of -1 for both bounds this is false; a max of 0 (unlimited) with a min of
     * 0 is also false.
     */
    public boolean hasLengthBounds() {
        return minLength > 0 || maxLength > 0;
    }
    public void setMinLength(int minLength) {this.minLength = minLength;}

    public int getMaxLength() {return maxLength;}
    public void setMaxLength(int maxLength) {this.maxLength = maxLength;}

    public FieldDelimiterOption getDelimiterOption() {return delimiterOption;}

    /**
     * Checks the options of the current field type, then the min/max check for non-fixed types.
     * The early returns skip that final check.
     */
    public void validate(UniversalDataField field, ValidationMessageListener listener) {
        if (isFixedLength()) {
            // Zero reports UNV105 and a negative length reports UNV106; only a positive length
            // gets the default value check.
            if (length == 0) {
                listener.validationErrorFormatted("UNV105", field.getName(), field, LENGTH);
            }
            else if (length < 0) {
                listener.validationErrorFormatted("UNV106", new Object[] {field.getName(), new Integer(length)}, field, LENGTH);
            }
            else {
                //Field length same as default value?
                if (field.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
                    String defValue = field.getDefaultValue();
                    if ((defValue != null) && (defValue.length() > 0)) {
                        //Convert the default value from Java escapes into
                        //Java string.
                        try {
                            // Escapes are decoded before lengths are compared, so a typed default
                            // of a\tb (4 characters) counts as 3 and fits a length of 3.
                            String javaDefValue = EscapedStringLiteral.toJavaString(defValue);
                            //If encoding is ASCII and padding is default then length of default
                            //should be exactly <i>length</i>, not less than.
                            EncodingOption option = field.getActualEncodingOption();
                            if (option instanceof ASCIIEncodingOption) {
                                ASCIIEncodingOption asciiEncodingOption = (ASCIIEncodingOption)option;
                                // A longer default is always an error. A shorter one is an error
                                // only with default padding: for length 5, "abc" passes when
                                // padding is set and fails otherwise.
                                if ((javaDefValue.length() > length) ||
                                    ((javaDefValue.length() < length) &&
                                     (asciiEncodingOption.getPadding() == ASCIIEncodingOption.DEFAULT_PADDING))) {
                                    listener.validationErrorFormatted("UNV108", field, "Default Value");
                                }
                            }
                            else if (javaDefValue.length() != length) {
                                listener.validationErrorFormatted("UNV108", field, "Default Value");
                            }
                        }
                        catch (IllegalValueException e) {
                            //Invalid Java escape sequence found in the default value.
                            listener.validationErrorFormatted("UNV109", defValue, e.getMessage(), field, "Default Value");
                        }
                    }
                }
            }
        }
        else if (isLengthPreceded()) {
            //Encoding should be ASCII, or Binary for a binary field.
            EncodingType encoding = field.getEncoding();
            // Binary encoding is accepted only when the field itself is of binary type.
            if (!encoding.equals(EncodingOption.ASCII_ENCODING)
                        && !(encoding.equals(EncodingOption.BINARY_ENCODING) && field.getType().equals(DataTypeConstants.DESIGNER_BINARY_TYPE))) {
                listener.validationErrorFormatted("UNV110", encoding.toString(), field.getName(), field, UniversalDataField.ENCODING);
            }

            //Verify min and max length.
            if (!validateMinMaxLength(field, listener)) {
                return ;
            }

            //Length field name should exist.
            if ((lengthFieldName != null) && (lengthFieldName.length() != 0)) {
                // The name is first resolved as a field. If that fails, it is validated as an int
                // formula whose referenced fields must precede this one.
                DataField lengthField = field.getRootFormat().getQualifiedField(lengthFieldName, true);
                if (lengthField == null) {
                    // Parse the formula and check if the formula is implemented properly
                    String errorStart = "Invalid 'length preceding formula' for field '" + field.getQualifiedName() + "'";
                    FormulaAccessHelper formulaAccessHelper = new FormulaAccessHelper(field, LENGTH_FIELD, errorStart, listener);

                    if(formulaAccessHelper.checkFormula(lengthFieldName, FormulaTypeConstants.INT_TYPE)) {
                        // Make sure referenced fields precede.
                        formulaAccessHelper.checkAccessedFieldsPreceding(true);
                    }
                }
                else {
                    //Field name should be of int type.
                    if (!lengthField.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                        listener.validationErrorFormatted("UNV112", lengthFieldName, field, null);
                        // Returning here skips the preceding-field check and the final min/max
                        // check.
                        return;
                    }

                    // Check if lengthField preceds this field.
                    checkPrecedingField(field, lengthField, listener);
                }
            }
            else {
                listener.validationErrorFormatted("UNV111", field, "Length Field");
            }
        }
        else if (isDelimited()) {
            //Encoding should be ASCII only.
            EncodingType encoding = field.getEncoding();
            if (!encoding.equals(EncodingOption.ASCII_ENCODING)) {
                listener.validationErrorFormatted("UNV113", encoding.toString(), field.getName(), field, UniversalDataField.ENCODING);
            }
            //Delimiter should not be empty
            if (StringUtils.isEmpty(delimiterOption.getDelimiter())) {
                listener.validationErrorFormatted("UNV114", field.getName(), field, "Delimiter");
            }

            FieldDelimiterOption fieldDelimiterOption = getDelimiterOption();
            String delimiter = fieldDelimiterOption.getDelimiter();
            // "End of Record" is a named delimiter, not literal text. It is allowed only on the
            // last field, and only if every enclosing level has a known end.
            if (delimiter != null && delimiter.equals("End of Record")) {
                // if it is a last field
                if (!isLastField(field)) {
                    listener.validationErrorFormatted("UNV143", field.getName(), delimiter, field, null);
                    return;
                }
                // if record delimited or record with binary length.
                if (!isParentDelimitedOrKnownSize(field.getParentFormat())) {
                    listener.validationErrorFormatted("UNV144", field.getName(), delimiter, field, null);
                }
            }

            //Now also validate the delimiters.
            getDelimiterOption().validate(field, listener);
            getDelimiterOption().validateQuoteRelease(field, listener);
        }

        checkMinMaxLength(field, listener);
    }

    /**
     * Skipped for fixed length. A max of 0 gives only a warning, and the default max of -1
     * triggers neither check.
     */
    private void checkMinMaxLength(DataField field, ValidationMessageListener listener) {
        if (!isFixedLength()) {
            if ((getMaxLength() > 0) && (getMinLength() > getMaxLength())) {
                listener.validationError("UNV150", "Min length cannot be greater than the max length", field, LENGTH);
            }
            if (getMaxLength() == 0 ) {
                listener.validationWarning("UNV151", "Max length cannot be zero", field, LENGTH);
            }
        }
    }

    /**
     * Assumes the root format's parent is a UniversalFieldsFormat; anything else fails the cast.
     */
    public static UniversalFieldsFormat getUniversalFieldsFormat(DataField dataField){
        DataFormat rootFormat = dataField.getRootFormat();
        return(UniversalFieldsFormat)rootFormat.getParent();
    }

    boolean isLastField(DataField field) {
        DataFormat parentFormat = field.getParentFormat();
        int fieldCount = parentFormat.getFieldCount();
        if (parentFormat.getFieldIndex(field) == fieldCount - 1)return true;
        return false;
    }
    /**
     * Walks up through enclosing sections. A delimited or length-preceded section bounds the
     * field. Any other section qualifies only if it is the last field of its parent, and then the
     * parent is tested.
     */
    private boolean isParentDelimitedOrKnownSize(DataFormat parentFormat) {
      // if parent is section and delimited,lengthpreceded or last field; test its parent.
        UniversalDataSection parentSection = (UniversalDataSection) parentFormat.getParentSection();
        if (parentSection != null) {
            if (parentSection.isDelimited() || parentSection.isLengthPreceded()) return true;
            return (isLastField(parentSection)) ? isParentDelimitedOrKnownSize(parentSection.getParentFormat()) : false;
        }
        // at this point parentFormat is a rootFormat which belongs to a header, data or a trailer
        UniversalRootFormat root = (UniversalRootFormat) parentFormat;
        if (root.getDelimiterOption().isDelimited()) return true; // the record itself is delimited.
        UniversalFieldsFormat universalFieldsFormat = root.getUniversalFieldsFormat();
        UniversalRootFormat header = (UniversalRootFormat) universalFieldsFormat.getHeaderFormat();
        UniversalRootFormat data = (UniversalRootFormat) universalFieldsFormat.getDataFormat();
        UniversalRootFormat trailer = (UniversalRootFormat) universalFieldsFormat.getTrailerFormat();
        int dataFieldCount = data.getFieldCount();
        int trailerFieldCount = trailer.getFieldCount();
        // A header ends the record only when data and trailer have no fields, and data only when
        // the trailer has none.
        if (root == header) return (dataFieldCount == 0 && trailerFieldCount == 0) ? true :  false;
        if (root == data)   return (trailerFieldCount == 0) ? true : false;
        if (root == trailer) return true; // nothing follows the trailer.
        // Thrown for a root that is none of header, data or trailer.
        throw new IllegalArgumentException(); // Must never reach here.
    }

    private void checkPrecedingField(UniversalDataField variableLengthField, DataField lengthField, ValidationMessageListener listener) {
        //The field with which variable length field appear first, probably
        //contains length.  So length field should precede variable
        //length field.
        DataFormat countParent = lengthField.getParentFormat();
        // The length field must sit in the same parent format. A field in another format gives
        // UNV116 even if it comes earlier in the record.
        if (countParent == variableLengthField.getParentFormat()) {
            int countIndex = countParent.getFieldIndex(lengthField);
            int varIndex = countParent.getFieldIndex(variableLengthField);
            // Equal indexes fail too, so a field cannot name itself as its length field.
            if (varIndex <= countIndex) {
                listener.validationErrorFormatted("UNV115", lengthField.getQualifiedName(), variableLengthField, null);
            }
        }
        else {
            listener.validationErrorFormatted("UNV116", lengthField.getQualifiedName(), variableLengthField, null);
        }
    }

    private boolean validateMinMaxLength(UniversalDataField field, ValidationMessageListener listener) {
        if (field.getType().equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
            //A char field needs min length or max length of 1.
            if ((minLength != 1) && (maxLength != 1)) {
                listener.validationErrorFormatted("UNV117", field.getName(), field, null);
                return false;
            }
        }

        //Verify min length.
        if (maxLength != 0) {// if maxlength is not 0, then minLength should be lesser than maxLength.
            if (minLength > maxLength) {
                listener.validationErrorFormatted("UNV118", field.getName(), field, MIN_LENGTH);
                return false;
            }
        }
        return true;
    }

    public FieldTypeOption merge(FieldTypeOption toMerge) {
        // Only delimiter options are combined. Type, length and bounds always come from this
        // object, and those of toMerge are ignored.
        FieldTypeOption toRet = (FieldTypeOption)this.clone();
        toRet.delimiterOption = this.delimiterOption.merge(toMerge.delimiterOption);
        return toRet;
    }

    public FieldTypeOption merge(FieldDelimiterOption toMerge) {
        FieldTypeOption toRet = (FieldTypeOption)this.clone();
        toRet.delimiterOption = this.delimiterOption.merge(toMerge);
        return toRet;
    }

    public Object clone() {
        try {
            FieldTypeOption toRet = (FieldTypeOption)super.clone();
            // The delimiter option is copied so that a clone or merge result does not share it
            // with this object. The other fields are primitives, Strings or shared FieldType
            // instances.
            toRet.delimiterOption = (FieldDelimiterOption)this.delimiterOption.clone();
            return toRet;
        }
        catch (CloneNotSupportedException e) {
            // Not reached, because this class implements Cloneable.
            throw new InternalError();
        }
    }

    /**
     * Get some information regarding the length of a field. This is used while
     * parsing different field types.
     */
     public FieldLengthInfo getLengthInfo(UniversalField universalField){
        FieldLengthInfo lengthInfo = new FieldLengthInfo();
        if (isFixedLength()) {
            lengthInfo.maxLength = length;
            lengthInfo.minLength = length;
        } else if (isLengthPreceded()) {
            lengthInfo.maxLength = maxLength;
            lengthInfo.minLength = minLength;
            if(maxLength == 0) lengthInfo.unbounded = true;
        } else if (isDelimited()) {
            DelimiterOption.getDelimiterLength(universalField, lengthInfo, getDelimiterOption().getDelimiter());
            lengthInfo.delimitedFields = true;
        } else {
            throw new IllegalStateException("Illegal field type");
        }
        return lengthInfo;
    }

    /**
     * Compares only the properties of this option's type. The type itself is not compared, and
     * lengths are compared as decimal strings.
     */
    public void diff(FieldTypeOption otherFieldTypeOption, Object location1, Object location2, DiffMessageListener listener) {
        if (isFixedLength()) {
            //length diff
            DiffHelper.diffString(Integer.toString(getLength()), Integer.toString(otherFieldTypeOption.getLength()), location1, location2, LENGTH, listener, false);
        }
        else if (isLengthPreceded()) {
            //length field diff
            DiffHelper.diffString(getLengthFieldName(), otherFieldTypeOption.getLengthFieldName(), location1, location2, LENGTH_FIELD, listener, false);
            //min length diff
            DiffHelper.diffString(Integer.toString(getMinLength()), Integer.toString(otherFieldTypeOption.getMinLength()), location1, location2, MIN_LENGTH, listener, false);
            //max length diff
            DiffHelper.diffString(Integer.toString(getMaxLength()), Integer.toString(otherFieldTypeOption.getMaxLength()), location1, location2, MAX_LENGTH, listener, false);
        }
        else if (isDelimited()) {
            FieldDelimiterOption delimiterOption = this.getDelimiterOption();
            FieldDelimiterOption otherDelimiterOption = otherFieldTypeOption.getDelimiterOption();
            delimiterOption.diff(otherDelimiterOption, location1, location2, "", listener);
            //min length diff
            DiffHelper.diffString(Integer.toString(getMinLength()), Integer.toString(otherFieldTypeOption.getMinLength()), location1, location2, MIN_LENGTH, listener, false);
            //max length diff
            DiffHelper.diffString(Integer.toString(getMaxLength()), Integer.toString(otherFieldTypeOption.getMaxLength()), location1, location2, MAX_LENGTH, listener, false);
        }
    }


  //Instance state

    //Type : variable.
    private FieldType type = FIXED_LENGTH;

    //Length : for fixed length.
    private int length = 0;

    //Length field : for length preceded fields.
    private String lengthFieldName;

    //Min and Max length (used for length-preceded)
    private int minLength = -1;//We will use -1 for invalid specification.
    private int maxLength = -1;//0 represents unlimited.

    //Delimiter
    private FieldDelimiterOption delimiterOption = new FieldDelimiterOption();
}
