/*
 * A Line over a copy of the string's characters, from index 0 to its full length.
 */
package com.ixnodor.transform.swing.text.token;

public class StringLine extends LineImpl {

	public StringLine(String text) {
		super(text.toCharArray(), 0, text.length());
	}

}
