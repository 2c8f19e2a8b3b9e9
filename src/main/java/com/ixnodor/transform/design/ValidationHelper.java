/*
 * Checks date/time format strings and names used in designs. validateDatePattern rejects an empty
 * pattern and returns at once for one containing '%'. Otherwise it checks where 'D' may appear,
 * then scans the pattern letter by letter, using skipChar to measure each run of a repeated
 * letter. It throws IllegalArgumentException when a run has an unsupported length or a letter is
 * not allowed. validateISODateFormat checks '%'-style formats character by character, while the
 * name checks report code DN1003 to a ValidationMessageListener and return false instead of
 * throwing.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.StringUtils;

public class ValidationHelper {
  
    private ValidationHelper() {
    }

    /**
     * Counts how many times p repeats starting at start, stopping at the first other character; it
     * returns 0 when start is at or past the end or the character there differs. For "yyyy-MM"
     * with start 0 and 'y' the result is 4.
     */
    public static int skipChar(String pattern, int start, char p) {
        int count = 0;

        for (int i = start; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == p) {
                count++;
            } else {
                break;
            }
        }

        return count;
    }

    /**
     * Any '%' anywhere makes the pattern count as the style that validateISODateFormat checks.
     */
    public static boolean isISOPattern(String pattern) {
        return pattern.indexOf('%') != -1;
    }
    /**
     * Same as the two-argument form with day-of-year letters not allowed, so any 'D' is rejected.
     */
    public static void validateDatePattern(String pattern) {
        validateDatePattern(pattern, false);
    }

    /**
     * Throws IllegalArgumentException for an unsupported pattern and returns normally otherwise.
     * With allowDayInYear, a pattern may use 'DDD' as long as it has no 'M', and may then use a
     * single 'y'; for example "yDDD" passes, while "MMDDD" fails the first check.
     */
    public static void validateDatePattern(String pattern, boolean allowDayInYear) {
        if (StringUtils.isEmpty(pattern)) {
            throw new IllegalArgumentException("Date/Time format cannot be empty.");
        } else if (isISOPattern(pattern)) {
          return;  
        } else if (!isJulianPatternValid(pattern, allowDayInYear)) {
            throw new IllegalArgumentException("Invalid pattern in data/time '" + pattern + "'.");
        }

        // Each case below reads the whole run of one letter, checks its length, and advances i by
        // count - 1 so the loop's own increment lands just after the run; "yyyy-MM-dd HH:mm:ss"
        // passes, while "yyyyy" fails with a run of 5.
        int count = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            switch (c) {
                // Support the following
                case 'T':
                case 't':
                case ' ':
                case '%':
                case '$':
                case '/':
                case '.':
                case ',':
                case ';':
                case ':':
                case '_':
                case '-':
                case '@':
                case '\\':
                case '\'':
                    // Separators and literal characters need no run check, so the scan moves on by
                    // one character.
                    continue;
                // 'D' are allowed in Julian dates.
                case 'D':
                    // Only reachable when allowDayInYear is true, since isJulianPatternValid has
                    // already rejected any 'D' otherwise.
                    count = skipChar(pattern, i, 'D');
                    if (count != 3) {
                        throw new IllegalArgumentException("Invalid days pattern " + " '" + pattern.substring(i, i + count) + "'"
                                + "  in data/time '" + pattern + "'.");
                    }
                    i += count - 1;
                    break;
                case 's':
                    count = skipChar(pattern, i, 's');
                    if (count != 2) {
                        throw new IllegalArgumentException("Invalid seconds pattern " + " '" + pattern.substring(i, i + count) + "'"
                                + "  in data/time '" + pattern + "'.");
                    }
                    i += count - 1;
                    break;
                case 'S':
                    // Fraction letters may run from one to three; count is at least 1 here because
                    // the current character is 'S'.
                    count = skipChar(pattern, i, 'S');
                    if (count > 3) {
                        throw new IllegalArgumentException("Invalid date/time pattern " + "'" + pattern + "'. Unsupported pattern character set 'SSSS'");
                    }
                    i += count - 1;
                    break;
                case 'm':
                    count = skipChar(pattern, i, 'm');
                    if (count != 2) {
                        throw new IllegalArgumentException("Invalid minutes pattern " + " '" + pattern.substring(i, i + count) + "'"
                                + "  in data/time '" + pattern + "'.");
                    }
                    i += count - 1;
                    break;
                case 'M':
                    count = skipChar(pattern, i, 'M');
                    if (count != 1 && count != 2 && count != 3 && count != 4) {
                        throw new IllegalArgumentException("Invalid months pattern " + " '" + pattern.substring(i, i + count) + "'"
                                + "  in data/time '" + pattern + "'.");
                    }
                    i += count - 1;
                    break;
                case 'y':
                    count = skipChar(pattern, i, 'y');
                    // Two to four 'y' are always accepted; a single 'y' is accepted only when
                    // day-of-year letters are allowed and the pattern holds a 'D'.
                    if (!(count == 2 || count == 3 || count == 4 || (allowDayInYear && count==1 && pattern.indexOf('D')!=-1))) {
                        throw new IllegalArgumentException("Invalid years pattern " + " '" + pattern.substring(i, i + count) + "'"
                                + "  in data/time '" + pattern + "'.");
                    }
                    i += count - 1;
                    break;
                case 'd':
                    count = skipChar(pattern, i, 'd');
                    if (count != 1 && count != 2) {
                        throw new IllegalArgumentException("Invalid days pattern " + " '" + pattern.substring(i, i + count) + "'"
                                + "  in data/time '" + pattern + "'.");
                    }
                    i += count - 1;
                    break;
                case 'H':
                    count = skipChar(pattern, i, 'H');
                    if (count != 2) {
                        throw new IllegalArgumentException("Invalid hours pattern " + " '" + pattern.substring(i, i + count) + "'"
                                + "  in data/time '" + pattern + "'.");
                    }
                    i += count - 1;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid date/time pattern '" + pattern + "'. Unsupported pattern character '"
                            + c + "'");
            }
        }
    }

    /**
     * When 'D' is allowed and present, the pattern must not also contain 'M'; in every other case
     * the pattern must not contain 'D' at all.
     */
    private static boolean isJulianPatternValid(String pattern, boolean allowJulianDates) {
        int index = pattern.indexOf('D');
        return allowJulianDates && index != -1 ? pattern.indexOf("M") == -1 : index == -1;
    }

    /**
     * Requires at least one '%', then checks each character against the one before it: "%%" is
     * rejected, each of D, M, Y, Z, h, m, s and z must directly follow '%', and no other character
     * may. "%Y-%M-%D" passes; "%DD" fails because the second 'D' follows 'D'.
     */
    public static void validateISODateFormat(String format) {
        if (!isISOPattern(format)) {
            throw new IllegalArgumentException("Invalid ISO format '" + format + "'.");
        }
        int len = format.length();
        int index = 0;
        // Starts as 0 so the first character has no '%' before it; a format such as "Y%M" that
        // starts with a meta letter is rejected.
        char ch = 0;
        while (index < len) {
            char prevChar = ch;
            ch = format.charAt(index++);
            switch (ch) {
                case '%':
                    if (prevChar == '%') {
                        throw new IllegalArgumentException("Invalid format '" + format
                                + "'. Valid date format meta character should be prefixed with a single '%'.");
                    }
                    break;
                case 'D':
                case 'M':
                case 'Y':
                case 'Z':
                case 'h':
                case 'm':
                case 's':
                case 'z':
                    if (prevChar != '%') {
                        throw new IllegalArgumentException("Invalid format '" + format
                                + "'. Valid date format meta character should be prefixed with '%'.");
                    }
                    break;
                default:
                    if (prevChar == '%') {
                        throw new IllegalArgumentException("Invalid format '" + format
                                + "'. Only valid date format meta characters should be prefixed with '%'.");
                    }
                    break;
            }
        }
    }
    
    /**
     * Returns false after reporting error DN1003 with the element name, value, location and
     * property; the listener hears nothing when the value is accepted.
     */
    public static boolean checkValidServiceName(String value, ValidationMessageListener listener,
            String elementName, Object location /*nullable*/, String property /*nullable*/) {
        if (!isServiceName(value)) {
            listener.validationError("DN1003", elementName + " ("+value+")"
                    + " does not conform to service name (no dot, should not start with numeric value etc.)", location, property);
            return false;
        }
        return true;
    }
    
    /**
     * A value counts as a service name when it has no '.'; no other rule is checked here.
     */
    private static boolean isServiceName(String value) {
        return !value.contains(".");
    }

    public static boolean checkJavaIdentifier(String value, ValidationMessageListener listener,
            String elementName, String property) {
        return checkJavaIdentifier(value, listener, elementName, null, property);
    }
    
    public static boolean checkJavaIdentifier(String value, ValidationMessageListener listener,
            String elementName, Object location /*nullable*/, String property /*nullable*/) {
        if (!isJavaIdentifier(value)) {
            listener.validationError("DN1003", 
                    elementName + " ("+value+")" 
                    + " does not conform to identifier rules (no spaces, should not start with numeric value etc.)",
                    location, property);
            return false;
        }
        return true;
    }


    /**
     * Util method to check if a name conforms to Java naming rules.
     * 
     * @param name
     *            the name to test.
     * @return true if name is a java identifier
     */
    public static boolean isJavaIdentifier(String name) {
        if ((name == null) || (name.length() == 0)) {
            return false;
        }

        // The first character must pass Character.isJavaIdentifierStart, so a leading digit fails,
        // and each later one Character.isJavaIdentifierPart, so a space fails; "order1" passes,
        // while "1order" and "my order" do not.
        if (!Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }

        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }

        return true;
    }
}
