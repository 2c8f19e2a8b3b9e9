package com.ixnodor.transform.design.universal;

/**
 * This class contains information about length and position properties of a field.
 * For delimited fields the length is number of characters before any
 * delimiter, quote or release characters. For fixed fields the length and position are the length
 * stored in the field properties.
 */
public class FieldPositionInfo extends FieldLengthInfo {
    /**
     * only for fixed length fields and records.
     */
    public int getMinPosition() {
        // Positions are stored in the length slots, so the inherited add and multiply calls also
        // move the position range.
        return super.getMinLength();
    }
    /**
     * only for fixed length fields and records.
     */
    public int getMaxPosition() {
        return super.getMaxLength();
    }
}
