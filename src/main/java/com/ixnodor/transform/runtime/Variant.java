package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.runtime.collection.ValueList;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

/**
 * All Transform primitives implements 'Variant' interface.
 * As such if a value is extracted from any Transform structure and it will be one of the Variant interface implementations.
 */
public interface Variant extends Comparable, Cloneable, NullableInt, NullableLong, NullableDouble, NullableFloat,
        NullableBigDecimal, NullableBigInteger, NullableScaledDecimal,
        NullableString, NullableChar, NullableBoolean, NullableDate, NullableISODate,
        NullableRawMessage, NullableBinary, NullableDataObject, NullableSection {
    /**
     * Returns the value as String.
     */
    String toText();

    /**
     * Returns the value as int. If the value is null throws an exception.
     */
    int toInt();

    /**
     * Returns the value as long. If the value is null throws an exception.
     */
    long toLong();

    /**
     * Returns the value as double. If the value is null throws an exception.
     */
    double toDouble();

    /**
     * Returns the value as float. If the value is null throws an exception.
     */
    float toFloat();

    /**
     * Returns the value as boolean. If the value is null throws an exception.
     */
    boolean toBoolean();

    /**
     * Returns the value as char. If the value is null throws an exception.
     */
    char toChar();

    /**
     * Returns the value as java.util.Date.    If the value is null returns null.
     */
    Date toDate();

    /**
     * Returns the value as java.util.Calendar. If the value is null returns null.
     */
    Calendar toISODate();

    /**
     * Returns the value as java.math.BigInteger.
     */
    BigInteger toBigInteger();

    /**
     * Returns the value as java.math.BigDecimal.
     */
    BigDecimal toBigDecimal();

    /**
     * Returns the value as com.ixnodor.transform.lang.ScaledDecimal.
     */
    ScaledDecimal toScaledDecimal();

    /**
     * Returns the value as com.ixnodor.transform.runtime.RawMessage.
     */
    RawMessage toRawMessage();

    /**
     * Returns the value as byte[].
     */
    byte[] toBinary();

    /**
     * Returns the value as com.ixnodor.transform.runtime.DataObjectSection.
     */
    DataObjectSection getSection();

    /**
     * Returns the value as com.ixnodor.transform.runtime.DataObject.
     */
    DataObject getDataObject();

    /**
     * Returns the value as com.ixnodor.transform.runtime.collection.ValueList.
     */
    ValueList toList();

    /**
     * Returns the value as an Object.
     */
    Object getValue();

    /**
     * Replaces the wrapped value. All accessors read through getValue, so they reflect the new
     * value. Failure is reported as the checked FieldValueException.
     */
    void setValue(Object value) throws FieldValueException;

    /**
     * In VariantBase a variant whose getValue is null reports isNull true, equals only other null
     * variants, hashes to 0, sorts before any non-null value and returns null from toText. Its
     * primitive accessors and most object accessors throw, while toDate and toISODate return null.
     */
    void setNull() throws FieldValueException;

    /**
     * Compares two values.
     */
    int compareTo(Object obj);

    /**
     * Returns if two values are equal.
     */
    boolean equals(Object obj);

    /**
     * Returns if two values are not equal.
     */
    boolean notEquals(Object obj);

    /**
     * Returns hashcode.
     */
    int hashCode();

    /**
     * Returns the value as String.
     */
    String toString();

    /**
     * Returns true if the value is null.
     */
    boolean isNull();

    /**
     * Returns false if the value is null.
     */
    boolean isNotNull();

    /**
     * Returns the designer type of this variant.
     */
    DesignerType getType();
}
