/*
 * String helpers for file names. getName cuts at the last separator of either kind. wildcardMatch
 * walks the name and the pattern together and tries every split at each '*'.
 */
package com.ixnodor.transform.io;

/**
 * File name helpers that work on names as text, for '/' and '\' separators alike.
 */
public class FilenameUtils {

    /**
     * The name after the last separator: "a/b/c.txt" gives "c.txt". Null stays null.
     */
    public static String getName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // With no separator both searches give -1 and the whole name is returned; a trailing
        // separator gives an empty string.
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(index + 1);
    }

    /**
     * Matches a name against a wildcard, where '*' stands for any run of characters and '?' for
     * one character; case-sensitive. A null name or wildcard matches only when both are null.
     */
    public static boolean wildcardMatch(String fileName, String wildcard) {
        if (fileName == null || wildcard == null) {
            return fileName == wildcard;
        }
        return match(fileName, 0, wildcard, 0);
    }

    private static boolean match(String name, int n, String wildcard, int w) {
        while (w < wildcard.length()) {
            char c = wildcard.charAt(w);
            if (c == '*') {
                while (w < wildcard.length() && wildcard.charAt(w) == '*') {
                    w++;
                }
                // A trailing star matches whatever is left.
                if (w == wildcard.length()) {
                    return true;
                }
                // A run of stars is collapsed and then tried against every rest of the name, the
                // empty rest included: for a*c on abbc the star takes the empty string and b
                // without a match, and succeeds with bb.
                for (int i = n; i <= name.length(); i++) {
                    if (match(name, i, wildcard, w)) {
                        return true;
                    }
                }
                return false;
            }
            if (n >= name.length() || (c != '?' && c != name.charAt(n))) {
                return false;
            }
            n++;
            w++;
        }
        // The pattern is used up, so the name must be too; ab therefore does not match a.
        return n == name.length();
    }
}
