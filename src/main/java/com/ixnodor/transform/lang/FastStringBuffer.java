/*
 * Provides a growable char array with count marking the used part. Every append, setLength and
 * replace first calls ensureCapacity, which replaces the array when it is too small, and reads
 * check indexes against count, not capacity.
 */
package com.ixnodor.transform.lang;

import java.io.Serializable;

/**
 * An unsynchronized character buffer, used where a StringBuffer's locking is not needed. Appends
 * return this buffer so calls can be chained.
 */
public final class FastStringBuffer implements CharSequence, Serializable {

	private char[] value;
	private int count;

	public FastStringBuffer() {
		this(16);
	}

	public FastStringBuffer(int capacity) {
		value = new char[capacity];
	}

	public FastStringBuffer(String str) {
		// Sixteen chars of room are left beyond the initial text.
		this(str.length() + 16);
		append(str);
	}

	private void ensureCapacity(int minimumCapacity) {
		if (minimumCapacity > value.length) {
			// Doubling plus two lets a zero-capacity buffer grow: 16 becomes 34, or the needed
			// size when that is larger.
			int newCapacity = (value.length + 1) * 2;
			if (newCapacity < minimumCapacity)
				newCapacity = minimumCapacity;
			char[] newValue = new char[newCapacity];
			System.arraycopy(value, 0, newValue, 0, count);
			value = newValue;
		}
	}

	public int length() {
		return count;
	}

	public char charAt(int index) {
		if (index < 0 || index >= count)
			throw new StringIndexOutOfBoundsException(index);
		return value[index];
	}

	public CharSequence subSequence(int start, int end) {
		if (start < 0 || end > count || start > end)
			throw new StringIndexOutOfBoundsException(start);
		// A new String is returned, so later changes to the buffer do not affect it.
		return new String(value, start, end - start);
	}

	public void setCharAt(int index, char ch) {
		if (index < 0 || index >= count)
			throw new StringIndexOutOfBoundsException(index);
		value[index] = ch;
	}

	/**
	 * Cuts the buffer to newLength, or pads it with '\0' characters up to newLength.
	 */
	public void setLength(int newLength) {
		if (newLength < 0)
			throw new StringIndexOutOfBoundsException(newLength);
		// Shrinking keeps the array, and only trimToSize releases the unused room.
		ensureCapacity(newLength);
		for (int i = count; i < newLength; i++)
			value[i] = '\0';
		count = newLength;
	}

	public void trimToSize() {
		if (count < value.length) {
			char[] newValue = new char[count];
			System.arraycopy(value, 0, newValue, 0, count);
			value = newValue;
		}
	}

	public FastStringBuffer append(String str) {
		if (str == null)
			str = "null";
		int len = str.length();
		ensureCapacity(count + len);
		str.getChars(0, len, value, count);
		count += len;
		return this;
	}

	/**
	 * Appends len characters of str starting at offset.
	 */
	public FastStringBuffer append(String str, int offset, int len) {
		ensureCapacity(count + len);
		str.getChars(offset, offset + len, value, count);
		count += len;
		return this;
	}

	public FastStringBuffer append(char[] str, int offset, int len) {
		ensureCapacity(count + len);
		System.arraycopy(str, offset, value, count, len);
		count += len;
		return this;
	}

	public FastStringBuffer append(FastStringBuffer buffer) {
		if (buffer == null)
			return append("null");
		// Appending a buffer to itself works, because the old array is passed in before
		// ensureCapacity replaces it.
		return append(buffer.value, 0, buffer.count);
	}

	public FastStringBuffer append(char c) {
		ensureCapacity(count + 1);
		value[count++] = c;
		return this;
	}

	public FastStringBuffer append(Object obj) {
		return append(String.valueOf(obj));
	}

	public FastStringBuffer append(long l) {
		return append(Long.toString(l));
	}

	/**
	 * Replaces the characters from start up to end (exclusive; an end past the length means the
	 * length) with str.
	 */
	public FastStringBuffer replace(int start, int end, String str) {
		if (end > count)
			end = count;
		if (start < 0 || start > end)
			throw new StringIndexOutOfBoundsException(start);
		int len = str.length();
		// Worked example: "abcdef".replace(1, 3, "XYZW") gives newCount 6 + 4 - 2 = 8.
		int newCount = count + len - (end - start);
		ensureCapacity(newCount);
		// The tail moves first (in the example, "def" from 3 to 5), then str is written at start,
		// giving "aXYZWdef". System.arraycopy handles the overlap.
		System.arraycopy(value, end, value, start + len, count - end);
		str.getChars(0, len, value, start);
		count = newCount;
		return this;
	}

	public String toString() {
		return new String(value, 0, count);
	}
}
