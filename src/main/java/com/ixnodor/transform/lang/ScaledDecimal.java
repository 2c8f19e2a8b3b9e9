package com.ixnodor.transform.lang;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * <p>
 * Storage class for decimals numbers using a long for mantissa and int for
 * exponent.
 * </p>
 * 
 */
public class ScaledDecimal extends Number {
    /**
     * 10^18 still fits in a long (max about 9.22 × 10^18). compareTo therefore only rescales
     * across at most 18 digits.
     */
    public static final int MAX_DIGITS = 18;

    /**
     * Largest exponent served from POWER_OF_TEN, which holds 10^0 to 10^63.
     */
    public static final int MAX_EXPONENT = 63;

    int exponent;

    /**
     * The value is mantissa × 10^exponent. For example, 12345 with exponent -2 is 123.45.
     */
    long mantissa;

    public ScaledDecimal() {
    }

    public ScaledDecimal(double value) {
        setValue(value);
    }

    public ScaledDecimal(int value) {
        setMantissaExponent(value, 0);
    }

    public ScaledDecimal(long value) {
        setMantissaExponent(value, 0);
    }

    public ScaledDecimal(String value) {
        setStringValue(value);
    }

    public ScaledDecimal(String value, boolean normalize) {
        setStringValue(value);
        if (normalize) normalize();
    } 

    public ScaledDecimal(long mantissa, int exponent) {
        setMantissaExponent(mantissa, exponent);
    }

    /**
     * <p>
     * Normalize the present value so the exponent does not have redundant 0.
     * </p>
     * <p>
     * Trailing zeros are removed from the mantissa and the exponent is
     * increased accordingly.
     * </p>
     * 
     */
    public void normalize() {
        // Strip out zeros
        while (mantissa % 10 == 0 && (mantissa != 0)) {
            // For example, 10500 × 10^-3 becomes 105 × 10^-1. Zero is left as is.
            mantissa /= 10;
            exponent++;
        }
    }
    /**
     * Adjust the mantissa to a lower or higher exponent.
     * 
     * @param mantissa the present mantissa to be adjusted
     * @param exponent the present exponent
     * @param constantValue the exponent to adjust the mantissa to.
     * @return the adjusted mantissa.
     * @throws IllegalArgumentException if the adjustment to lower exponent is lossy
     */
    public static long adjustMantissa(long mantissa, int exponent, int constantValue) throws IllegalArgumentException {
        long newMantissa = mantissa;

        // Raising the exponent divides by 10 per step and throws as soon as a nonzero digit would
        // be lost. For example, (1200, -2, 0) gives 12, while (1234, -2, 0) throws.
        if (exponent < constantValue) {
            for (; exponent < constantValue; exponent++) {
                if (newMantissa % 10 == 0) {
                    newMantissa /= 10;
                } else {
                    throw new IllegalArgumentException(
                            "Unable to normalize exponent of " + mantissa
                                    + "10 ^ " + exponent + " to constant value "
                                    + constantValue);
                }
            }
        } else if (exponent > constantValue) {
            // Lowering the exponent multiplies by 10 per step. For example, (12, 0, -2) gives
            // 1200. Long multiplication wraps past the long range.
            for (; exponent > constantValue; exponent--) {
                newMantissa *= 10;
            }
        }
        return newMantissa;
    }

    public double getValue() {
        return getDoubleValue();
    }

    public double getDoubleValue() {
        double value;
        // Exponents outside ±63 fall back to Math.pow because the table holds only 10^0 to 10^63.
        if (this.exponent < -MAX_EXPONENT || this.exponent > MAX_EXPONENT) {
            if (this.exponent < 0) {
                value = this.mantissa / Math.pow(10, -this.exponent);
            } else {
                value = this.mantissa * Math.pow(10, this.exponent);
            }
        } else {
            if (this.exponent < 0) {
                // Divides by 10^n rather than multiplying by 10^-n. 10^n is exact as a double up
                // to 10^22, while 10^-n never is.
                double v = POWER_OF_TEN[-this.exponent];
                value = this.mantissa / v;
            } else {
                double v = POWER_OF_TEN[this.exponent];
                value = this.mantissa * v;
            }
        }
        return value;
    }

    public void setStringValue(String value) throws NumberFormatException {
        DoubleUtils.toScaledDecimal(value, this);
    }

    public void setDoubleValue(double value) {
        // Zero is stored directly as 0 × 10^0.
        if (value == 0.0) {
            this.exponent = 0;
            this.mantissa = 0;
            return;
        }
        DoubleUtils.toScaledDecimal(value, this);
    }

    public void setValue(double value) {
        setDoubleValue(value);
    }

    public void copyValue(ScaledDecimal ref) {
        this.exponent = ref.exponent;
        this.mantissa = ref.mantissa;
    }

    public int getExponent() {
        return exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public long getMantissa() {
        return mantissa;
    }

    public void setMantissa(long mantissa) {
        this.mantissa = mantissa;
    }

    public void setMantissaExponent(long mantissa, int exponent) {
        this.mantissa = mantissa;
        this.exponent = exponent;
    }

    public String toValueString() {
        return this.mantissa + "* 10 ^" + this.exponent;
    }
    
    public boolean equals (Object obj) {
        if (obj == this) {
            return true;
        }
        // Equality is by value, so 10 × 10^-1 equals 1 × 10^0.
        return obj instanceof ScaledDecimal && compareTo ((ScaledDecimal) obj) == 0;
    }
    
    public int hashCode () {
        if (this.mantissa == 0) {
            return 0;
        }
        ScaledDecimal n = new ScaledDecimal(this.mantissa, this.exponent);
        n.normalize();
        return n.toString().hashCode();
    }

    static final double[] POWER_OF_TEN = new double[64];
    static {
        try {
            for (int i = 0; i <= 63; i++) {
                POWER_OF_TEN[i] = Math.pow(10.0, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int HIGHER = 1;

    private static final int EQUAL = 0;

    private static final int LOWER = -1;
    /**
     * <p>
     * Compare this scaled decimal with another ScaledDecimal.
     * </p>
     * <p>
     * Either argument can be 0.
     * </p>
     * 
     * @param o the other decimal.
     */

    public int compareTo(ScaledDecimal o) {
        // A null argument yields -1.
        if (o == null) return LOWER;
        int oExponent = o.getExponent();
        long oMantissa = o.getMantissa();

        // Check for equal case first
        if (oExponent == this.exponent) {
            // With the same exponent, mantissa order is value order.
            return Long.compare(this.mantissa, oMantissa);
        }

        // Not on identical exponent - compare
        // First check if this number is too big to move on
        // same exponent in both numbers
        int expDiff = this.exponent - oExponent;
        // The exponents differ by more than 18 digits, so rescaling could overflow. The result is
        // taken from the signs alone.
        if (expDiff < -MAX_DIGITS) {
            // This number is too big to fit in other exponent
            byte sign1 = (byte) ((this.mantissa & 0x8000000000000000L) >> 63);

            byte sign2 = (byte) ((oMantissa & 0x8000000000000000L) >> 63);

            return (sign1 < sign2) ? -1 : (sign1 == sign2) ?
                    /* both + or - */(sign1 < 0 ? 1 : -1) : 1;
        }

        if (expDiff > MAX_DIGITS) {
            // Other number is too big to fit in this exponent
            byte sign1 = (byte) ((this.mantissa & 0x8000000000000000L) >> 63);

            byte sign2 = (byte) ((oMantissa & 0x8000000000000000L) >> 63);

            return (sign1 < sign2) ? -1 : (sign1 == sign2) ?
                    /* both + or - */(sign1 < 0 ? -1 : 1) : 1;
        }

        // Both will fit into each other exponent without overflow
        if (expDiff < 0) {
            // This exponent is lower
            long div = 1;
            // div is 10^|expDiff|, at most 10^18, so it stays within a long.
            for (int i = 1; i <= -expDiff; i++) {
                div *= 10;
            }
            // This mantissa is truncated to the other exponent. For example, 12345 × 10^-3 against
            // 12 × 10^0: 12345 / 1000 = 12 ties, and remainder 345 makes this larger.
            int eq = Long.compare(this.mantissa / div, oMantissa);
            if (eq != 0) {
                return eq;
            } else {
                if ((this.mantissa % div) != 0) {
                    // If this number has more decimals
                    int sign = (int) ((this.mantissa & 0x8000000000000000L) >> 63);

                    // (1 + 2 * sign) maps sign 0 to 1 and sign -1 to -1. Leftover decimals push a
                    // negative value further down.
                    return HIGHER * (1 + 2 * sign);
                } else {
                    return 0;
                }
            }
        } else /* expDiff > 0 */{
            // Other exponent is lower
            long div = 1;
            for (int i = 1; i <= expDiff; i++) {
                div *= 10;
            }
            int eq = Long.compare(this.mantissa, oMantissa / div);
            if (eq != 0) {
                return eq;
            } else {
                if ((oMantissa % div) != 0) {
                    // If other number has more decimals
                    int sign = (int) ((oMantissa & 0x8000000000000000L) >> 63);

                    return LOWER * (1 + 2 * sign);
                } else {
                    return 0;
                }
            }
        }

    }

    public static final ScaledDecimal ZERO = new ScaledDecimal();

    public String toString() {
        // For example, 12345 × 10^-2 prints "123.45", 12 × 10^3 prints "12000", and -5 × 10^-3
        // prints "-0.005". Trailing zeros are kept, so "10.500" stays as written.
        StringBuffer numBuf = new StringBuffer();
        numBuf.insert(0, this.mantissa);
        if (exponent < 0) {
            int length = numBuf.length();
            int positiveExponent = 0 - exponent;
            int compareLength = length;
            if (mantissa < 0) {
                compareLength--;
            }

            if (positiveExponent >= compareLength) {
                // Add leading 0's
                int position = 0;
                if (mantissa < 0) {
                    position = 1;
                    length--;
                }
                // Pads zeros after any '-' until one digit stands before the point.
                for (; length <= positiveExponent; length++) {
                    numBuf.insert(position, '0');
                }
                // Then add point
                numBuf.insert(position + 1, '.');
            } else {
                // just add point
                numBuf.insert(length - positiveExponent, '.');
            }
        } else {
            // Append zeros
            for (int i = 0; i < exponent; i++) {
                numBuf.append('0');
            }
        }
        return numBuf.toString();
    }

    public static void smain(String[] args) {
        System.out.println(new ScaledDecimal("10.500",true));
        System.out.println(new ScaledDecimal("1"));
        System.out.println(new ScaledDecimal(".001"));
        System.out.println(new ScaledDecimal("12345678.90"));
    }

    /**
     * Return this number rounded half up to the given number of decimal digits.
     * @return a rounded ScaledDecimal, or the present object if it has no more decimal digits.
     * @param decimalDigits number of decimal digits in the result.
     */

    public ScaledDecimal round(int decimalDigits) {
        // Rounds only when there are more decimals than requested. For example, 1.2345 with
        // round(2) gives 1.23, while 1.5 returns this same object.
        if ((-(this.exponent)) > decimalDigits) {
            BigDecimal bigDecimal = this.bigDecimalValue();
            bigDecimal = bigDecimal.setScale(decimalDigits, BigDecimal.ROUND_HALF_UP);
            return  ScaledDecimal.valueOf(bigDecimal);
        }
        return this;
    }


    /**
     * Returns a new ScaledDecimal with the decimal point of this 
     * ScaledDecimal moved {@code decimalDigits} places to the right by adding
     * {@code decimalDigits} to the exponent.
     *
     * @param  decimalDigits number of places to move the decimal point to the right.
     * @return a ScaledDecimal which is equivalent to this one
     *         with the decimal point moved {@code decimalDigits} places to the right.
     */
    public ScaledDecimal movePointRight(int decimalDigits) {
        // Only the exponent changes. The mantissa is kept and not normalized.
        return new ScaledDecimal(this.mantissa,this.exponent + decimalDigits);
    }

    /**
     * Returns a new ScaledDecimal with the decimal point of this 
     * ScaledDecimal moved {@code decimalDigits} places to the left by subtracting
     * {@code decimalDigits} from the exponent.
     *
     * @param  decimalDigits number of places to move the decimal point to the left.
     * @return a ScaledDecimal which is equivalent to this one
     *         with the decimal point moved {@code decimalDigits} places to the left.
     */
    public ScaledDecimal movePointLeft(int decimalDigits) {
        return new ScaledDecimal(this.mantissa,this.exponent - decimalDigits);
    }
    
    /**
     * Returns a ScaledDecimal whose value is 
     * <tt>(-this)</tt>.
    
     * @return the negation of {@code this}.
     */
    public ScaledDecimal negate() {
        return new ScaledDecimal(-this.mantissa,this.exponent);
    }

    /**
     * Returns a ScaledDecimal whose value is this ScaledDecimal, and whose 
     * scale is specified.  If the new scale is less than the old 
     * scale, precision is lost.
     * @param scale scale of the ScaledDecimal value to be returned.
     * @param roundingMode ignored; the mantissa is rounded with {@link Math#round(double)}.
     * @return a ScaledDecimal whose scale is the specified value, and whose
     *         unscaled value is determined by multiplying or dividing
     *         this ScaledDecimal's unscaled value by the appropriate
     *         power of ten to maintain its overall value.
     */
    public ScaledDecimal setScale(int scale, int roundingMode) {
        int currentScale = -this.exponent;
        if (scale == currentScale) {
            return this;
        }
        int diffScale = scale - currentScale;
        long newMantissa;
        if (diffScale > 0) {
            // Scaling goes through double, so mantissas beyond 2^53 may lose digits. |diffScale|
            // must not exceed 63 to stay within POWER_OF_TEN.
            newMantissa = Math.round(this.mantissa * POWER_OF_TEN[diffScale]);
        } else {
            // Math.round rounds halves upward. For example, 125 × 10^-2 at scale 1 gives 13, and
            // -125 gives -12.
            newMantissa = Math.round(this.mantissa / POWER_OF_TEN[-diffScale]);
        }

        return new ScaledDecimal(newMantissa, -scale);
    }

    public ScaledDecimal abs() {
        return new ScaledDecimal(Math.abs(this.mantissa), this.exponent);
    }

    public int signum() {
        return (this.mantissa < 0)? -1: (this.mantissa == 0)? 0: 1;
    }
    
    /**
     * Return the double value of the decimal.
     */
    public double doubleValue() {
        return getDoubleValue();
    }

    /**
     * Return the float value of the decimal.
     */
    public float floatValue() {
        return (float) getDoubleValue();
    }

    /**
     * Return integer value of the decimal. This will lose scale value.
     */
    public int intValue() {
        // Goes through double and truncates toward zero.
        return (int)doubleValue ();
    }

    /**
     * Return the long value of the decimal. This will lose scale value.
     */
    public long longValue() {
        return (long)doubleValue ();
    }

    public BigDecimal bigDecimalValue () {
        return new BigDecimal(BigInteger.valueOf(getMantissa()), -getExponent());
    }

    /**
     * Return the ScaledDecimal value of the given integer
     * @param value integer to convert to ScaledDecimal
     */
    public static ScaledDecimal valueOf(int value) {
        return new ScaledDecimal(value);
    }

    /**
     * Return the ScaledDecimal value of the given long.
     * @param value long to convert to ScaledDecimal
     */
    public static ScaledDecimal valueOf(long value) {
        return new ScaledDecimal(value);
    }

    /**
     * Return the ScaledDecimal value of the given BigInteger.
     * @param value BigInteger to convert to ScaledDecimal
     */
    public static ScaledDecimal valueOf(BigInteger value) {
        // Converted through double, so values beyond 2^53 may not be kept exactly.
        return new ScaledDecimal(value.doubleValue());
    }

    /**
     * Return the ScaledDecimal value of the given BigDecimal.
     * @param value BigDecimal to convert to ScaledDecimal
     */
    public static ScaledDecimal valueOf(BigDecimal value) {
        // BigDecimal scale is the negated exponent: scale 2 becomes exponent -2. Unscaled values
        // beyond the long range keep only their low 64 bits.
        return new ScaledDecimal(value.unscaledValue().longValue(), -value.scale());
    }

}
