/*
 * Gives one valueIn overload per field type the formula language can test. Primitives compare with
 * ==. Wrapper overloads give false for null and then unbox into the primitive overload. String,
 * Date and BigInteger use equals through in. Calendar compares instants and BigDecimal compares
 * numerically.
 */
package com.ixnodor.transform.runtime.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper class for the formula language's validation functions. valueIn is the In(value, v1, v2,
 * ...) function: true when the value equals one of the allowed values. A null value is in no
 * list.
 */
public class ValidationFunctions
{
    /**
     * An empty list gives false for every value.
     */
    public static boolean valueIn(int value, int[] values)
    {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value) return true;
        return false;
    }

    public static boolean valueIn(long value, long[] values)
    {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value) return true;
        return false;
    }

    /**
     * == gives false for NaN, so NaN is never in a list, even one that holds NaN, while 0.0f and
     * -0.0f match.
     */
    public static boolean valueIn(float value, float[] values)
    {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value) return true;
        return false;
    }

    /**
     * As with float: NaN never matches, and 0.0 and -0.0 match.
     */
    public static boolean valueIn(double value, double[] values)
    {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value) return true;
        return false;
    }

    public static boolean valueIn(char value, char[] values)
    {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value) return true;
        return false;
    }

    public static boolean valueIn(boolean value, boolean[] values)
    {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value) return true;
        return false;
    }

    /**
     * The null check comes first, so a null wrapper gives false instead of failing on unboxing.
     */
    public static boolean valueIn(Integer value, int[] values)
    {
        return value != null && valueIn(value.intValue(), values);
    }

    public static boolean valueIn(Long value, long[] values)
    {
        return value != null && valueIn(value.longValue(), values);
    }

    public static boolean valueIn(Float value, float[] values)
    {
        return value != null && valueIn(value.floatValue(), values);
    }

    public static boolean valueIn(Double value, double[] values)
    {
        return value != null && valueIn(value.doubleValue(), values);
    }

    public static boolean valueIn(Character value, char[] values)
    {
        return value != null && valueIn(value.charValue(), values);
    }

    public static boolean valueIn(Boolean value, boolean[] values)
    {
        return value != null && valueIn(value.booleanValue(), values);
    }

    /**
     * equals is case-sensitive, so "abc" is not in {"ABC"}.
     */
    public static boolean valueIn(String value, String[] values)
    {
        return in(value, values);
    }

    public static boolean valueIn(Date value, Date[] values)
    {
        return in(value, values);
    }

    /**
     * Dates compare by their instant, whatever their time zone.
     */
    public static boolean valueIn(Calendar value, Calendar[] values)
    {
        if (value == null) return false;
        // Null entries are skipped; getTimeInMillis compares the instant alone, so the same moment
        // in two time zones matches.
        for (int i = 0; i < values.length; i++)
            if (values[i] != null && values[i].getTimeInMillis() == value.getTimeInMillis()) return true;
        return false;
    }

    public static boolean valueIn(BigInteger value, BigInteger[] values)
    {
        return in(value, values);
    }

    /**
     * Numbers compare by value, so 1.0 is in {1}.
     */
    public static boolean valueIn(BigDecimal value, BigDecimal[] values)
    {
        if (value == null) return false;
        // compareTo ignores scale, whereas equals would reject 1.0 against 1.00.
        for (int i = 0; i < values.length; i++)
            if (values[i] != null && values[i].compareTo(value) == 0) return true;
        return false;
    }

    private static boolean in(Object value, Object[] values)
    {
        if (value == null) return false;
        // Because value is non-null, value.equals is safe, and a null entry never matches.
        for (int i = 0; i < values.length; i++)
            if (value.equals(values[i])) return true;
        return false;
    }
}
