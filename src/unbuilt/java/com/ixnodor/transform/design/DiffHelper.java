/*
 * Compares pairs of values from two designs and reports any difference to a diff listener,
 * returning whether one was reported. Strings and objects are compared by their text, with an
 * empty string counted as missing. The primary flag decides whether a value present on one side
 * only is reported as NEW or DELETED, or just as MODIFIED. Booleans and ints are compared
 * directly, and any difference is MODIFIED.
 */
package com.ixnodor.transform.design;

public class DiffHelper {

    public static boolean diffObject(Object obj1, Object obj2, Object location1,
            Object location2, String property, DiffMessageListener listener,
            boolean primary) {
        // Objects are compared through toString, but the objects themselves, not their strings, go
        // into the message.
        String str1 = (obj1 == null) ? null : obj1.toString();
        String str2 = (obj2 == null) ? null : obj2.toString();

        DiffType diffType = getDiffType(str1, str2, primary);
        if (diffType != null) {
            listener.diffFound(diffType, obj1, obj2, location1, location2, property);
            return true;
        }
        return false;
    }

    public static boolean diffString(String str1, String str2, Object location1,
            Object location2, String property, DiffMessageListener listener,
            boolean primary) {
        DiffType diffType = getDiffType(str1, str2, primary);
        if (diffType !=null) {
            listener.diffFound(diffType, str1, str2, location1, location2, property);
            return true;
        }
        return false;
    }


    public static boolean diffString(boolean value1, boolean value2, Object location1,
            Object location2, String property, DiffMessageListener listener,
            boolean primary) {
        // Both texts are always present, so this reports MODIFIED or nothing; the reported values
        // are the strings "true" and "false", whereas diffBoolean reports Boolean objects.
        DiffType diffType = getDiffType(toString(value1), toString(value2), primary);
        if (diffType !=null) {
            listener.diffFound(diffType, toString(value1), toString(value2), location1, location2, property);
            return true;
        }
        return false;
    }

    private static String toString(boolean value) {
        return value ? "true": "false";
    }

    /**
     * Finds the diff type. Empty strings are treated as null.
     * @param str1
     * @param str2
     * @param primary if true and only one of the values is missing, DiffType.NEW
     * is returned when str1 is missing and DiffType.DELETED when str2 is missing;
     * otherwise DiffType.MODIFIED is returned in that case.
     * @return Returns DiffType.NEW or DiffType.DELETED or DiffType.MODIFIED
     * or null if same
     */
    static DiffType getDiffType(String str1, String str2, boolean primary) {
        // Fix empty string/null issue
        str1 = fixEmptyString(str1);
        str2 = fixEmptyString(str2);

        // Examples: "" and null give null; with primary, "" against "x" gives NEW and "x" against
        // null gives DELETED; without primary, both give MODIFIED.
        if ((str1 == null) || (str2 == null)) {
            if (str1 == null && str2 == null) {
                return null;
            }
            if (primary) {
                return (str1 == null) ? DiffType.NEW : DiffType.DELETED;
            }
            return DiffType.MODIFIED;
        }

        //both not null
        boolean same = str1.equals(str2);
        // Comparison is exact and case sensitive, so "A" and "a" differ.
        if (!same) {
            return DiffType.MODIFIED;
        }
        return null;

    }

    /**
     * Only the empty string becomes null; whitespace such as " " is kept and compared as text.
     */
    static String fixEmptyString(String str) {
        if (str != null) {
            if (str.length() == 0) {
                str = null;
            }
        }
        return str;
    }


    public static boolean diffBoolean(boolean b1, boolean b2, Object location1,
            Object location2, String property, DiffMessageListener listener) {
        if(b1 != b2) {
            listener.diffFound(DiffType.MODIFIED, getBoolean(b1), getBoolean(b2), location1, location2, property);
            return true;
        }
        return false;
    }

    private static Boolean getBoolean(boolean b1) {
        Boolean bv1 = b1 ? Boolean.TRUE : Boolean.FALSE;
        return bv1;
    }

    public static boolean diffInt(int v1, int v2, String entityName, Object location1,
            Object location2, DiffMessageListener listener) {
        if(v1 != v2) {
            // entityName is passed in the property position, so it becomes the message's property.
            listener.diffFound(DiffType.MODIFIED, new Integer(v1), new Integer(v2), location1, location2, entityName);
            return true;
        }
        return false;

    }
}
