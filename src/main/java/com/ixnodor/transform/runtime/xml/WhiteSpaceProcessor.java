/*
 * Static helpers that test and normalize white space under the XML Schema rules. The
 * single-character test decides what counts as white space for every other method, so changing it
 * changes all of them. Callers choose replace or collapse to match the facet they apply; trim only
 * strips the two ends.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.lang.FastStringBuffer;

/**
 * XML Schema white space handling: the white space characters are space, tab, line feed and
 * carriage return; "replace" turns each into a space, "collapse" also joins runs of them and
 * trims the ends.
 */
public class WhiteSpaceProcessor {
    public static boolean isWhiteSpace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r';
    }

    /**
     * True when the text holds only white space (or nothing).
     */
    public static boolean isWhiteSpace(CharSequence s) {
        // Empty text returns true, because the loop never runs; a null CharSequence throws.
        for (int i = s.length() - 1; i >= 0; i--) {
            if (!isWhiteSpace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isWhiteSpace(FastStringBuffer buffer) {
        return isWhiteSpace(buffer.toString());
    }

    /**
     * Only the length characters from start are checked; the caller keeps that range inside the
     * array.
     */
    public static boolean isWhiteSpace(char[] ch, int start, int length) {
        for (int i = start; i < start + length; i++) {
            if (!isWhiteSpace(ch[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes leading and trailing white space.
     */
    public static String trim(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && isWhiteSpace(text.charAt(start))) {
            start++;
        }
        // The end > start test stops this loop on all-white-space text, which then yields an empty
        // string.
        while (end > start && isWhiteSpace(text.charAt(end - 1))) {
            end--;
        }
        // The same string object comes back when nothing was trimmed, so no substring is made.
        return (start == 0 && end == text.length()) ? text : text.substring(start, end);
    }

    /**
     * Each tab, line feed and carriage return becomes a space.
     */
    public static String replace(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * Replaces white space, joins each run of spaces into one and trims the ends, e.g.
     * " a \n b " gives "a b".
     */
    public static String collapse(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(text.length());
        // inSpace starts true so leading white space is dropped; each later run adds exactly one
        // space, e.g. " a \n b " builds "a b " before the tail check below.
        boolean inSpace = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isWhiteSpace(c)) {
                if (!inSpace) {
                    buf.append(' ');
                    inSpace = true;
                }
            } else {
                buf.append(c);
                inSpace = false;
            }
        }
        int len = buf.length();
        // Runs were already joined, so at most one trailing space can remain and removing one
        // character completes the trim.
        if (len > 0 && buf.charAt(len - 1) == ' ') {
            buf.setLength(len - 1);
        }
        return buf.toString();
    }
}
