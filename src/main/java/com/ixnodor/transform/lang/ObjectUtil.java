/*
 * Static helpers for objects; so far only an equality test that tolerates nulls.
 */
package com.ixnodor.transform.lang;

public class ObjectUtil {

	/**
	 * Null-safe equality: two nulls are equal, a null never equals a value.
	 */
	public static boolean equals(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}
}
