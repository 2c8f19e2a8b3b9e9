package com.ixnodor.transform.lang;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * ScaledDecimal is a decimal object represented as a non-fraction. The decimal
 * value is mantissa * 10^(exponent). Ex: 1.23450 is represented as
 * 123450 * 10 ^ -5
 */
public class ScaledDecimal extends Number {

	/**
	 * compareTo decides exponent gaps larger than this from the signs alone.
	 */
	public static final int MAX_DIGITS = 18;

	/**
	 * Store the exponent part. Value is mantissa * 10^(exponent).
	 * 
	 */
	int exponent;

	/**
	 * Store the mantissa part. Value is mantissa * 10^(exponent).
	 */
	long mantissa;

	/**
	 * Highest index of POWER_OF_TEN. Exponents outside plus or minus this range fall back to
	 * Math.pow in getDoubleValue.
	 */
	public static final int MAX_EXPONENT = 63;

	/**
	 * Default constructor 
	 */
	public ScaledDecimal() {};

	/**
	 * Constructor that accepts a double as input
	 * This is internally stored as a scaled representation
	 */
	public ScaledDecimal(double value) {
		setValue(value);
	}

	/**
	 * Constructs using an int. Exponent 0 is always used
	 */
	public ScaledDecimal(int value) {
		setMantissaExponent(value, 0);
	}

	/**
	 *  Constructs using a long. Exponent 0 is always used
	 */
	public ScaledDecimal(long value) {
		setMantissaExponent(value, 0);
	}
	
	/**
	 * Constructor that accepts a string value
	 * This is internally stored as a scaled representation
	 */
	public ScaledDecimal(String value) {
		setStringValue(value);
	}

	/**
	 * Constructor that accepts a string value and normalization flag
	 * If non-normalized this is internally stored as a scaled representation. 
	 * If normalized, this is internally normalized before storing
	 */
	public ScaledDecimal(String value, boolean normalize) {
		setStringValue(value);
		if (normalize) {
			normalize();
		}
	}
	
	public ScaledDecimal(long mantissa, int exponent) {
		setMantissaExponent(mantissa, exponent);
	}
	
	/**
	 * Normalizes this scaled decimal by removing trailing 
	 * zeroes. Eg: will convert 123.0000 to 123
	 */
	public void normalize() {
		while (true) {
			// Zero is excluded because 0 % 10 == 0 would loop forever. Example: 1230000 * 10^-4
			// becomes 123 * 10^0.
			if (mantissa % 10 == 0 && mantissa != 0) {
				mantissa = mantissa / 10;
				exponent++;
			}
			else {
				break;
			}
		}
	}

	/**
	 * Adjusts the given mantissa to the given exponent. This is used to 
	 * move the mantissa to a constant exponent. If the exponent cannot 
	 * be adjusted this throws an Exception.
	 * Example: adjustMantissa(10, 2, 0) = 1000. This converts 
	 *   10 * 10 ^ 2 to a representation of 1000 * 10 ^ 0
	 * @param mantissa Mantissa to be adjusted
	 * @param exponent Current exponent of the mantissa
	 * @param constantValue The fixed exponent value
	 * @return the adjusted mantissa value 
	 * @throws IllegalArgumentException
	 */
	public static long adjustMantissa(long mantissa, int exponent, int constantValue)
		throws IllegalArgumentException {

		long newMantissa = mantissa;
		if (exponent < constantValue) {
			while (exponent < constantValue) {
				// Raising the exponent divides the mantissa, which is exact only while it ends in
				// 0. Example: (15, -1, 0) throws because 1.5 has no integer mantissa at exponent
				// 0.
				if (newMantissa % 10 == 0 ) {
					newMantissa /= 10;
					exponent++;
				}
				else {
					throw new IllegalArgumentException("Unable to normalize exponent of " + mantissa + "10 ^ " + exponent + " to constant value " + constantValue);
				}
			}
		}
		else if (exponent > constantValue) {
			while (exponent > constantValue) {
				// Each step multiplies by 10 with no overflow check, so results beyond the long
				// range wrap.
				newMantissa *= 10;
				exponent--;
			}
		}
		return newMantissa;

	}
	
	public double getValue() {
		return getDoubleValue();
	}

	public double getDoubleValue() {
		double value;
		// Example: mantissa 12345 with exponent -2 gives 12345 / 100 = 123.45.
		if (exponent >= -MAX_EXPONENT && exponent <= MAX_EXPONENT) {
			if (exponent < 0) {
				double v = POWER_OF_TEN[-exponent];
				value = (double)mantissa / v;
			}
			else {
				double v = POWER_OF_TEN[exponent];
				value = (double)mantissa * v;
			}
		}
		else {
			if (exponent < 0) {
				value = (double)mantissa / Math.pow(10d, -exponent);
			}
			else {
				value = (double)mantissa * Math.pow(10d, exponent);
			}
		}
		return value;
	}


	public void setStringValue(String value) throws NumberFormatException {
		DoubleUtils.toScaledDecimal(value, this);
	}
	
	public void setDoubleValue(double value) {
		// Zero is stored directly as 0 * 10^0.
		if (value == 0) {
			exponent = 0;
			mantissa = 0;
		}
		else {
			DoubleUtils.toScaledDecimal(value, this);
		}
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
	
	static final double[] POWER_OF_TEN = new double[MAX_EXPONENT + 1];

	static {
		try {
			for (int i = 0; i <= MAX_EXPONENT; i++) {
				POWER_OF_TEN[i] = Math.pow(10d, i);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String toValueString() {
		return mantissa + "* 10 ^" + exponent;
	}

	/**
	 * Equals other scaled decimal. If the other object is also
	 * a scaleddecimal then the numeric comparison of compareTo is used.
	 */
	

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (obj instanceof ScaledDecimal) {
			return compareTo((ScaledDecimal)obj) == 0;
		}
		else {
			return false;
		}

	}

	public int hashCode() {
		if (mantissa == 0) {
			return 0;
		}
		ScaledDecimal n = new ScaledDecimal(mantissa, exponent);
		n.normalize();
		return n.toString().hashCode();
	}

	private static final int HIGHER = 1;
	private static final int EQUAL = 0;
	private static final int LOWER = -1; 

	public int compareTo(final ScaledDecimal o) {
		if (o == null) {
			return -1;
		}

		int oExponent = o.getExponent();
		long oMantissa = o.getMantissa();

		// First check the exponents and corresponding mantissas
		if (oExponent == this.exponent) {
			return mantissa < oMantissa ? LOWER : mantissa == oMantissa ? EQUAL : HIGHER;
		}
		else {
			// Aligns the mantissa with the smaller exponent by dividing it. Example: 12345*10^-3
			// against 12*10^0 gives div 1000. 12345/1000 = 12 equals 12, and the remainder 345
			// decides the result.
			int expDiff = (exponent - oExponent);
			if (expDiff < -MAX_DIGITS) {
				// The difference is very huge ( greater than MAX_DIGITS)
				// Just compare the sign bits
				byte sign1 = (byte)((mantissa & 0x8000000000000000L) >> 63);
				// The arithmetic shift gives -1 for a negative mantissa and 0 otherwise.
				byte sign2 = (byte)((oMantissa & 0x8000000000000000L) >> 63);
				
				return (sign1 < sign2 ? LOWER :
					sign1 == sign2 ? (sign1 < 0 ? HIGHER : LOWER) : HIGHER);
			}
			else if (expDiff > MAX_DIGITS) {
				// The difference is very huge ( greater than MAX_DIGITS)
				// Just compare the sign bits
				byte sign1 = (byte)((mantissa & 0x8000000000000000L) >> 63);
				byte sign2 = (byte)((oMantissa & 0x8000000000000000L) >> 63);
				
				return (sign1 < sign2 ? LOWER :
					sign1 == sign2 ? (sign1 < 0 ? LOWER : HIGHER) : HIGHER);
			}

			else if (expDiff < 0) {
				// Adjust the other mantissa as per my exponent
				long div = 1;
				for (int i = 1; i <= -expDiff; i++) {
					div *= 10;
				}
				int eq = Long.compare(mantissa/div, oMantissa);
				if (eq != 0) {
					return eq;
				}
				// Primary numbers are equal. Check for offset.
				if (mantissa % div != 0) {
					// My number is larger.
					int sign = (int)((mantissa & 0x8000000000000000L) >> 63);
					// sign -1 gives -1 and sign 0 gives 1. Example: -12.345 versus -12 is lower,
					// 12.345 versus 12 is higher.
					return HIGHER * (1 + 2 * sign);
				}
				else {
					return EQUAL;
				}
			}
			else {
				// Adjust my mantissa as per other's exponent
				long div = 1;
				for (int i = 1; i <= expDiff; i++) {
					div *= 10;
				}

				int eq = Long.compare(mantissa, oMantissa/div);
				if (eq != 0) {
					return eq;
				}
				// Primary numbers are equal. Check for offset.
				if (oMantissa % div != 0) {
					// Other number is larger
					int sign = (int)((oMantissa & 0x8000000000000000L) >> 63);
					return LOWER * (1 + 2 * sign);
				}
				else {
					return EQUAL;
				}
			}
		}
	}

	/**
	 * Returns the plain decimal string representation of the object.
	 */
	public String toString() {
		StringBuffer numBuf = new StringBuffer();
		// Examples: 12345*10^-2 gives "123.45", 5*10^-3 gives "0.005", -5*10^-3 gives "-0.005",
		// 123*10^2 gives "12300".
		numBuf.insert(0, mantissa);
		if (exponent < 0) {
			int length = numBuf.length();
			int positiveExponent = 0 - exponent;
			int compareLength = length;
			if (mantissa < 0) {
				compareLength--;
			}

			if (positiveExponent >= compareLength) {
				int position = 0;
				if (mantissa < 0) {
					position = 1;
					length--;
				}
				for (int i = length; i <= positiveExponent; i++) {
					numBuf.insert(position, '0');
				}
				numBuf.insert(position + 1, '.');
			}
			else {
				numBuf.insert((length
						- positiveExponent), '.');
			}
		}
		else {
			for (int i = 0; i < exponent; i++) {
				numBuf.append('0');
			}
		}
		return numBuf.toString();
	}

	/**
	 * Round the number using round half up rule.
	 */
	public ScaledDecimal round(int decimalDigits) {
		// Rounds only when there are more fractional digits than requested. Otherwise it returns
		// this same instance without padding. Example: 1.2345 with 2 gives 1.23, and 1.5 with 2
		// gives 1.5.
		if ((-exponent) > decimalDigits) {
			BigDecimal bigDecimal = bigDecimalValue();
			bigDecimal = bigDecimal.setScale(decimalDigits, BigDecimal.ROUND_HALF_UP);
			return ScaledDecimal.valueOf(bigDecimal);
		}
		else {
			return this;
		}
	}

	/**
	 * Move the decimal point to right.
	 * @param decimalDigits
	 * @return
	 */
	public ScaledDecimal movePointRight(int decimalDigits) {
		return new ScaledDecimal(mantissa, exponent + decimalDigits);
	}
	
	/**
	 * Move the decimal point left.
	 * @param decimalDigits
	 * @return
	 */
	public ScaledDecimal movePointLeft(int decimalDigits) {
		return new ScaledDecimal(mantissa, exponent - decimalDigits);
	}

	/**
	 * Return a decimal with the same mantissa but -ve value.
	 * @return
	 */
	public ScaledDecimal negate() {
		return new ScaledDecimal(-mantissa, exponent);
	}
	
	/**
	 * Set the new scale. 
	 * @param scale
	 * @param roundingMode ignored.
	 * @return new scaled decimal
	 */
	public ScaledDecimal setScale(int scale, int roundingMode) {
		int currentScale = -exponent;
		if (scale == currentScale) {
			return this;
		}
		else {
			int diffScale = scale - currentScale;
			long newMantissa;
			if (diffScale > 0) {
				// Rounds through a double, and roundingMode is never read. Example: 12345*10^-3
				// with scale 1 gives round(123.45) = 123, which is 12.3. The scale difference must
				// not exceed MAX_EXPONENT or the table index fails.
				newMantissa = Math.round((double)mantissa * POWER_OF_TEN[diffScale]);
			}
			else {
				newMantissa = Math.round(mantissa / POWER_OF_TEN[-diffScale]);
			}
			return new ScaledDecimal(newMantissa, -scale);
		}
	}

	public ScaledDecimal abs() {
		return new ScaledDecimal(Math.abs(mantissa), exponent);
	}
	
	public int signum() {
		return mantissa < 0 ? -1 : mantissa == 0 ? 0 : 1;
	}
	
	public double doubleValue() {
		return getDoubleValue();
	}

	public float floatValue() {
		return (float)getDoubleValue();
	}

	public int intValue() {
		return (int)doubleValue();
	}

	public long longValue() {
		return (long)doubleValue();
	}
	
	public BigDecimal bigDecimalValue() {
		// BigDecimal scale is the negated exponent: 12345*10^-2 becomes unscaled 12345 with scale
		// 2.
		return new BigDecimal(BigInteger.valueOf(getMantissa()), -getExponent());
	}

	public static ScaledDecimal valueOf(int value) {
		return new ScaledDecimal(value);
	}
	public static ScaledDecimal valueOf(long value) {
		return new ScaledDecimal(value);
	}
	public static ScaledDecimal valueOf(BigInteger value) {
		return new ScaledDecimal(value.doubleValue());
	}

	public static ScaledDecimal valueOf(BigDecimal value) {
		return new ScaledDecimal(value.unscaledValue().longValue(), -value.scale());
	}
	public static final ScaledDecimal ZERO = new ScaledDecimal();

	public static void smain(String[] args) {
		System.out.println(new ScaledDecimal("10.500", true));
		System.out.println(new ScaledDecimal("1"));
		System.out.println(new ScaledDecimal(".001"));
		System.out.println(new ScaledDecimal("12345678.90"));
	}
}
