/*
 * Wraps a char array with a movable offset and count, so one object can present different lines of
 * the same buffer without copying. Markers index the array directly, from getOffset to getOffset
 * plus getCount.
 */
package com.ixnodor.transform.swing.text.token;

/**
 * A {@link Line} whose window on the array can be moved.
 */
public class LineImpl implements Line {

	private char[] array;
	private int offset;
	private int count;

	public LineImpl(char[] array, int offset, int count) {
		this.array = array;
		this.offset = offset;
		this.count = count;
	}

	public char[] getArray() {
		return array;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String toString() {
		return new String(array, offset, count);
	}
}
