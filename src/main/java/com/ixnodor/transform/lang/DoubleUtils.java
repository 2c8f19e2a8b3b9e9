/*
 * Converts doubles to plain decimal text and to mantissa/exponent pairs. Both paths start from
 * Double.toString, so the shortest decimal form of the double is used, never its full binary
 * expansion. NumberFormatInfo only bundles the options for toString, and every ScaledDecimal
 * conversion ends in one setMantissaExponent call.
 */
package com.ixnodor.transform.lang;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Conversions of doubles to text and to ScaledDecimal.
 */
public class DoubleUtils {

	/**
	 * How a number is written: at most maxDigits significant digits, the decimal point character,
	 * whether a whole number keeps a decimal point, and whether it keeps a ".0" after it.
	 */
	public static class NumberFormatInfo {
		/**
		 * 17 significant digits are enough to tell any two doubles apart.
		 */
		private int maxDigits = 17;
		private char decimalPoint = '.';
		private boolean alwaysUseDecimalPoint;
		private boolean alwaysUseDecimalComponent;

		public int getMaxDigits() {
			return maxDigits;
		}

		public void setMaxDigits(int maxDigits) {
			this.maxDigits = maxDigits;
		}

		public char getDecimalPoint() {
			return decimalPoint;
		}

		public void setDecimalPoint(char decimalPoint) {
			this.decimalPoint = decimalPoint;
		}

		public boolean isAlwaysUseDecimalPoint() {
			return alwaysUseDecimalPoint;
		}

		public void setAlwaysUseDecimalPoint(boolean alwaysUseDecimalPoint) {
			this.alwaysUseDecimalPoint = alwaysUseDecimalPoint;
		}

		public boolean isAlwaysUseDecimalComponent() {
			return alwaysUseDecimalComponent;
		}

		public void setAlwaysUseDecimalComponent(boolean alwaysUseDecimalComponent) {
			this.alwaysUseDecimalComponent = alwaysUseDecimalComponent;
		}
	}

	public static String toString(double value, NumberFormatInfo info) {
		return toString(value, info.getMaxDigits(), info.getDecimalPoint(), info.isAlwaysUseDecimalPoint(),
				info.isAlwaysUseDecimalComponent());
	}

	/**
	 * Writes value in plain notation (no exponent), rounded half-up to maxDigits significant
	 * digits, with no trailing zeros after the point. A whole number gets ".0" when
	 * alwaysUseDecimalComponent is set, else "." when alwaysUseDecimalPoint is set. Example:
	 * 1234.5 with 3 digits gives "1230", 2.0 with (point, no component) gives "2.".
	 * NaN and the infinities are written as Double.toString writes them.
	 */
	public static String toString(double value, int maxDigits, char decimalPoint, boolean alwaysUseDecimalPoint,
			boolean alwaysUseDecimalComponent) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		// MathContext(int) rounds HALF_UP, and 0 digits means no rounding, so 2.5 with 1 digit
		// gives "3". A negative count throws IllegalArgumentException.
		BigDecimal bd = new BigDecimal(Double.toString(value)).round(new MathContext(maxDigits));
		// Zero, including -0.0, is written as "0" directly, since stripTrailingZeros would
		// otherwise leave "0.0" on older runtimes.
		String str = bd.signum() == 0 ? "0" : bd.stripTrailingZeros().toPlainString();
		if (str.indexOf('.') == -1) {
			if (alwaysUseDecimalComponent)
				str += ".0";
			else if (alwaysUseDecimalPoint)
				str += ".";
		}
		// The point is replaced last, so the suffix changes too: "2." becomes "2," with a comma.
		if (decimalPoint != '.')
			str = str.replace('.', decimalPoint);
		return str;
	}

	/**
	 * Parses a decimal text ("-12.50", "+1.5E3") into mantissa and exponent. A value with more
	 * digits than a long holds is rounded to ScaledDecimal.MAX_DIGITS digits.
	 *
	 * @throws NumberFormatException if value is no decimal number
	 */
	public static void toScaledDecimal(String value, ScaledDecimal scaledDecimal) throws NumberFormatException {
		toScaledDecimal(new BigDecimal(value.trim()), scaledDecimal);
	}

	/**
	 * Takes the shortest decimal text of value, so 0.1 gives 1 × 10^-1.
	 *
	 * @throws NumberFormatException for NaN and the infinities
	 */
	public static void toScaledDecimal(double value, ScaledDecimal scaledDecimal) {
		toScaledDecimal(new BigDecimal(Double.toString(value)), scaledDecimal);
	}

	private static void toScaledDecimal(BigDecimal bd, ScaledDecimal scaledDecimal) {
		// More than 63 bits means the unscaled value does not fit a long, so only then is it
		// rounded.
		if (bd.unscaledValue().bitLength() > 63)
			bd = bd.round(new MathContext(ScaledDecimal.MAX_DIGITS)).stripTrailingZeros();
		// The exponent is minus the scale. "-12.50" gives -1250 × 10^-2, 1.5E3 gives 15 × 10^2,
		// and 100.0 (from "100.0") gives 1000 × 10^-1, with trailing zeros kept.
		scaledDecimal.setMantissaExponent(bd.unscaledValue().longValue(), -bd.scale());
	}
}
