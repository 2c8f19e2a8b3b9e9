/*
 * Adapts a caller-supplied InputStream as an input source that can only be read in order.
 */
package com.ixnodor.transform.runtime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input source backed by a given input stream.
 * Random access is not supported.
 */
public class InputStreamInputSource extends StreamBaseInputSource {
	InputStream inputStream;

	public InputStreamInputSource(InputStream inputStream){
		this.inputStream = inputStream;
	}

	protected InputStream getAsStream0() throws IOException {
		// Returns the same stream object every time, so a second read continues where the previous
		// one stopped instead of starting over.
		return inputStream;
	}

	protected int getBytes0(long start_index, byte[] toRet, int destLocation, int num_chars)
	throws TransformException {
		// Every index is rejected, including zero.
		throw new TransformException("Random access not supported");
	}

	protected int getByte0(long at) throws TransformException {
		throw new TransformException("Random access not supported");
	}
}
