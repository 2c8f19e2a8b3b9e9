package com.ixnodor.transform.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * {@code ArrayUtils} is a collection of methods to help with arrays.
 */
public final class ArrayUtils {

    /**
     * Create a new array with the object followed by the values of an array.
     * @param o the object to place first
     * @param array the array whose values follow the object
     * @return the array with object added
     */
    public static Object addObjectAndArray(final Object o, final Object[] array) {
        Class arrayClass = array.getClass();
        Class baseComponent = arrayClass.getComponentType();
        int length = Array.getLength(array);
        // The new array keeps the input's runtime component type, so an object of another type at
        // index 0 throws ArrayStoreException. A 3-element input gives a 4-element result.
        final Object[] newArray = (Object[]) Array.newInstance(baseComponent, length + 1);
        newArray[0] = o;
        System.arraycopy(array, 0, newArray, 1, length);
        return newArray;
    }

    /**
     * Add an object to the end of an existing array. The array can be null and object cannot.
     * @param array the array to which the object is to be added. Can be null.
     * @param o the object to append
     * @return a new array with the object appended. {@link ArrayStoreException} if the object
     * and the array have different class types.
     */
    public static Object addArrayAndObject(final Object[] array, final Object o) {
        Class baseComponent;
        int length = 0;
        if (array != null) {
            Class arrayClass = array.getClass();
            baseComponent = arrayClass.getComponentType();
            length = Array.getLength(array);
        } else {
            // With no array, the object's own class becomes the component type, so the object must
            // not be null here. A String gives a String[] of length 1.
            baseComponent = o.getClass();
        }
        final Object[] newArray = (Object[]) Array.newInstance(baseComponent, length + 1);
        // Index "length" is the last slot: for a 3-element input the object lands at index 3,
        // after the copied elements.
        newArray[length] = o;
        if (array != null) {
            System.arraycopy(array, 0, newArray, 0, length);
        }
        return newArray;
    }

    /**
     * Return a new array with the contents of {@code array1}
     * appended with the contents of {@code array2}. If one array is null or empty, it
     * returns the other array.
     * @param array1 Array to be concatenated.
     * @param array2 Array to be concatenated.
     * @return A new array containing the values in the arrays. null if both
     * arrays are null.
     */
    public static Object add(Object array1, Object array2) {
        if (array1 == null) {
            return array2;
        } else if (array2 == null) {
            return array1;
        }
        Class arrayClass1 = array1.getClass();
        Class baseComponent = arrayClass1.getComponentType();
        int length1 = Array.getLength(array1);
        int length2 = Array.getLength(array2);
        // An empty argument returns the other argument itself, not a copy, so the caller may get
        // back an array it already holds.
        if (length1 == 0) {
            return array2;
        } else if (length2 == 0) {
            return array1;
        }
        // The result takes array1's component type only, so copying array2 into it fails if
        // array2's elements do not fit that type.
        final Object newArray = Array.newInstance(baseComponent, length1 + length2);
        System.arraycopy(array1, 0, newArray, 0, length1);
        System.arraycopy(array2, 0, newArray, length1, length2);
        return newArray;
    }

    /**
     * Remove {@code count} elements from the array, starting from index 0.
     * @return a new array with the first {@code count} elements removed.
     */
    public static Object removeFirst(Object[] array, int count) {
        Class arrayClass = array.getClass();
        Class baseComponent = arrayClass.getComponentType();
        int length = Array.getLength(array);
        // count must be between 0 and the length. For 5 elements and count 2, elements 2 to 4 are
        // copied into a 3-element array.
        int newLength = length - count;
        final Object newArray = Array.newInstance(baseComponent, newLength);
        System.arraycopy(array, count, newArray, 0, newLength);
        return newArray;
    }

    /**
     * Remove the last element of the array.
     * @return a new array with the last element removed.
     */
    public static Object removeLast(Object[] array) {
        int length = Array.getLength(array);
        // The array must not be empty, because that would pass index -1 to remove.
        return remove(array, length - 1);
    }

    /**
     * Remove the element at the specified {@code index} from the {@code array}.
     * @return a new array with the element at {@code index} removed.
     */
    public static Object remove(Object[] array, int index) {
        Class arrayClass = array.getClass();
        Class baseComponent = arrayClass.getComponentType();
        int length = Array.getLength(array);
        int newLength = length - 1;
        final Object newArray = Array.newInstance(baseComponent, newLength);
        // Two copies skip the removed slot. For length 5 and index 2, elements 0 and 1 stay put,
        // then elements 3 and 4 move down to 2 and 3 (length - index - 1 = 2).
        System.arraycopy(array, 0, newArray, 0, index);
        System.arraycopy(array, index + 1, newArray, index, length - index - 1);
        return newArray;
    }

    /**
     * Find and remove the first element equal to {@code objectToRemove} from the {@code array}.
     * @return a new array without the element, or {@code array} itself if it was not found.
     */
    public static Object remove(Object[] array, Object objectToRemove) {
        Object[] array2 = array;
        for (int i = 0; i < array2.length; i++) {
            Object object = array2[i];
            // Null elements are skipped, so a null objectToRemove never matches. Only the first
            // equal element is removed.
            if (object != null && object.equals(objectToRemove)) {
                return remove(array, i);
            }
        }
        return array;
    }

    /**
     * Get the set of all the objects in the array.
     * @return a set of all objects in the array.
     */
    public static Set asSet(Object[] array) {
        // Duplicate elements collapse into one, and the array's order is not kept.
        return new HashSet(Arrays.asList(array));
    }

    /**
     * Both arrays must be non-null. A new array is always returned, even when one input is empty.
     */
    public static byte[] add(byte[] array1, byte[] array2) {
        byte[] add = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, add, 0, array1.length);
        System.arraycopy(array2, 0, add, array1.length, array2.length);
        return add;
    }

    public static boolean contains(Object[] arr, Object obj) {
        // end is inclusive, hence length - 1. An empty array would make start 0 equal to the
        // length, which the range check rejects, so it returns false here.
        if (arr.length == 0 && obj != null) {
            return false;
        }
        return contains(arr, obj, 0, arr.length - 1);
    }

    public static boolean contains(Object[] arr, Object obj, int start) {
        return contains(arr, obj, start, arr.length - 1);
    }

    public static boolean contains(Object[] arr, Object obj, int start, int end) {
        if (arr == null) {
            throw new IllegalArgumentException("Array should not be null");
        }
        if (obj == null) {
            throw new IllegalArgumentException("Search object should not be null");
        }
        if (start >= arr.length) {
            throw new IllegalArgumentException(
                "Array start index exceeds the array size " + arr.length + ">=" + start);
        }
        if (end >= arr.length) {
            throw new IllegalArgumentException(
                "Array end index exceeds the array size " + arr.length + ">=" + end);
        }
        // The loop runs up to and including end.
        for (int i = start; i <= end; i++) {
            if (obj.equals(arr[i])) {
                return true;
            }
        }
        return false;
    }
}
