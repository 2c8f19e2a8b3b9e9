/*
 * Adapts a String to IDiffList so that DiffEngine can compare text character by character; get
 * boxes each char.
 */
package com.ixnodor.transform.util.diff;

/**
 * The characters of a string as a diff list; each item is a Character.
 */
public class CharData implements IDiffList {

	private final String data;

	public CharData(String data) {
		this.data = data;
	}

	public int size() {
		return data.length();
	}

	public Object get(int index) {
		return Character.valueOf(data.charAt(index));
	}
}
