/*
 * A resolver that rejects every name, for use where no function names are known.
 */
package com.ixnodor.transform.swing.text.marker;

/**
 * Knows no function names: no word is marked as a function.
 */
public class NoOpFunctionNameResolver implements FunctionNameResolver {

	public boolean isValid(char[] str, int offset, int count) {
		return false;
	}
}
