/*
 * Mixes text and raw bytes in one buffer that holds either chars or bytes, selected by byteMode.
 * updateMode and toByteMode decide the switch from encoding, mixedFormat and alwaysUseByteLength.
 * Writing bytes switches to bytes for good until the buffer is emptied. Text held as chars is
 * encoded once at the switch, so everything already appended keeps its place in the bytes.
 */
package com.ixnodor.transform.lang;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A buffer that collects text and bytes together. Text is held as characters until the first
 * bytes are written; from then on, or from the start when the format is mixed or lengths are
 * always counted in bytes, the content is held as bytes in the buffer's encoding. Once raw bytes
 * were written the buffer holds binary data and reads back as a byte array, otherwise as a
 * string. Lengths and positions (length, setLength, chop) count characters while text is held as
 * characters and bytes otherwise.
 */
public class CharBinaryBuffer {

	/**
	 * In use only while byteMode is false; bytes and byteCount are used only while it is true.
	 */
	private FastStringBuffer chars;
	private byte[] bytes;
	private int byteCount;
	/** The content is held in bytes rather than chars. */
	private boolean byteMode;
	/** Raw bytes were written. */
	private boolean binaryData;
	private String encoding;
	private boolean mixedFormat;
	private boolean alwaysUseByteLength;

	public CharBinaryBuffer() {
		this(32);
	}

	public CharBinaryBuffer(int capacity) {
		chars = new FastStringBuffer(capacity);
		// Both stores get the full capacity, because the mode can change later.
		bytes = new byte[capacity];
	}

	public void setEncoding(String encoding) {
		// The current mixedFormat setting is kept.
		setEncoding(encoding, mixedFormat);
	}

	/**
	 * Text appended from now on is encoded with the given encoding (null: the platform default).
	 * A mixed format holds its content in bytes from the start, so that positions taken before
	 * binary fields are written stay valid.
	 */
	public void setEncoding(String encoding, boolean mixedFormat) {
		// Charset.isSupported throws IllegalArgumentException for a malformed name as well. Bytes
		// already held are not re-encoded.
		if (encoding != null && !Charset.isSupported(encoding))
			throw new IllegalArgumentException("Unsupported encoding " + encoding);
		this.encoding = encoding;
		this.mixedFormat = mixedFormat;
		updateMode();
	}

	public void setAlwaysUseByteLength(boolean alwaysUseByteLength) {
		this.alwaysUseByteLength = alwaysUseByteLength;
		updateMode();
	}

	/**
	 * An empty buffer takes the mode its settings ask for; one with content switches to bytes
	 * when they ask for bytes.
	 */
	private void updateMode() {
		// Only an empty text buffer returns to chars. A buffer with content stays in byte mode
		// even after both settings are turned off.
		if (isEmpty() && !binaryData)
			byteMode = false;
		if (mixedFormat || alwaysUseByteLength)
			toByteMode();
	}

	private void toByteMode() {
		if (byteMode)
			return;
		byteMode = true;
		// Stale bytes are dropped before the held text is encoded into the byte store.
		byteCount = 0;
		if (chars.length() > 0) {
			appendBytes(encode(chars.toString()));
			chars.setLength(0);
		}
	}

	private void ensureCapacity(int capacity) {
		if (capacity > bytes.length) {
			// The +2 lets a zero-length store grow: with 32 bytes, a need for 40 gives 66.
			byte[] newBytes = new byte[Math.max(capacity, bytes.length * 2 + 2)];
			System.arraycopy(bytes, 0, newBytes, 0, byteCount);
			bytes = newBytes;
		}
	}

	private void appendBytes(byte[] b, int start, int len) {
		ensureCapacity(byteCount + len);
		System.arraycopy(b, start, bytes, byteCount, len);
		byteCount += len;
	}

	private void appendBytes(byte[] b) {
		appendBytes(b, 0, b.length);
	}

	private byte[] encode(String str) {
		try {
			return stringToBytes(str, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public CharBinaryBuffer append(String str) {
		// A null string is written as "null", the same way StringBuilder does it.
		if (str == null)
			str = "null";
		if (byteMode)
			appendBytes(encode(str));
		else
			chars.append(str);
		return this;
	}

	public CharBinaryBuffer append(CharSequence str) {
		return append(String.valueOf(str));
	}

	public CharBinaryBuffer append(StringBuffer str) {
		return append(String.valueOf(str));
	}

	public CharBinaryBuffer append(FastStringBuffer str) {
		return append(String.valueOf(str));
	}

	public CharBinaryBuffer append(char[] str) {
		return append(new String(str));
	}

	public CharBinaryBuffer append(char c) {
		if (byteMode)
			appendBytes(encode(String.valueOf(c)));
		else
			chars.append(c);
		return this;
	}

	/**
	 * Appends another buffer's content: its bytes when it holds binary data, else its text.
	 */
	public CharBinaryBuffer append(CharBinaryBuffer buffer) {
		if (buffer.isBinaryData())
			return append(buffer.toByteArray());
		// A text buffer in byte mode is decoded with its own encoding here, then encoded with this
		// buffer's encoding.
		return append(buffer.getAsString());
	}

	public CharBinaryBuffer append(byte[] b) {
		return append(b, 0, b.length);
	}

	public CharBinaryBuffer append(byte[] b, int start, int length) {
		// Switching first encodes any held text ahead of the new bytes, so their order is kept.
		toByteMode();
		binaryData = true;
		appendBytes(b, start, length);
		return this;
	}

	public void write(byte[] b) {
		append(b);
	}

	/**
	 * Writes the low eight bits of b as one byte.
	 */
	public void write(int b) {
		toByteMode();
		binaryData = true;
		ensureCapacity(byteCount + 1);
		bytes[byteCount++] = (byte) b;
	}

	/**
	 * A String is appended as text, a byte array as bytes; null and other types are ignored.
	 */
	public void appendStringOrBytes(Object object) {
		if (object instanceof String)
			append((String) object);
		else if (object instanceof byte[])
			append((byte[]) object);
	}

	public int length() {
		// The unit depends on the mode: "héllo" is 5 as chars but 6 as UTF-8 bytes.
		return byteMode ? byteCount : chars.length();
	}

	public boolean isEmpty() {
		return length() == 0;
	}

	public boolean isBinaryData() {
		return binaryData;
	}

	/**
	 * Cuts the content to newLength, or pads it with zeros. An emptied buffer goes back to text.
	 */
	public void setLength(int newLength) {
		if (byteMode) {
			// Growing pads with zero bytes, the same as the char store pads with '\0'.
			ensureCapacity(newLength);
			for (int i = byteCount; i < newLength; i++)
				bytes[i] = 0;
			byteCount = newLength;
		}
		else
			chars.setLength(newLength);
		// Emptying clears binaryData so that updateMode may return to chars, unless the settings
		// require bytes.
		if (newLength == 0) {
			binaryData = false;
			updateMode();
		}
	}

	/**
	 * Drops everything from position on.
	 */
	public void chop(int position) {
		// A position at or past the end changes nothing.
		if (position < length())
			setLength(position);
	}

	public void clear() {
		setLength(0);
	}

	public String getAsString() {
		if (!byteMode)
			return chars.toString();
		try {
			// All bytes are decoded with the current encoding, including any raw bytes written.
			return bytesToString(bytes, 0, byteCount, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public byte[] toByteArray() {
		if (!byteMode)
			return encode(chars.toString());
		byte[] result = new byte[byteCount];
		System.arraycopy(bytes, 0, result, 0, byteCount);
		return result;
	}

	/**
	 * The content as a byte array when binary data was written, else as a String.
	 */
	public Object getAsObject() {
		return binaryData ? (Object) toByteArray() : getAsString();
	}

	public Object getStringOrBytes() {
		return getAsObject();
	}

	public static byte[] stringToBytes(String str, String encoding) throws UnsupportedEncodingException {
		// A null encoding uses the platform default charset.
		return encoding == null ? str.getBytes() : str.getBytes(encoding);
	}

	public static String bytesToString(byte[] b, String encoding) throws UnsupportedEncodingException {
		return bytesToString(b, 0, b.length, encoding);
	}

	public static String bytesToString(byte[] b, int start, int length, String encoding) throws UnsupportedEncodingException {
		return encoding == null ? new String(b, start, length) : new String(b, start, length, encoding);
	}

	public static void verifyEncoding(String encoding) throws UnsupportedEncodingException {
		try {
			if (Charset.isSupported(encoding))
				return;
		} catch (IllegalArgumentException e) {
			// an illegal name is unsupported as well
		}
		// A null name ends here too, since Charset.isSupported throws IllegalArgumentException for
		// null.
		throw new UnsupportedEncodingException(encoding);
	}
}
