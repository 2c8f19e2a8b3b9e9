package com.ixnodor.transform.runtime.formula;

/**
 * Sign conventions of formatted numbers, shared by the format parsers and writers.
 */
public class Formatter
{
    /** No sign is written; values are taken as positive. */
    public static final int SIGN_NEVER = 0;
    /** A leading '-' only for negative values, read by the number parser itself. */
    public static final int SIGN_OPTIONAL = 1;
    /** A leading '+' or '-' is always present, read by the number parser itself. */
    public static final int SIGN_MANDATORY = 2;
    /** A '+' or '-' character in front of the digits, handled apart from them. */
    public static final int SIGN_SEPARATE_LEADING = 3;
    /** A '+' or '-' character after the digits, handled apart from them. */
    public static final int SIGN_SEPARATE_TRAILING = 4;

    /**
     * True for the sign modes in which a sign character must be present: mandatory and the two
     * separate ones.
     */
    public static boolean isSignRequired(int sign)
    {
        return sign == SIGN_MANDATORY || sign == SIGN_SEPARATE_LEADING
            || sign == SIGN_SEPARATE_TRAILING;
    }
}
