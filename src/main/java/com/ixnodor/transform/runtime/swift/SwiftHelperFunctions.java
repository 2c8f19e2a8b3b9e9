package com.ixnodor.transform.runtime.swift;

/**
 * Helpers shared by the SWIFT field validations.
 */
public class SwiftHelperFunctions {

    /**
     * SWIFT lines end in CR LF. A value typed or mapped with a lone LF or a lone CR gets CR LF
     * there, so that splitting on CR LF finds its lines; null is returned as it is.
     */
    public static String fixMultiLineCRLFIssues(String value) {
        if (value == null || (value.indexOf('\n') == -1 && value.indexOf('\r') == -1)) {
            return value;
        }
        StringBuilder fixed = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\r') {
                fixed.append("\r\n");
                if (i + 1 < value.length() && value.charAt(i + 1) == '\n') {
                    i++;
                }
            } else if (c == '\n') {
                fixed.append("\r\n");
            } else {
                fixed.append(c);
            }
        }
        return fixed.toString();
    }
}
