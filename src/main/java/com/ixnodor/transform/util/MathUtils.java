/*
 * Provides half-up decimal rounding of doubles.
 */
package com.ixnodor.transform.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * Rounds the value half up to the given number of decimal places; 2.345 with 2 places gives
     * 2.35. NaN and the infinities are returned as they are.
     */
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Going through Double.toString rounds the decimal form as printed; a negative places
        // rounds to tens, hundreds and so on.
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
