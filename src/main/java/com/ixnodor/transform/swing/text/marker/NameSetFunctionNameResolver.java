/*
 * Answers whether a slice of a char array spells one of a given set of names, by building a string
 * from the slice and testing it for membership.
 */
package com.ixnodor.transform.swing.text.marker;

import java.util.Set;

/**
 * Knows the function names of a set.
 */
public class NameSetFunctionNameResolver implements FunctionNameResolver {

	private final Set names;

	public NameSetFunctionNameResolver(Set names) {
		// The set is kept by reference, so later changes made by the caller are seen.
		this.names = names;
	}

	public boolean isValid(char[] str, int offset, int count) {
		return names.contains(new String(str, offset, count));
	}
}
