package com.ixnodor.transform.design.universal;

/**
 * This class contains information about length properties of a field.
 * For delimited fields the length is number of characters before any
 * delimiter, quote or release characters. For fixed fields the length is the length
 * stored in the field properties.
 */
public class FieldLengthInfo implements Cloneable {
    int minLength;
    int maxLength;
    boolean unbounded;
    boolean delimitedFields;

    public FieldLengthInfo() {
    }
    /**
     * A maxLength of -1 marks the length as unbounded.
     */
    FieldLengthInfo(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.unbounded = (maxLength == -1);
    }
    public int getMinLength() {
        return minLength;
    }
    public int getMaxLength() {
        return maxLength;
    }
    public boolean isUnbounded() {
        return unbounded;
    }
    public boolean isDelimitedFields() {
        return delimitedFields;
    }
    /**
     * adds minLength and maxLength of lengthInfo to current lengths. minLength is only added if isOptional is false.
     */
    public void add(FieldLengthInfo lengthInfo, boolean isOptional) {
        // unbounded and delimitedFields are sticky: once true, no add or union clears them.
        this.minLength += (isOptional ? 0 : lengthInfo.minLength);
        this.maxLength += lengthInfo.maxLength;
        this.unbounded = lengthInfo.unbounded ? true : this.unbounded;
        this.delimitedFields = lengthInfo.delimitedFields ? true : this.delimitedFields;
    }
    /**
     * adds minLength*minOccurs and maxLength*maxOccurs to the current length
     */
    public void add(FieldLengthInfo lengthInfo, int minOccurs, int maxOccurs) {
        // Example: adding {2,4} with minOccurs 1 and maxOccurs 3 adds 2 to minLength and 12 to
        // maxLength.
        this.minLength += lengthInfo.minLength * minOccurs;
        this.maxLength += lengthInfo.maxLength * maxOccurs;
        this.unbounded = lengthInfo.unbounded ? true : this.unbounded;
        this.delimitedFields = lengthInfo.delimitedFields ? true : this.delimitedFields;
    }
    /**
     * adds number specified by intValue to minLength and maxLength
     */
    public void add(int intValue) {
        this.minLength += intValue;
        this.maxLength += intValue;
    }
    void union(FieldLengthInfo lengthInfo) {
        // The pair 0/0 counts as nothing yet, so the first union copies the other bounds, and a
        // real zero-length entry is treated the same way. Example: {0,0} with {3,5} gives {3,5},
        // then with {1,4} gives {1,5}.
        if (minLength == 0 && maxLength == 0) {
            minLength = lengthInfo.minLength;
            maxLength = lengthInfo.maxLength;
        } else {
            minLength = Math.min(minLength, lengthInfo.minLength);
            maxLength = Math.max(maxLength, lengthInfo.maxLength);
        }
        unbounded = lengthInfo.unbounded ? true : unbounded;
        delimitedFields = lengthInfo.delimitedFields ? true : delimitedFields;
    }

    /**
     * multiplies both minLength and maxLength with the given count
     */
    public void multiply(int count) {
        // Leaves unbounded as it was.
        this.minLength *= count;
        this.maxLength *= count;
    }
    /**
     * multiplies the minLength with the minCount and maxLength with maxCount.
     * If maxCount is -1 then the length is unbounded.
     */
    public void multiply(int minCount, int maxCount) {
        this.minLength *= minCount;
        // An unbounded count keeps maxLength unchanged and only sets the flag.
        if (maxCount == -1) {
            this.unbounded = true;
        } else {
            this.maxLength *= maxCount;
        }
    }
    /**
     * Sets minLength to maxLength
     */
    public void makeFixedLength() {
        minLength = maxLength;
    }
    
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    
}
