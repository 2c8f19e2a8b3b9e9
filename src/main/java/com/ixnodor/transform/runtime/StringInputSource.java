/*
 * Raw message backed by an in-memory String. getAsObject returns the string itself. Byte access
 * uses the superclass's conversion, computed once and kept in bytes. dispose empties both the
 * value and the byte cache.
 */
package com.ixnodor.transform.runtime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringInputSource extends AbstractRawMessage {

	private String inputSourceName;
	private String value;

	byte[] bytes;

	public StringInputSource(String value) {
		this(value, null);
	}

	public StringInputSource(String value, String sourceName) {
		setName(sourceName);
		this.value = value;
	}

	@Override
	public int getByte(long at) throws TransformException  {
		byte[] asBytes = getAsBytes();
		if (at < asBytes.length) {
			// The byte is masked to an unsigned 0–255 value; an index at or past the end gives -1.
			return asBytes[(int) at] & 0x0ff;
		}
		return -1;
	}

	@Override
	public final byte[] getAsBytes() throws TransformException {
		// TODO should we use this.value.getBytes() ?
		if (bytes == null) {
			// Cached after the first call; dispose resets it to null.
			bytes = super.getAsBytes();
		}
		return bytes;
	}

	@Override
	public InputStream getAsStream() throws TransformException {
		// Each call returns a new stream over the same cached array.
		return new ByteArrayInputStream(getAsBytes());
	}

	@Override
	public Object getAsObject() throws TransformException {
		return value;
	}

	@Override
	public String getName() {
		return this.inputSourceName;
	}

	@Override
    public void setName(String inputSourceName){
		this.inputSourceName = inputSourceName;
	}

	@Override
	public int getLength() {
		// Counts characters of the string, not the bytes that getAsBytes returns.
		return value.length();
	}

	@Override
	public boolean isBinary() {
		return false;
	}

	@Override
	public void dispose() throws TransformException {
		super.dispose();
		this.value = "";
		this.bytes = null;
	}
}
