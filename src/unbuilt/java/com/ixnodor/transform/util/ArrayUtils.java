/*
 * Static helpers that build new arrays by adding or removing elements, using reflection to keep
 * the result's component type, plus bounded equality searches. Most methods return a fresh array,
 * but add(Object, Object) and remove(Object[], Object) can hand back one of their inputs
 * unchanged.
 */
package com.ixnodor.transform.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ArrayUtils {

    public static Object addObjectAndArray(Object obj, Object[] array) {
        Class arrayClass = array.getClass();
        Class baseComponent = arrayClass.getComponentType();
        int length = Array.getLength(array);

        // The result keeps the input's component type, so an obj of an incompatible type throws
        // ArrayStoreException on the store below.
        Object[] newArray = (Object[]) Array.newInstance(baseComponent, length + 1);

        newArray[0] = obj;
        System.arraycopy(array, 0, newArray, 1, length);
        return newArray;
    }

    public static Object addArrayAndObject(Object[] array, Object obj) {
        Class baseComponent;
        int length = 0;
        if (array != null) {
            Class arrayClass = array.getClass();
            baseComponent = arrayClass.getComponentType();
            length = Array.getLength(array);
        } else {
            // With no array, the element's own class becomes the component type, so obj must not
            // be null in that case.
            baseComponent = obj.getClass();
        }

        Object[] newArray = (Object[]) Array.newInstance(baseComponent, length + 1);

        newArray[length] = obj;
        if (array != null) {
            System.arraycopy(array, 0, newArray, 0, length);
        }
        return newArray;
    }

    public static Object add(Object a1, Object a2) {
        // A null or empty input returns the other argument itself, not a copy.
        if (a1 == null) {
            return a2;
        }

        if (a2 == null) {
            return a1;
        }

        // The component type comes from a1 only; copying a2 into the new array throws
        // ArrayStoreException if a2's elements do not fit.
        Class arrayClass = a1.getClass();
        Class baseComponent = arrayClass.getComponentType();
        int length1 = Array.getLength(a1);
        int length2 = Array.getLength(a2);

        if (length1 == 0) {
            return a2;
        }

        if (length2 == 0) {
            return a1;
        }

        Object newArray = Array.newInstance(baseComponent, length1 + length2);

        System.arraycopy(a1, 0, newArray, 0, length1);
        System.arraycopy(a2, 0, newArray, length1, length2);
        return newArray;

    }

    public static Object removeFirst(Object[] array, int count) {
        Class arrayClass = array.getClass();
        Class baseComponent = arrayClass.getComponentType();
        int length = Array.getLength(array);

        // count must lie between 0 and the length; e.g. length 5 and count 2 copy elements 2 to 4
        // into a new array of length 3.
        int newLength = length - count;
        Object newArray = Array.newInstance(baseComponent, newLength);
        System.arraycopy(array, count, newArray, 0, newLength);
        return newArray;
    }

    public static Object removeLast(Object[] array) {
        int length = Array.getLength(array);
        // An empty array gives index -1, which fails inside remove.
        return remove(array, length - 1);
    }

    public static Object remove(Object[] array, int at) {
        Class arrayClass = array.getClass();
        Class baseComponent = arrayClass.getComponentType();
        int length = Array.getLength(array);

        int newLength = length - 1;
        Object newArray = Array.newInstance(baseComponent, newLength);
        // E.g. length 5 and at 2: elements 0 and 1 are copied first, then elements 3 and 4 shift
        // down to positions 2 and 3.
        System.arraycopy(array, 0, newArray, 0, at);
        System.arraycopy(array, at + 1, newArray, at, length - at - 1);
        return newArray;
    }

    // Remove the value from the array.
    public static Object remove(Object[] array, Object value) {
        Object[] objects = array;
        for (int i = 0; i < objects.length; i++) {
            Object object = objects[i];
            if (object != null && object.equals(value)) {
                // Only the first equal element is removed. A null value never matches, because
                // null elements are skipped and equals(null) is false by contract.
                return remove(array, i);
            }
        }
        return array;
    }

    public static Set asSet(Object[] objects) {
        // Duplicates collapse, and element order is not kept.
        return new HashSet(Arrays.asList(objects));
    }

    public static byte[] add(byte[] a1, byte[] a2) {
        // Neither array may be null; the result is a new array even when one input is empty.
        byte[] output = new byte[a1.length + a2.length];
        System.arraycopy(a1, 0, output, 0, a1.length);
        System.arraycopy(a2, 0, output, a1.length, a2.length);
        return output;
    }

    /**
     * Looks for the valueToFind using equals method. If there is a null value in the array, then it will not throw any exception. A
     * NullPointerException can be thrown if the object "equals" null for some implementation.
     */
    public static boolean contains(Object arr[], Object valueToFind) {
        // For an empty array the end index would be -1 and start index 0 would fail the range
        // check, so an empty array returns false here.
        if (arr.length == 0 && valueToFind != null) {
            return false;
        }
        return contains(arr, valueToFind, 0, arr.length - 1);
    }

    /**
     * @param startIndex
     *            0 for whole array search.
     */

    public static boolean contains(Object arr[], Object valueToFind, int startIndex) {
        // Searches from startIndex through the last element; with an empty array, any non-negative
        // startIndex fails the start index check.
        return contains(arr, valueToFind, startIndex, arr.length - 1);

    }

    /**
     * @param startIndex
     *            0 for whole array search.
     */

    public static boolean contains(Object arr[], Object valueToFind, int startIndex, int endIndex) {
        if (arr == null) {
            throw new IllegalArgumentException("Array should not be null");
        }

        if (valueToFind == null) {
            throw new IllegalArgumentException("Search object should not be null");
        }

        if (startIndex >= arr.length) {
            throw new IllegalArgumentException("Array start index exceeds the array size " + arr.length + ">=" + startIndex);
        }

        if (endIndex >= arr.length) {
            throw new IllegalArgumentException("Array end index exceeds the array size " + arr.length + ">=" + endIndex);
        }

        // Both bounds are inclusive. A negative startIndex is not rejected above and fails on the
        // array access, while a startIndex greater than endIndex just returns false.
        for (int i = startIndex; i <= endIndex; i++) {
            if (valueToFind.equals(arr[i])) {
                return true;
            }
        }
        return false;
    }

}
