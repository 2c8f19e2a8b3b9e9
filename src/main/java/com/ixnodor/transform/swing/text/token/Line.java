/*
 * A character run: backing array, start offset within it, and length.
 */
package com.ixnodor.transform.swing.text.token;

public interface Line {

	char[] getArray();
	int getOffset();
	int getCount();
}
