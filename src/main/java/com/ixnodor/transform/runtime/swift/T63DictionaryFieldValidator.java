/*
 * Validates a subfield of at least two characters; a value of ten or more characters is first
 * narrowed to positions 6 to 9.
 */
package com.ixnodor.transform.runtime.swift;

import java.util.Map;

public class T63DictionaryFieldValidator implements DictionaryFieldValidator {

    public boolean validate(Map subFieldValues, String subFieldValue) {
        return check(subFieldValue);
    }

    private static boolean check(String subFieldValue) {
        // For example, "AAAABB0050XXXX" narrows to "0050", and since its final 0 follows 5 rather
        // than 1, it fails. "0010" passes because its 0 follows 1, and "1234" passes because it
        // does not end in 0.
        if (subFieldValue.length() >= 10) {
            subFieldValue = subFieldValue.substring(6, 10);
        }
        char last = subFieldValue.charAt(subFieldValue.length()-1);
        char preceding = subFieldValue.charAt(subFieldValue.length()-2);

        // a value ending in 0 whose preceding digit is not 1 is valid only as 0000
        if ((last == '0') && (preceding != '1')) {
            return subFieldValue.equals("0000");
        }
        return true;
    }

    public static void cmtmain(String[] args) {
        System.out.println(check("0000"));
        System.out.println(check("0010"));
        System.out.println(check("1234"));
        System.out.println(check("1150"));
        System.out.println(check("AAAABB0050XXXX"));
    }
}
