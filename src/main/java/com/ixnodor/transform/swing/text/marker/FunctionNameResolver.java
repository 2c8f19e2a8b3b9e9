/*
 * Decides whether count characters of str from offset form an accepted function name;
 * FormulaTokenMarker asks it about words followed by '('.
 */
package com.ixnodor.transform.swing.text.marker;

public interface FunctionNameResolver {

    boolean isValid(char[] str, int offset, int count);

}
