package com.ixnodor.transform.runtime.swift;

/**
 Tests for the SWIFT character sets used in field formats.
 */
public class SwiftCharSets
{
    /**
      Tests if a given character is valid SWIFT semantic numeric.

      @param theChar the character to test
      @return if <tt>theChar</tt> is a valid SWIFT character
    */
    public static final boolean isCharNumeric(char theChar) {
        return CharSet.charSetN.isValid(theChar);
    }

    /**
     * Tests if a character belongs to the character set A
     */
    public static final boolean isCharSetA(char theChar) {
        return CharSet.charSetA.isValid(theChar);
    }

    /**
     * Test if a character belongs to the character set <tt>C</tt>
     */
    public static boolean isCharSetC(char theChar) {
        return CharSet.charSetC.isValid(theChar);
    }
    public static boolean isCharHex(char theChar) {
        return CharSet.charSetH.isValid(theChar);
    }
    public static boolean isSpace(char theChar) {
        return CharSet.charSetSpace.isValid(theChar);
    }
    public static boolean isCharSign(char theChar) {
        return CharSet.charSetSign.isValid(theChar);
    }
    public static boolean isCharSetX(char theChar) {
        return CharSet.charSetX.isValid(theChar);
    }
    public static boolean isCharSetY(char theChar) {
        return CharSet.charSetY.isValid(theChar);
    }
    public static boolean isCharSetZ(char theChar) {
        return CharSet.charSetZ.isValid(theChar);
    }

    /**
     Returns a string representation of the field format definition
     with an exact size.

     @param fieldSpec a single character field spec.
     @param maxFieldSize the fields maximum size specifier
     @return for example "6!x"
    */
    static String getFieldFormat(char fieldSpec, int maxFieldSize) {
        // Exact size is the default: ('x', 6) gives "6!x".
        return getFieldFormat(fieldSpec, maxFieldSize, true);
    }

    /**
     Returns a string representation of the field format definition.

     @param fieldSpec a single character field spec.
     @param maxFieldSize the fields maximum size specifier
     @param isExactSizeExpected whether the field format specifies an "!" for exact length
     @return for example "6!x"
    */
    static String getFieldFormat(char fieldSpec,
                                 int maxFieldSize,
                                 boolean isExactSizeExpected)
    {
        // The conditional yields a String, so maxFieldSize is joined as text and not added to the
        // char code of fieldSpec. For example, ('x', 35, false) gives "35x".
        return maxFieldSize+
               (isExactSizeExpected?"!":"")+
               fieldSpec+
               "";
    }
}
