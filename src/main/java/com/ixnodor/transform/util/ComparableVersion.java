package com.ixnodor.transform.util;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A version string that orders the way release numbers do: "1.10" after "1.9", "1.0-beta" before
 * "1.0", and "1.0" equal to "1". The text is cut into items at '.' and '-' and where digits meet
 * letters. Numbers compare by value; words compare by their place in alpha, beta, milestone, rc,
 * snapshot, (release), sp, with other words after these in text order; a number is later than a
 * word. Missing items count as zero or release.
 */
public class ComparableVersion implements Comparable, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String[] QUALIFIERS = { "alpha", "beta", "milestone", "rc", "snapshot", "", "sp" };

    private final String value;

    private final List items = new ArrayList();

    public ComparableVersion(String version) {
        this.value = version;
        String s = version.toLowerCase(Locale.ENGLISH);
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            boolean end = i == s.length();
            char c = end ? '.' : s.charAt(i);
            if (c == '.' || c == '-' || c == '_') {
                addItem(s.substring(start, i));
                start = i + 1;
            } else if (i > start && Character.isDigit(c) != Character.isDigit(s.charAt(i - 1))) {
                addItem(s.substring(start, i));
                start = i;
            }
        }
        // trailing zeros and release markers do not change the version: 1.0.0 equals 1
        while (!items.isEmpty() && isNull(items.get(items.size() - 1))) {
            items.remove(items.size() - 1);
        }
    }

    private void addItem(String item) {
        if (item.length() == 0) {
            items.add("");
        } else if (Character.isDigit(item.charAt(0))) {
            items.add(new BigInteger(item));
        } else {
            items.add(normalize(item));
        }
    }

    private static String normalize(String word) {
        if (word.equals("a")) {
            return "alpha";
        }
        if (word.equals("b")) {
            return "beta";
        }
        if (word.equals("m")) {
            return "milestone";
        }
        if (word.equals("cr")) {
            return "rc";
        }
        if (word.equals("ga") || word.equals("final") || word.equals("release")) {
            return "";
        }
        return word;
    }

    private static boolean isNull(Object item) {
        return item instanceof BigInteger ? ((BigInteger) item).signum() == 0 : "".equals(item);
    }

    /**
     * Items past the end compare as zero against a number and as release against a word.
     */
    private static int compareItems(Object a, Object b) {
        if (a == null) {
            a = b instanceof BigInteger ? (Object) BigInteger.ZERO : "";
        }
        if (b == null) {
            b = a instanceof BigInteger ? (Object) BigInteger.ZERO : "";
        }
        if (a instanceof BigInteger && b instanceof BigInteger) {
            return ((BigInteger) a).compareTo((BigInteger) b);
        }
        if (a instanceof BigInteger) {
            return 1;
        }
        if (b instanceof BigInteger) {
            return -1;
        }
        int ra = rank((String) a);
        int rb = rank((String) b);
        return ra != rb ? ra - rb : ((String) a).compareTo((String) b);
    }

    private static int rank(String word) {
        for (int i = 0; i < QUALIFIERS.length; i++) {
            if (QUALIFIERS[i].equals(word)) {
                return i;
            }
        }
        return QUALIFIERS.length;
    }

    public int compareTo(Object o) {
        List other = ((ComparableVersion) o).items;
        int n = Math.max(items.size(), other.size());
        for (int i = 0; i < n; i++) {
            Object a = i < items.size() ? items.get(i) : null;
            Object b = i < other.size() ? other.get(i) : null;
            int result = compareItems(a, b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public boolean equals(Object o) {
        return o instanceof ComparableVersion && compareTo(o) == 0;
    }

    public int hashCode() {
        return items.hashCode();
    }

    public String toString() {
        return value;
    }
}
