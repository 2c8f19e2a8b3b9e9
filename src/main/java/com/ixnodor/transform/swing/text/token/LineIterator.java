/*
 * Supplies the text of a line given its index.
 */
package com.ixnodor.transform.swing.text.token;

public interface LineIterator {

	String getLineText(int i);

}
