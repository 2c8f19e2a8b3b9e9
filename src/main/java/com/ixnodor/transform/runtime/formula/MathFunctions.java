/*
 * Static numeric helpers overloaded for int, long, float, double, BigDecimal, BigInteger and
 * ScaledDecimal. Several int overloads widen to double, call the double version and cast back with
 * (int), which truncates toward zero. Domain errors such as a negative square root, a non-positive
 * logarithm argument or mismatched ceiling signs throw TransformRuntimeException built from a
 * formatted message code. Rounding differs by type: the BigDecimal overloads round halves away
 * from zero, while the double ones round halves toward positive infinity. The only shared state is
 * a single SecureRandom used by rand.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;

public class MathFunctions {
    private static final float FLOAT_DELTA = 0.0001f;
    private static final double DOUBLE_DELTA = 0.0001d;
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private MathFunctions() {
    }

    /**
     * The tolerance is absolute and the test strict, so 1.00005 matches 1.0 but 1.001 does not;
     * any NaN argument gives false.
     */
    public static boolean approxEquals(float num1, float num2) {
        return Math.abs(num1 - num2) < FLOAT_DELTA;
    }

    public static boolean approxEquals(double num1, double num2) {
        return Math.abs(num1 - num2) < DOUBLE_DELTA;
    }

    /**
     * Returns the absolute value of a number
     * Note: Use the absolute value of a number to get the magnitude of the
     * number, without considering its sign.
     */
    public static int abs(int number) {
        // Math.abs returns Integer.MIN_VALUE unchanged, since its positive counterpart does not
        // fit in an int.
        return Math.abs(number);
    }

    public static float abs(float number) {
        return Math.abs(number);
    }

    public static double abs(double number) {
        return Math.abs(number);
    }

    public static BigDecimal abs(BigDecimal number) {
        return number.abs();
    }
    
    public static ScaledDecimal abs(ScaledDecimal number){
        return number.abs();
    }
    public static BigInteger abs(BigInteger number) {
        return number.abs();
    }

    /**
     * Returns number rounded up to the nearest multiple of significance. If
     * the arguments have different signs, ceiling throws a runtime exception
     * So the following restrictions
     * - if number < 0, then signinficance < 0
     * - if number > 0, then signinficance > 0
     * - significance != 0
     */
    public static double ceiling(double number, double significance) {
        // A zero number passes this check whatever the sign of significance, and then returns 0
        // because its remainder is 0.
        if ((number < 0.0 && significance > 0.0) ||
                (number > 0.0 && significance < 0.0)) {
            throw TransformRuntimeException.createFormatted("SRT567");
        }
        if (significance == 0.0) {
            throw TransformRuntimeException.createFormatted("SRT568");
        }
        // Java's % keeps the sign of the dividend, so the step below moves away from zero for both
        // signs: ceiling(7, 5) has remainder 2 and gives 10, ceiling(-7, -5) has remainder -2 and
        // gives -10.
        double modValue = number % significance;
        if (modValue == 0.0) {
            // Zero means already ceiled.
            return number;
        }
        return significance - modValue + number;
    }

    public static int ceiling(double number, int significance) {
        // The (int) cast truncates the double result; ceiling(2.5, 2) has remainder 0.5 and gives
        // 4.0, so 4.
        return (int) ceiling(number, (double) significance);
    }

    public static double ceiling(int number, double significance) {
        return ceiling((double) number, significance);
    }

    public static int ceiling(int number, int significance) {
        return (int) ceiling((double) number, (double) significance);
    }

    public static double degrees(double angle) {
        return Math.toDegrees(angle);
    }

    public static double degrees(int angle) {
        return Math.toDegrees(angle);
    }

    public static double radians(double angle) {
        return Math.toRadians(angle);
    }

    public static double radians(int angle) {
        return Math.toRadians(angle);
    }

    /**
     * Returns number rounded up to the nearest even integer.
     */
    public static int even(double number) {
        double modValue = number % 2d;
        if (modValue == 0.0) {
            // trivially even.
            return (int) number;
        }
        // For non-negative input the remainder lies in [0, 2): 2.5 has remainder 0.5 and gives 4,
        // and 3 has remainder 1 and also gives 4.
        if (number >= 0.0) {
            // (expects to be) Positive number.
            if (modValue == 1.0) {
                return (int) (number + modValue);
            }
            return (int) (number + (2.0 - modValue));
        }
        // Negative number.
        if (modValue == 1.0) {
            return (int) (number - modValue);
        }
        // For negative input the remainder lies in (-2, 0), so subtracting 2 plus the remainder
        // steps away from zero: -2.5 has remainder -0.5 and gives -4, -3 has remainder -1 and
        // gives -4.
        return (int) (number - (2.0 + modValue));
    }

    public static int even(int number) {
        return even((double) number);
    }

    /**
     * Returns number rounded up to the nearest odd integer.
     */
    public static int odd(double number) {
        double modValue = number % 2d;
        // Both 1 and -1 are tested because the remainder takes the sign of number.
        if (modValue == 1.0 || modValue == -1.0) {
            // trivially odd.
            return (int) number;
        }
        // Positive traces: 2 has remainder 0 and gives 3, 0.5 gives 0.5 + 0.5 = 1, and 3.5 has
        // remainder 1.5 and gives 3.5 + 1.5 = 5.
        if (number >= 0.0) {
            // (expects to be ) Positive number.
            if (modValue == 0.0) {
                // even. increment by 1.
                return (int) (number + 1.0);
            } else if (modValue < 1.0) {
                //> 0 but < 1
                return (int) (number + (1.0 - modValue));
            } else {
                // > 1 but < 2. increase by +ve (3 - modvalue)
                return (int) (number + (3.0 - modValue));
            }
        }

        // Negative number.
        if (modValue == 0.0) {
            return (int) (number - 1.0);
        } else if (modValue > -1.0) {
            // Negative traces mirror the positive ones: -2 gives -3, -0.5 gives -0.5 - 0.5 = -1,
            // and -3.5 has remainder -1.5 and gives -3.5 - 1.5 = -5.
            return (int) (number - (1.0 + modValue));
        } else {
            // > -2 but < -1. decrease by (3 + modvalue)
            return (int) (number - (3.0 + modValue));
        }
    }

    public static int odd(int number) {
        return odd((double) number);
    }

    public static double exp(double number) {
        return Math.exp(number);
    }

    public static double exp(int number) {
        return Math.exp(number);
    }

    /**
     * Returns the logarithm of val for base.
     */
    public static double log(double number, double base) {
        if (number <= 0d || base <= 0d) {
            throw TransformRuntimeException.createFormatted("SRT569");
        }
        // Change of base through natural logarithms, e.g. log(8, 2) is ln 8 / ln 2, about 3.
        return Math.log(number) / Math.log(base);
    }

    public static double log(int number, int base) {
        if (number <= 0 || base <= 0) {
            throw TransformRuntimeException.createFormatted("SRT569");
        }
        return Math.log(number) / Math.log(base);
    }

    public static double log(int number, double base) {
        if (number <= 0 || base <= 0d) {
            throw TransformRuntimeException.createFormatted("SRT569");
        }
        return Math.log(number) / Math.log(base);
    }

    public static double log(double number, int base) {
        if (number <= 0d || base <= 0) {
            throw TransformRuntimeException.createFormatted("SRT569");
        }
        return Math.log(number) / Math.log(base);
    }

    /**
     * Returns the log base 10
     * log of val to the base 10
     */
    public static double log10(double number) {
        if (number <= 0d) {
            throw TransformRuntimeException.createFormatted("SRT570");
        }
        // Same change of base with base 10; zero or negative input fails with SRT570, the code ln
        // also uses.
        return Math.log(number) / Math.log(10d);
    }

    public static double log10(int number) {
        if (number <= 0) {
            throw TransformRuntimeException.createFormatted("SRT570");
        }
        return Math.log(number) / Math.log(10d);
    }

    /**
     * Returns the log base e.
     */
    public static double ln(double number) {
        if (number <= 0d) { // check number <= 0
            throw TransformRuntimeException.createFormatted("SRT570");
        }
        return Math.log(number);
    }

    public static double ln(int number) {
        if (number <= 0) {
            throw TransformRuntimeException.createFormatted("SRT570");
        }
        return Math.log(number);
    }

    /**
     * Returns the factorial.
     */
    public static double fact(int number) {
        // Recursion depth equals number, and the product is built in double, so 4 gives exactly 24
        // while 171 and above give Infinity instead of wrapping as int arithmetic would.
        if (number < 0) {
            throw TransformRuntimeException.createFormatted("SRT571");
        } else if (number == 0)
            return (double) 1;
        else return number * fact(number - 1);
    }

    public static double fact(double number) {
        // The cast truncates toward zero: 3.9 gives fact(3) = 6, -0.5 gives fact(0) = 1, and -1.5
        // becomes -1 and throws.
        return fact((int) number);
    }

    /**
     * Returns round off to the int.
     */
    public static double roundToInt(double number) {
        // Math.round rounds halves toward positive infinity and returns a long widened to double:
        // 2.5 gives 3.0, -2.5 gives -2.0.
        return Math.round(number);
    }

    public static int roundToInt(int val) {
        return val;
    }

    public static double pi() {
        return Math.PI;
    }

    /**
     * Returns x raised in the power y.
     * ( x ^ y )
     */
    public static double power(double number, double power) {
        return Math.pow(number, power);
    }

    public static double power(int number, int power) {
        return Math.pow(number, power);
    }

    public static double power(int number, double power) {
        return Math.pow(number, power);
    }

    public static double power(double number, int power) {
        return Math.pow(number, power);
    }

    public static double rand() {
        // Returns a value in [0.0, 1.0) from the shared generator.
        return SECURE_RANDOM.nextDouble();
    }

    /**
     * Round the number upto specified number of digits after decimal point.
     */
    public static BigDecimal round(BigDecimal number, int num_digits) {
        // HALF_UP rounds halves away from zero, so -2.345 at 2 digits gives -2.35; a negative
        // num_digits rounds left of the point, e.g. 1250 at -2 gives 1.3E+3.
        return number.setScale(num_digits, BigDecimal.ROUND_HALF_UP);
    }
    
    public static  ScaledDecimal round(ScaledDecimal number, int num_digits){
    	return number.round(num_digits);
    }

    public static BigInteger roundToInt(BigDecimal number) {
        // With scale 0 the unscaled value is the integer value itself: -20.5 rounds to -21.
        return number.setScale(0, BigDecimal.ROUND_HALF_UP).unscaledValue();
    }
    
    public static ScaledDecimal roundToInt(ScaledDecimal number){
        return number.round(0);
    }

    public static int sign(BigDecimal number) {
        return number.signum();
    }

    public static int sign(BigInteger number) {
        return number.signum();
    }

    public static BigDecimal negate(BigDecimal number) {
        return number.negate();
    }
    
    public static ScaledDecimal negate(ScaledDecimal number) {
        return number.negate();
    }

    public static BigInteger negate(BigInteger number) {
        return number.negate();
    }

    public static BigInteger power(BigInteger number, int exponent) {
        // BigInteger.pow throws ArithmeticException for a negative exponent.
        return number.pow(exponent);
    }

    public static int max(int val1, int val2) {
        return val1 > val2 ? val1 : val2;
    }

    public static long max(long val1, long val2) {
        return val1 > val2 ? val1 : val2;
    }

    public static double max(double val1, double val2) {
        // Any comparison with NaN is false, so max(NaN, 1.0) returns 1.0 while max(1.0, NaN)
        // returns NaN; the double min returns its first argument in both of those cases.
        return val1 > val2 ? val1 : val2;
    }

    public static float max(float val1, float val2) {
        return val1 > val2 ? val1 : val2;
    }

    public static BigDecimal max(BigDecimal val1, BigDecimal val2) {
        // Equal values such as 2.0 and 2.00 compare as 0, so max returns val2 and min returns
        // val1, keeping that argument's scale.
        return val1.compareTo(val2) > 0 ? val1 : val2;
    }
    
    public static ScaledDecimal max(ScaledDecimal val1, ScaledDecimal val2) {
        return val1.compareTo(val2) > 0 ? val1 : val2;
    }

    public static BigInteger max(BigInteger val1, BigInteger val2) {
        return val1.compareTo(val2) > 0 ? val1 : val2;
    }

    public static int min(int val1, int val2) {
        return val1 > val2 ? val2 : val1;
    }

    public static long min(long val1, long val2) {
        return val1 > val2 ? val2 : val1;
    }

    public static double min(double val1, double val2) {
        return val1 > val2 ? val2 : val1;
    }

    public static float min(float val1, float val2) {
        return val1 > val2 ? val2 : val1;
    }

    public static BigDecimal min(BigDecimal val1, BigDecimal val2) {
        return val1.compareTo(val2) > 0 ? val2 : val1;
    }

    public static ScaledDecimal min(ScaledDecimal val1, ScaledDecimal val2) {
        return val1.compareTo(val2) > 0 ? val2 : val1;
    }

    public static BigInteger min(BigInteger val1, BigInteger val2) {
        return val1.compareTo(val2) > 0 ? val2 : val1;
    }

    public static void cmtmain(String[] args) {
        BigDecimal bigDecimal = new BigDecimal("-20.445111111111");
        BigDecimal bigDecimal2 = MathFunctions.round(bigDecimal, 2);
        System.out.println(bigDecimal2);
        BigInteger bigInt = MathFunctions.roundToInt(bigDecimal);
        System.out.println(bigInt);
    }

    public static double round(double number, int num_digits) {
        // Negative digit counts are clamped, so rounding to tens or hundreds is not done here.
        if (num_digits < 0) {
            num_digits = 0;
        }
        if (num_digits == 0) {
            return Math.floor(number + 0.5);
        }
        double value;
        double mFactor = computeFactor(num_digits);
        // Halves go toward positive infinity: 1.25 at 1 digit gives floor(12.5 + 0.5) / 10 = 1.3,
        // and -1.25 gives floor(-12.0) / 10 = -1.2.
        value = Math.floor(number * mFactor + 0.5);
        return value / mFactor;
    }

    private static double computeFactor(int num_digits) {
        // Expects num_digits of 0 or more, which round guarantees by clamping; the long product no
        // longer fits past 18 digits.
        long mFactor = 1;
        while (num_digits != 0) {
            mFactor *= 10;
            num_digits--;
        }
        return mFactor;
    }

    public static int round(int number, int num_digits) {
        // With the clamping above, an int comes back unchanged for any num_digits, e.g. round(25,
        // -1) is 25.
        return (int) round((double) number, num_digits);
    }

    public static int sign(double number) {
        // -0.0 equals 0 here, so it gives 0; NaN fails both tests and gives -1.
        if (number > 0) {
            return 1;
        }
        if (number == 0) {
            return 0;
        }
        return -1;
    }

    public static int sign(int number) {
        return sign((double) number);
    }

    public static double sqrt(double number) {
        // A negative input is reported with SRT571, the same code fact uses for a negative
        // argument.
        if (number < 0) {
            throw TransformRuntimeException.createFormatted("SRT571");
        }
        return Math.sqrt(number);
    }

    public static double sqrt(int number) {
        return sqrt((double) number);
    }

    public static double trunc(double number, int num_digits) {
        // truncate drops the fraction toward zero. Example: -2.789 with 2
        // digits gives -278 / 100 = -2.78.
        double mFactor = 1;
        if (num_digits == 0) { // Trivially a truncated number.
            // Returns the integer part.
            return truncate(number);
        }
        if (num_digits > 0) { // positive num_digits.
            while (num_digits != 0) {
                mFactor *= 10;
                num_digits--;
            }
            double value = truncate(number * mFactor); // Truncate the number.
            return (value / mFactor);
        }
        // -ve num_digits.
        while (num_digits != 0) {
            mFactor *= 10;
            num_digits++;
        }
        // For negative digits the number is scaled down first: trunc(1234.5, -2) divides to
        // 12.345, truncates to 12 and multiplies back to 1200.
        double value = truncate(number / mFactor); // Truncate the number.
        return value * mFactor;
    }

    private static double truncate(double value) {
        // Ceiling for negatives and floor otherwise both move toward zero: -2.7 gives -2.0 and 2.7
        // gives 2.0.
        double truncated = value < 0 ? Math.ceil(value) : Math.floor(value);
        return truncated == 0 ? 0 : truncated; // 0 and not -0.0, as the int cast gave
    }

    public static int trunc(int number, int num_digits) {
        // Positive digits leave an int unchanged, and negative ones zero its low digits, e.g.
        // trunc(1234, -2) is 1200.
        return (int) trunc((double) number, num_digits);
    }
}
