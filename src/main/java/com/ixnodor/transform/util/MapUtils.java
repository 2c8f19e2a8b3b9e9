/*
 * Converts loosely typed property values to Boolean or Number. When a value cannot be read the
 * result is null rather than an exception, so callers must treat null as absent or unreadable.
 */
package com.ixnodor.transform.util;

/**
 * Reads values of property maps, which may hold them as objects or as text.
 */
public class MapUtils {

    /**
     * A Boolean as it is; text "true" or "false" in any case; a number is true unless zero. Null
     * and anything else give null.
     */
    public static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // The number is compared as a double, so 0 and 0.0 give false, while 0.5 and NaN give
            // true.
            return Boolean.valueOf(((Number) value).doubleValue() != 0);
        }
        if (value instanceof String) {
            // Surrounding whitespace is ignored, so " TRUE " gives true; text such as "yes" falls
            // through to null.
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            }
            if (s.equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * A Number as it is; text as a Long, or as a Double when it has a fraction or exponent. Null
     * and text that is no number give null.
     */
    public static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                // "42" gives a Long. "4.2" fails here and becomes a Double, as does an integer too
                // large for a long.
                return Long.valueOf(s);
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf(s);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }
}
