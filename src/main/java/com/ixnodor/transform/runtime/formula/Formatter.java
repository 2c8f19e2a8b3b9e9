/*
 * Gives the sign modes five int codes, 0 to 4, which the format parsers and writers pass around.
 * isSignRequired splits them into codes that demand a sign character (1 to 3) and codes that do
 * not (0 and 4).
 */
package com.ixnodor.transform.runtime.formula;

/**
 * Sign conventions of formatted numbers, shared by the format parsers and writers.
 */
public class Formatter
{
    /** A leading '-' only for negative values, read by the number parser itself. */
    public static final int SIGN_OPTIONAL = 0;
    /** A leading '+' or '-' is always present, read by the number parser itself. */
    public static final int SIGN_MANDATORY = 1;
    /** A '+' or '-' character in front of the digits, handled apart from them. */
    public static final int SIGN_SEPARATE_LEADING = 2;
    /** A '+' or '-' character after the digits, handled apart from them. */
    public static final int SIGN_SEPARATE_TRAILING = 3;
    /**
     * No sign is written; values are taken as positive. The parser's implied-decimal methods pass
     * 4 for a text whose sign they have already removed.
     */
    public static final int SIGN_NEVER = 4;

    /**
     * True for the sign modes in which a sign character must be present: mandatory and the two
     * separate ones.
     */
    public static boolean isSignRequired(int sign)
    {
        // Any code outside 0 to 4 also gives false; isSignRequired(7) is false.
        return sign == SIGN_MANDATORY || sign == SIGN_SEPARATE_LEADING
            || sign == SIGN_SEPARATE_TRAILING;
    }
}
