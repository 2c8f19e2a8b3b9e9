/*
 * Collects bytes at count and returns them from position, two separate indexes into one array.
 * Reading never removes data, and toByteArray always returns everything written.
 */
package com.ixnodor.transform.lang;

import java.io.EOFException;

/**
 * A growable byte array that is written at its end and read from its start.
 */
public class ByteBuffer {

	private byte[] buf;
	private int count;
	private int position;

	/**
	 * An empty buffer for writing; buffer, when not null and large enough, is used as its storage.
	 */
	public ByteBuffer(int capacity, byte[] buffer) {
		// A supplied array is used directly, not copied, so its old contents are overwritten.
		buf = buffer != null && buffer.length >= capacity ? buffer : new byte[capacity];
	}

	/**
	 * A buffer to read data from.
	 */
	public ByteBuffer(byte[] data) {
		buf = data;
		count = data.length;
	}

	/**
	 * Appends the low eight bits of b.
	 */
	public void write(int b) {
		if (count == buf.length) {
			// Growth is twice plus one, so a zero-length array still grows: 0 becomes 1, 4 becomes
			// 9.
			byte[] newBuf = new byte[buf.length * 2 + 1];
			System.arraycopy(buf, 0, newBuf, 0, count);
			buf = newBuf;
		}
		buf[count++] = (byte) b;
	}

	public boolean hasMore() {
		return position < count;
	}

	/**
	 * The next byte, as an unsigned value (0 to 255).
	 */
	public int read() throws EOFException {
		// The mask turns a byte of -1 into 255.
		return readByte() & 0xFF;
	}

	public byte readByte() throws EOFException {
		if (position >= count)
			throw new EOFException();
		return buf[position++];
	}

	public byte[] toByteArray() {
		// The copy ignores position and holds all count bytes.
		byte[] result = new byte[count];
		System.arraycopy(buf, 0, result, 0, count);
		return result;
	}
}
