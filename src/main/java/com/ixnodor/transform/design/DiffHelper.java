/*
 * Compares pairs of values taken from two design elements and reports each difference to a
 * DiffMessageListener, returning true when one was reported. Objects and booleans are reduced to
 * strings where needed. getDiffType then decides between NEW, DELETED and MODIFIED, treating empty
 * strings as missing.
 */
package com.ixnodor.transform.design;

public class DiffHelper {
    public static boolean diffObject(Object obj1, Object obj2, Object location1,
            Object location2, String property, DiffMessageListener listener,
            boolean primary) {
        return diffObject(obj1, obj2, location1, location2, null, property, listener,
            primary);
    }

    public static boolean diffObject(Object obj1, Object obj2, Object location1,
            Object location2, String subLocation, String property,
            DiffMessageListener listener, boolean primary) {
        // Values are compared through toString, so Integer 5 and the String "5" count as equal,
        // while the listener still receives the original objects.
        String str1 = (obj1 == null ? null : obj1.toString());
        String str2 = (obj2 == null ? null : obj2.toString());
        DiffType diffType = getDiffType(str1, str2, primary);
        if (diffType != null) {
            listener.diffFound(diffType, obj1, obj2, location1, location2, subLocation,
                property);
            return true;
        }
        return false;
    }

    public static boolean diffString(String str1, String str2, Object location1,
            Object location2, String property, DiffMessageListener listener,
            boolean primary) {
        return diffString(str1, str2, location1, location2, null, property, listener,
            primary);
    }

    public static boolean diffString(String str1, String str2, Object location1,
            Object location2, String subLocation, String property,
            DiffMessageListener listener, boolean primary) {
        // The listener gets the strings as given, including empty ones, even though getDiffType
        // treats empty as null.
        DiffType diffType = getDiffType(str1, str2, primary);
        if (diffType != null) {
            listener.diffFound(diffType, str1, str2, location1, location2, subLocation,
                property);
            return true;
        }
        return false;
    }

    public static boolean diffString(boolean value1, boolean value2, Object location1,
            Object location2, String property, DiffMessageListener listener,
            boolean primary) {
        // Booleans become "true" or "false", so getDiffType never sees null here and yields
        // MODIFIED or null. This overload calls the six-argument diffFound with property in the
        // entityName position and no subLocation.
        DiffType diffType = getDiffType(toString(value1), toString(value2), primary);
        if (diffType != null) {
            listener.diffFound(diffType, toString(value1), toString(value2), location1,
                location2, property);
            return true;
        }
        return false;
    }

    private static String toString(boolean value) {
        return value ? "true" : "false";
    }

    /**
     * Empty strings are treated as null. When only one string is null, returns NEW (str1 null) or DELETED (str2 null)
     * if primary is true, otherwise MODIFIED. Returns MODIFIED when both strings are present and do not match, and null
     * when there is no difference.
     * 
     * @param str1
     * @param str2
     * @param primary
     * @return
     */
    static DiffType getDiffType(String str1, String str2, boolean primary) {
        // With primary true: ("", null) gives null because both become null; (null, "a") gives
        // NEW; ("a", "") gives DELETED; ("a", "b") gives MODIFIED. With primary false, both
        // one-sided cases give MODIFIED.
        str1 = fixEmptyString(str1);
        str2 = fixEmptyString(str2);
        if (str1 != null && str2 != null) {
            if (!str1.equals(str2)) {
                return DiffType.MODIFIED;
            }
        } else if (str1 == null && str2 == null) {
            return null;
        } else {
            if (primary) {
                return str1 == null ? DiffType.NEW : DiffType.DELETED;
            } else {
                return DiffType.MODIFIED;
            }
        }
        return null;
    }

    static String fixEmptyString(String str) {
        if (str != null && str.length() == 0) {
            str = null;
        }
        return str;
    }

    public static boolean diffBoolean(boolean b1, boolean b2, Object location1,
            Object location2, String property, DiffMessageListener listener) {
        return diffBoolean(b1, b2, location1, location2, null, property, listener);
    }

    public static boolean diffBoolean(boolean b1, boolean b2, Object location1,
            Object location2, String subLocation, String property,
            DiffMessageListener listener) {
        // Always reports MODIFIED with boxed Boolean values; there is no primary flag here, so NEW
        // or DELETED never arise.
        if (b1 != b2) {
            listener.diffFound(DiffType.MODIFIED, getBoolean(b1), getBoolean(b2),
                location1, location2, subLocation, property);
            return true;
        }
        return false;
    }

    private static Boolean getBoolean(boolean value) {
        return (value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Reports through the six-argument diffFound, with entityName as its last argument and no
     * property or subLocation.
     */
    public static boolean diffInt(int v1, int v2, String entityName, Object location1,
            Object location2, DiffMessageListener listener) {
        if (v1 != v2) {
            listener.diffFound(DiffType.MODIFIED, Integer.valueOf(v1),
                Integer.valueOf(v2), location1, location2, entityName);
            return true;
        }
        return false;
    }
}
