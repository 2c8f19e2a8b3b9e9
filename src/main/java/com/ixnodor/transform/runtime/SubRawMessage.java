/*
 * Window onto another RawMessage: every read is offset by start and limited to length, and a
 * length of -1 means open-ended up to the delegate's end. The constructor clamps start and length
 * to the delegate's long length when that length can be read. getAsStream adapts the window to an
 * InputStream built on getByte and getBytes, and getAsObject slices the delegate's binary form.
 */
package com.ixnodor.transform.runtime;

import java.io.IOException;
import java.io.InputStream;

public class SubRawMessage extends AbstractRawMessage {

	RawMessage delegate;
	long start;
	int length;

	// TODO len -1 means not there.
	public SubRawMessage(RawMessage delegate, long start, int length) {
		this.delegate = delegate;

		// A failed length lookup is recorded as -1, which turns off the clamping below.
		long delegateLength = 0;
		try {
			delegateLength = delegate.getLongLength();
		} catch (TransformException e) {
			// TODO: find a better approach
			delegateLength = -1;
		}

		// Keep start and length within the bounds of the delegate
		this.start = delegateLength == -1 ? start : Math.min(delegateLength, start);
		// Example: a 100-byte delegate with start 120 and length 10 gives start 100 and length
		// min(max(0,-20),10)=0, while start 90 and length 20 gives length 10; a length of -1 stays
		// -1.
		this.length = delegateLength == -1 ? length : Math.min((int) Math.max(0, (delegateLength - start)), length);
	}

	@Override
	public int getLength() throws TransformException {
		if (length == -1)
			return (int) (delegate.getLength() - start);
		return length;
	}

	@Override
	public long getLongLength() throws TransformException {
		if (length == -1)
			return delegate.getLongLength() - start;
		return length;
	}

	@Override
	public boolean isBinary() {
		return delegate.isBinary();
	}

	@Override
    public int getByte(long at) throws TransformException {
      // at is relative to start; reads at or past a known length give -1.
      if (length >= 0 && at >= length) {
        return -1;
      }
      return delegate.getByte(start + at);
    }

    @Override
    public int getBytes(long start_index, byte[] toRet, int destLocation, int num_chars) throws TransformException {
      long bufLength = num_chars;
      if (length >= 0) {
        // Caps the request at what remains in the window; for example, length 10, start_index 7
        // and 8 requested give 3.
        bufLength = Math.min(num_chars, (length-start_index));
      }
      return delegate.getBytes(start + start_index, toRet, destLocation, (int)bufLength);
    }

    @Override
    public InputStream getAsStream() throws TransformException {
		return new InputStream()
		{
			// Offset within the window of the next byte; every successful read advances it.
			int position;

			// Closing does nothing, and the delegate stays usable.
			@Override
			public void close() throws IOException {
			}

            @Override
            public int read() throws IOException {
				try {
          // The <= lets one getByte call happen at position == length, and getByte answers it with
          // -1.
          if (length < 0 || position <= length ) {
              int nRead = getByte(position);
              if (nRead < 0) {
                      return -1;
              }
              position++;
              return nRead;
          }
          return -1;
				} catch (TransformException e) {
					// InputStream reads may only throw IOException, so the TransformException is
					// wrapped and kept as the cause.
					IOException ioException = new IOException(e.getMessage());
					ioException.initCause(e);
					throw ioException;
				}
            }

			@Override
			public int read(byte[] buf, int off, int len) throws IOException {
				try {
					int bytes = getBytes(position, buf, off, len);
					position+=bytes;
					// A read of zero bytes is reported as end of stream.
					return (bytes != 0) ? bytes : -1;
				} catch (TransformException e) {
					IOException ioException = new IOException(e.getMessage());
					ioException.initCause(e);
					throw ioException;
				}
			}


			@Override
			public int read(byte[] buf) throws IOException {
				return read(buf, 0, buf.length);
			}

		};
	}

	@Override
	public Object getAsObject() throws TransformException {
		// The slice of the delegate's binary runs from start to start plus the window length.
		return delegate.getAsBinary().sub((int) start, (int) (start + getLongLength()));
	}
}
