/*
 * A mutable run in a singly linked list. The fields are public and writable because TokenMarker
 * overwrites tokens in place when it marks the next line.
 */
package com.ixnodor.transform.swing.text.token;

/**
 * One run of a line with one syntax style: {@link #length} characters drawn with the style whose
 * index is {@link #id}. The runs of a line form a list through {@link #next}, closed by a token
 * whose id is {@link #END}.
 */
public class Token {

	/** Plain text. */
	public static final byte NULL = 0;

	/** Marks the end of the list of a line's tokens. */
	public static final byte END = 127;

	public int length;
	public byte id;
	public Token next;

	public Token(int length, byte id) {
		this.length = length;
		this.id = id;
	}

	/**
	 * Shows the id and the length of the run.
	 */
	public String toString() {
		return "[id=" + id + ",length=" + length + "]";
	}
}
