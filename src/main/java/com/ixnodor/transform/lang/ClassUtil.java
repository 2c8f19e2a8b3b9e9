/*
 * Derives short class names and package names from dotted class names by string slicing.
 */
package com.ixnodor.transform.lang;

/**
 * Names of classes.
 */
public class ClassUtil {

	/**
	 * The name without its package; for a nested class the part after the last '$'.
	 */
	public static String getSimpleName(Class cls) {
		String name = cls.getName();
		// The later of the last '.' and '$' wins: "a.b.Outer$Inner" gives "Inner", and a name with
		// neither is kept whole.
		return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
	}

	/**
	 * "a.b.C" gives "a.b"; a name with no package gives "".
	 */
	public static String getPackageName(String className) {
		int index = className.lastIndexOf('.');
		return index == -1 ? "" : className.substring(0, index);
	}
}
