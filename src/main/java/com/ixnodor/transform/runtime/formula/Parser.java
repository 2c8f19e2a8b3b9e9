package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;

public class Parser {
    /**
     * Parses a string with an implied decimal point: the first numberDigits characters are the
     * integer part and the rest are the fraction. Example: "12345" with 3 and 2 becomes "123.45",
     * which parses as 123.45.
     */
    public static double parseImpliedDouble(String str,
                                            int numberDigits,
                                            int decimalDigits)
        throws TransformException {
        if (str.length() > numberDigits + decimalDigits) {
            throw new TransformException("Implied decimal value is longer than "
                                         + (numberDigits + decimalDigits) + " characters: " + str);
        }

        int totalLength = str.length();

        //limit the number digits to what the string leaves after the decimal digits
        numberDigits = Math.min(numberDigits , totalLength - decimalDigits);

        //create a buffer
        char[] data = new char[totalLength + 1];

        //read number digits
        str.getChars(0, numberDigits, data, 0);

        //if available add decimal point
        if (numberDigits < totalLength) {
            data[numberDigits] = '.';

            //read decimal part
            str.getChars(numberDigits, numberDigits + decimalDigits,
                         data, numberDigits + 1);
        }

        // parse the assembled string
        return Parsing.parseDouble(new String(data).trim());
    }

    /**
     * If either the number digits or the decimal digits are fixed, the
     * other part is derived from the string length.
     * Otherwise 0 is returned.
     */
    public static double parseImpliedDouble(String str,
                                            int minNumberDigits,
                                            int maxNumberDigits,
                                            int minDecimalDigits,
                                            int maxDecimalDigits)
        throws TransformException {
        int totalLength = str.length();

        // Fixed number digits are checked first, so they win when both parts are fixed. Example:
        // "12345" with 3 fixed number digits leaves 2 decimal digits, giving 123.45.
        if (minNumberDigits == maxNumberDigits) {
            int decimalDigits = totalLength - minNumberDigits;
            return parseImpliedDouble(str, minNumberDigits, decimalDigits);
        }

        if (minDecimalDigits == maxDecimalDigits) {
            int numberDigits = totalLength - minDecimalDigits;
            return parseImpliedDouble(str, numberDigits, minDecimalDigits);
        }

        return 0.0;
    }

}
