/*
 * An input source backed by an in-memory Binary. The stream constructors first read the whole
 * stream into a byte array, so every later read, length query and sub-message works on bytes
 * already in memory. subMessage slices the binary into a new byte-array source, and dispose drops
 * the reference after the base dispose.
 */
package com.ixnodor.transform.runtime;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractInputSource extends AbstractRawMessage {
    Binary binary;

    protected AbstractInputSource(Binary binary) {
        this.binary = binary;
    }

    protected AbstractInputSource(byte[] bytes) {
        binary = new Binary(bytes);
    }

    protected AbstractInputSource(byte[] bytes, String inputSourceName) {
        this(bytes);
        messageName = inputSourceName;
    }

    protected AbstractInputSource(InputStream is)
            throws IOException {
        this(readStream(is));
    }

    protected AbstractInputSource(InputStream is, String inputSourceName)
            throws IOException {
        this(readStream(is));
        messageName = inputSourceName;
    }

    public InputStream getAsStream() throws TransformException {
        return binary.getAsStream();
    }

    public int getByte(long at) throws TransformException {
        try {
            return binary.getByte(at);
        } catch (ArrayIndexOutOfBoundsException e) {
            IOException eofException = StandardRuntimeResource.createEOFExceptionFormatted(
                    "SRT676",
                    new Object[]{String.valueOf(at),
                    String.valueOf(getLength())});
            throw new TransformException(eofException.getMessage(), eofException);
        }
    }

    public int getLength() {
        return binary.getLength();
    }

    public Object getAsObject() {
        return binary;
    }

    public RawMessage subMessage(long start_index, int num_chars)
            throws TransformException {
        // A count of -1 means the rest of the message: with length 100 and start 30 it becomes 70,
        // so sub receives 30 and 100.
        if (num_chars == -1) {
            num_chars = (int) (binary.getLength() - start_index);
        }

        Binary subBytes = binary.sub((int) start_index, ((int) start_index) + num_chars);
        return new ByteArrayInputSource(subBytes);
    }

    public static byte[] readStream(InputStream is) throws IOException {
        // The buffer doubles whenever it fills, and the final copy trims it to the exact count.
        // For example, a 5000-byte stream grows the buffer from 2048 to 4096 to 8192 and returns
        // 5000 bytes.
        int total = 0;
        int alloc = 2048;
        byte[] bytes = new byte[alloc];
        for (;;) {
            int read = is.read(bytes, total, alloc - total);
            if (read == -1) {
                break;
            }
            total += read;
            if (alloc - total == 0) {
                // Reallocate a larger space.
                alloc *= 2;
                byte[] newBytes = new byte[alloc];
                System.arraycopy(bytes, 0, newBytes, 0, total);
                bytes = newBytes;
            }
        }

        byte[] bytesRead = new byte[total];
        System.arraycopy(bytes, 0, bytesRead, 0, total);
        return bytesRead;
    }

    public static byte[] readStream(InputStream is, int length)
            throws IOException {
        // Reading stops at length or at end of stream. If the stream ends early, the array keeps
        // its full length and the unread tail stays zero.
        byte[] bytes = new byte[length];
        for (int total = 0; total < length;) {
            int read = is.read(bytes, total, length - total);
            if (read == -1) {
                break;
            }
            total += read;
        }

        return bytes;
    }

    public void dispose() throws TransformException {
        super.dispose();
        // Clearing the reference after the base dispose lets the bytes be garbage collected while
        // this source is still referenced.
        binary = null;
    }
}
