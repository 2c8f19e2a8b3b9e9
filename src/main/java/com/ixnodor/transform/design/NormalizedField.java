package com.ixnodor.transform.design;

/**
 * Represents the field of a normalized format. This should be used to
 * represent fields of internal message formats.
 */
public class NormalizedField extends DataField {
    private static final long serialVersionUID = -8087809532704668774L;
    public static final String MAXIMUM_LENGTH = "Length";

    int length;

    /**
     * Create  NormalizeField
     *
     * @param fldName name of the field.
     * @param designerType designer type of the field.
     */
    public NormalizedField(String fldName, DesignerType designerType) {
        // -1 is the value used while no maximum length is set. Non-string types start at 0 until
        // getMaximumLength is called.
        super(fldName, designerType);
        if (designerType.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
            length = -1;
        }
    }

    public int getMaximumLength() {
        // This reading has a side effect: for non-string types it overwrites the stored length
        // with -1. A length set before a type change is lost once it is read.
        if (!getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
            length = -1;
        }
        return length;
    }

    public Object getMaximumLengthObject() {
        // Returns null for non-string types without touching the stored length.
        if (!getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
            return null;
        }
        return Integer.valueOf(length);
    }

    public void setMaximumLength(int maxLength) {
        length = maxLength;
    }

    public String getFormat() {
        // Date and time types report their default date format. All other types have none.
        if (DataTypeConstants.isDateOrTimeType(getType())) {
            return DataTypeConstants.getDefaultDateFormat(getType());
        }
        return null;
    }

    public void diff(DataField fld, DiffMessageListener listener) {
        super.diff(fld, listener);
        NormalizedField otherField = (NormalizedField) fld;
        NormalizedField otherNormalizedField = (NormalizedField) fld;

        // Lengths are compared as text, so -1 against 10 shows up as a difference. Both fields may
        // have their length reset by getMaximumLength.
        DiffHelper.diffString(Integer.toString(getMaximumLength()),
                Integer.toString(otherNormalizedField.getMaximumLength()), this, fld, MAXIMUM_LENGTH, listener, false);
    }
}
