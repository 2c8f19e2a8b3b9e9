/*
 * Checks the Day subfield against the Frequency and Timing_in_Period subfields taken from the map,
 * ignoring the value being validated.
 */
package com.ixnodor.transform.runtime.swift;

import java.util.Map;

public class T75DictionaryFieldValidator implements DictionaryFieldValidator {

    public boolean validate(Map subFieldValues, String subFieldValue) {
        String subfield1 = (String) subFieldValues.get("Frequency");
        String subfield2 = (String) subFieldValues.get("Timing_in_Period");
        String subfield3 = (String) subFieldValues.get("Day");
        return check(subfield1,subfield2,subfield3);
    }

    private static boolean check(String subfield1, String subfield2, String subfield3) {
        // Day must be present exactly when Frequency is MONT and Timing_in_Period is OTHR. So
        // MONT, OTHR, 01 passes and QUAR, LBDP, 01 fails, and a missing key reads as null.
        if ("MONT".equals(subfield1) &&
            "OTHR".equals(subfield2)) {
            // subfield3 should exist.
            return subfield3 != null;
        }
        else {
            // subfield3 should not exist.
            return subfield3 == null;
        }
    }

    public static void cmtmain(String[] args) {
        System.out.println(check("MONT","OTHR","01"));
        System.out.println(check("QUAR","LBDP", null));
        System.out.println(check("MONT","OTHR", null));
        System.out.println(check("QUAR","LBDP", "01"));
    }
}
