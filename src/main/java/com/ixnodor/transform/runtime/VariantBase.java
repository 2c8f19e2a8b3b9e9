package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.runtime.collection.ValueList;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

/**
 * Abstract implementation of the Variant interface.
 */
public abstract class VariantBase extends AbstractVariant {

    protected VariantBase(DesignerType type) {
        super(type);
    }

    /**
     * Variant extends Cloneable, so CloneNotSupportedException is not expected here; InternalError
     * marks that case.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Compares the value of two Variants.
     * Note that the comparison is dependent on the Comparable implementation of the underlying object mapping class and
     * for String this comparison is case sensitive.
     */
    public int compareTo(Object obj) {
        // A non-Variant argument throws ClassCastException. Nulls sort first: null against 5 gives
        // -1, 5 against null gives 1, and two nulls give 0.
        Variant other = (Variant) obj;
        Object value = getValue();
        Object otherValue = other.getValue();
        if (value == null || otherValue == null) {
            if (value == otherValue) {
                return 0;
            } else if (value == null) {
                return -1;
            } else {
                return 1;
            }
        }
        // Uses the wrapped value's own compareTo, so mixed wrapper types such as Integer against
        // Long throw ClassCastException.
        if (value instanceof Comparable) {
            return ((Comparable) value).compareTo(otherValue);
        }
        // A value that is not Comparable returns -1 in either direction, even against an equal
        // value.
        return -1;
    }

    /**
     * Checks if two Variants are equal.
     * Note that the comparison is dependent on the equals implementation of the underlying object mapping class and
     * for String this comparison is case sensitive.
     */
    public boolean equals(Object obj) {
        // Unlike compareTo, a non-Variant argument returns false instead of throwing.
        if (obj instanceof Variant) {
            Variant other = (Variant) obj;
            // Two nulls are equal whatever their types; a null never equals a non-null.
            if (isNull() || other.isNull()) {
                return isNull() == other.isNull();
            }
            // Equal types, or a non-numeric type on either side, compare wrapped values directly, so
            // a string "1" never equals an int 1.
            if ((type == other.getType()) || (!type.isNumeric()) || (!other.getType().isNumeric())) {
                Object value = getValue();
                return value.equals(other.getValue());
            }
            return wideningEquals(other);
        }
        return false;
    }

    /**
     * Compares in the widest of the two types, checking double, then float, then long, then int.
     * For example int 3 against double 3.0 compares 3.0 == 3.0 and is true, and int 3 against long
     * 3 compares as long. A pair matching none of these four returns false.
     */
    private boolean wideningEquals(Variant other) {
        DesignerType thisType = getType();
        DesignerType otherType = other.getType();
        if (thisType == DesignerTypes.DOUBLE_TYPE || otherType == DesignerTypes.DOUBLE_TYPE) {
            // Compared as primitive double, so NaN never equals NaN here.
            return toDouble() == other.toDouble();
        }
        if (thisType == DesignerTypes.FLOAT_TYPE || otherType == DesignerTypes.FLOAT_TYPE) {
            return toFloat() == other.toFloat();
        }
        if (thisType == DesignerTypes.LONG_TYPE || otherType == DesignerTypes.LONG_TYPE) {
            return toLong() == other.toLong();
        }
        if (thisType == DesignerTypes.INT_TYPE || otherType == DesignerTypes.INT_TYPE) {
            return toInt() == other.toInt();
        }
        return false;
    }

    /**
     * Checks if two Variants are not equal.
     */
    public boolean notEquals(Object obj) {
        return !this.equals(obj);
    }

    /**
     * Returns the hashCode of wrapped object.
     */
    public int hashCode() {
        Object value = getValue();
        return value == null ? 0 : value.hashCode();
    }


    /**
     * Returns the value as a string.
     */
    public String toString() {
        return toText();
    }

    public boolean isNull() {
        Object value = getValue();
        return value == null;
    }

    public boolean isNotNull() {
        return !isNull();
    }

    /**
     * Returns the value in text format.
     */
    public String toText() {
        // Returns null, not an empty string, for a null value. toString shares this, so
        // concatenating a null variant appends "null". Strings come back unformatted, and other
        // types go through their designer type's format.
        Object value = getValue();
        if (value == null) {
            return null;
        }
        if (type == DesignerType.DESIGNER_STRING_TYPE) {
            return value.toString();
        }
        return type.format(value);
    }

    /**
     * Returns the value in int format.
     * If the value is null, throws an exception.
     */
    public int toInt() {
        // A null value fails in ensureNotNull before the type check. Numeric values narrow through
        // Number.intValue: long 5000000000 becomes 705032704, and 3.9 becomes 3.
        ensureNotNull();
        if (type.isNumeric()) {
            return ((Number) getValue()).intValue();
        }
        return throwTypeMismatch(DesignerType.DESIGNER_INT_TYPE);
    }

    /**
     * Returns the value in long format.
     * If the value is null, throws an exception.
     */
    public long toLong() {
        ensureNotNull();
        if (type.isNumeric()) {
            return ((Number) getValue()).longValue();
        }
        return throwTypeMismatch(DesignerType.DESIGNER_LONG_TYPE);
    }

    /**
     * Returns the value in double format.
     * If the value is null, throws an exception.
     */
    public double toDouble() {
        ensureNotNull();
        if (type.isNumeric()) {
            return ((Number) getValue()).doubleValue();
        }
        return throwTypeMismatch(DesignerType.DESIGNER_DOUBLE_TYPE);
    }

    /**
     * Returns the value in float format.
     * If the value is null, throws an exception.
     */
    public float toFloat() {
        ensureNotNull();
        // Narrowing to float can lose digits: 16777217 becomes 16777216.0f.
        if (type.isNumeric()) {
            return ((Number) getValue()).floatValue();
        }
        return throwTypeMismatch(DesignerType.DESIGNER_FLOAT_TYPE);
    }

    /**
     * Returns the value in boolean format.
     * If the value is null, throws an exception.
     */
    public boolean toBoolean() {
        ensureNotNull();
        if (type == DesignerType.DESIGNER_BOOLEAN_TYPE) {
            return (Boolean) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_BOOLEAN_TYPE);
        return false;
    }

    /**
     * Returns the value in char format.
     * If the value is null, throws an exception.
     */
    public char toChar() {
        ensureNotNull();
        if (type == DesignerType.DESIGNER_CHAR_TYPE) {
            return (Character) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_CHAR_TYPE);
        return 0;
    }

    /**
     * Returns the value in java.util.Date format.
     * If the value is null, returns null.
     */
    public Date toDate() {
        // There is no ensureNotNull here, so a null date value returns null. Any other type calls
        // throwTypeMismatch naming the date-only type, even for time values.
        if (type == DesignerType.DESIGNER_DATE_ONLY_TYPE
                || type == DesignerType.DESIGNER_DATE_TIME_TYPE
                || type == DesignerType.DESIGNER_TIME_ONLY_TYPE) {
            return (Date) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_DATE_ONLY_TYPE);
        return null;
    }

    /**
     * Returns the value in java.util.Calendar format.
     * If the value is null, returns null.
     */
    public Calendar toISODate() {
        // There is no null check here either. A mismatch always names the ISO date type, even for
        // ISO time values.
        if (type == DesignerType.DESIGNER_ISO_DATE_TYPE
                || type == DesignerType.DESIGNER_ISO_TIME_TYPE
                || type == DesignerType.DESIGNER_ISO_DATE_TIME_TYPE) {
            return (Calendar) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_ISO_DATE_TYPE);
        return null;
    }

    /**
     * Returns the value in java.math.BigInteger format.
     * If the value is null, throws an exception.
     */
    public BigInteger toBigInteger() {
        ensureNotNull();
        // Only the big integer type qualifies; an int or long value is not converted, unlike in
        // toInt.
        if (type == DesignerType.DESIGNER_BIG_INT_TYPE) {
            return (BigInteger) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_BIG_INT_TYPE);
        return null;
    }

    /**
     * Returns the value in java.math.BigDecimal format.
     * If the value is null, throws an exception.
     */
    public BigDecimal toBigDecimal() {
        ensureNotNull();
        if (type == DesignerType.DESIGNER_BIG_DECIMAL_TYPE) {
            return (BigDecimal) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_BIG_DECIMAL_TYPE);
        return null;
    }

    /**
     * Returns the value in ScaledDecimal format.
     * If the value is null, throws an exception.
     */
    public ScaledDecimal toScaledDecimal() {
        ensureNotNull();
        if (type == DesignerType.DESIGNER_SCALED_DECIMAL_TYPE) {
            return (ScaledDecimal) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_SCALED_DECIMAL_TYPE);
        return null;
    }

    /**
     * Returns the value in RawMessage format.
     * If the value is null, throws an exception.
     */
    public RawMessage toRawMessage() {
        ensureNotNull();
        if (type == DesignerType.DESIGNER_RAW_MESSAGE_TYPE) {
            return (RawMessage) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_RAW_MESSAGE_TYPE);
        return null;
    }

    /**
     * Returns the value in byte[] format.
     * If the value is null, throws an exception.
     */
    public byte[] toBinary() {
        ensureNotNull();
        if (type == DesignerType.DESIGNER_BINARY_TYPE) {
            return (byte[]) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_BINARY_TYPE);
        return null;
    }

    /**
     * Returns the value in DataObjectSection format.
     * If the value is null, throws an exception.
     */
    public DataObjectSection getSection() {
        ensureNotNull();
        if (type == DesignerType.DESIGNER_SECTION_TYPE) {
            return (DataObjectSection) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_SECTION_TYPE);
        return null;
    }

    /**
     * Returns the value in DataObject format.
     * If the value is null, throws an exception.
     */
    public DataObject getDataObject() {
        ensureNotNull();
        if (type == DesignerType.DESIGNER_DATAOBJECT_TYPE) {
            return (DataObject) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_DATAOBJECT_TYPE);
        return null;
    }

    /**
     * Returns the value in ValueList format.
     * If the value is null, throws an exception.
     */
    public ValueList toList() {
        ensureNotNull();
        // Any list type qualifies, but a mismatch is reported against the string list type.
        if (type.isListType()) {
            return (ValueList) getValue();
        }
        throwTypeMismatch(DesignerType.DESIGNER_STRING_LIST_TYPE);
        return null;
    }

}
