package com.ixnodor.transform.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One buffer serves both reading and writing through a single shared position. length is the end
 * of the written data, so writing after a seek or reset overwrites in place and only extends
 * length when it passes the old end.
 */
public class RandomAccessByteArrayStream extends AbstractRandomAccessStream {
    /**
     * The buffer where data is stored.
     */
    protected byte buf[];

    /**
     * Write position assumed to be same as read position
     */
    protected int position;

    /**
     * The current length or count of valid bytes in the buffer.
     */
    protected int length;

    /**
     * Indicates whether this stream has been closed or not.
     */
    private boolean isClosed = false;

    /**
     * Has no body, so calls after close() behave as before.
     */
    private void ensureOpen() {
    }

    /**
     * Creates a new byte array output stream. The buffer capacity is
     * initially 32 bytes, though its size increases if necessary.
     */
    public RandomAccessByteArrayStream() {
        this(32);
    }

    /**
     * Creates a new RandomAccessByteArrayStream with a buffer capacity of
     * the specified size, in bytes.
     *
     * @param   size   the initial size.
     * @exception IllegalArgumentException if size is negative.
     */
    public RandomAccessByteArrayStream(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: " + size);
        }
        buf = new byte[size];
    }

    /**
     * Wraps the caller's array without copying it. Writes within its length change that array
     * until a growth step replaces buf. A null array throws NullPointerException here.
     */
    public RandomAccessByteArrayStream(byte[] buf) {
        this.buf = buf;
        this.position = 0;
        this.length = buf.length;
    }
    /**
     * Writes the specified byte to this byte array output stream.
     *
     * @param   b   the byte to be written.
     */
    public synchronized void write(int b) {
        ensureOpen();
        int newcount = position + 1;
        // length never shrinks on a write. With length 10 and position 3, newcount is 4 and length
        // stays 10.
        int newLength = Math.max( length, newcount );
        if (newcount > buf.length) {
        // Capacity doubles, or grows to newLength if that is larger. Only length bytes are copied
        // because the rest is unused. With an initial size of 0, doubling gives 0, so max() yields
        // 1.
        byte[] newbuf = new byte[Math.max(buf.length << 1, newLength)];
            System.arraycopy(buf, 0, newbuf, 0, length);
            buf = newbuf;
        }
        buf[position] = (byte)b;
        position = newcount;
        length = newLength;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this byte array output stream.
     *
     * @param   b     the data.
     * @param   off   the start offset in the data.
     * @param   len   the number of bytes to write.
     */
    public synchronized void write(byte b[], int off, int len) {
        ensureOpen();
        // The (off + len) < 0 test catches int overflow of off + len.
        if ((off < 0) || (off > b.length) || (len < 0) ||
            ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        int newcount = position + len;
        int newLength = Math.max(length, newcount);
        if (newcount > buf.length) {
            // With capacity 32 and length 30, writing 100 bytes at position 30 gives newcount 130
            // and a new capacity of max(64, 130) = 130.
            byte newbuf[] = new byte[Math.max(buf.length << 1, newLength)];
            System.arraycopy(buf, 0, newbuf, 0, length);
            buf = newbuf;
        }
        System.arraycopy(b, off, buf, position, len);
        position = newcount;
        length = newLength;
    }

    /**
     * Set the read pointer to the pos.
     * @param pos absolute start position
     */
    public void seek(long pos) throws IOException {
        // Only positions up to and including length are accepted. Any larger value leaves the
        // position unchanged and throws nothing.
        if (pos <= length) {
            this.position = (int) pos;
        }
    }

    public long getPosition() throws IOException {
        return position;
    }

    public long length() throws IOException {
        return length;
    }
    /**
     * Writes the complete contents of this byte array output stream to
     * the specified output stream argument, as if by calling the output
     * stream's write method using <code>out.write(buf, 0, length)</code>.
     *
     * @param      out   the output stream to which to write the data.
     * @exception  IOException  if an I/O error occurs.
     */
    public synchronized void writeTo(OutputStream out) throws IOException {
        // Writes all valid bytes from 0, regardless of the current position.
        out.write(buf, 0, length);
    }

    /**
     * Resets the <code>position</code> field of this byte array output
     * stream to zero. The length is kept, so the accumulated content
     * can be read again or overwritten.
     */
    public synchronized void reset() {
        ensureOpen();
        position = 0;
    }

    /**
     * Creates a newly allocated byte array. Its size is the current
     * size of this output stream and the valid contents of the buffer
     * have been copied into it.
     *
     * @return  the current contents of this output stream, as a byte array.
     */
    public synchronized byte toByteArray()[] {
        byte newbuf[] = new byte[length];
        System.arraycopy(buf, 0, newbuf, 0, length);
        return newbuf;
    }

    /**
     * Returns the current size of the buffer.
     *
     * @return  the value of the <code>length</code> field.
     */
    public int size() {
        return length;
    }

    /**
     * Converts the buffer's contents
     * into a string, translating bytes into characters according to the
     * platform's default character encoding.
     *
     * @return String translated from the buffer's contents.
     */
    public String toString() {
        return new String(buf, 0, length);
    }

    /**
     * Converts the buffer's contents
     * into a string, translating bytes into characters according to the
     * specified character encoding.
     *
     * @param   enc  the name of a supported character encoding.
     * @return String translated from the buffer's contents.
     * @exception UnsupportedEncodingException
     *         If the named encoding is not supported.
     */
    public String toString(String enc) throws UnsupportedEncodingException {
        return new String(buf, 0, length, enc);
    }

    /**
     * Converts the buffer's contents into a string, using the given value
     * as the high byte of each character.
     *
     * @param  hibyte  the high byte of each resulting character.
     * @return String built from the buffer's contents.
     */
    public String toString(int hibyte) {
        return new String(buf, hibyte, 0, length);
    }

    /**
     * Closing a <tt>RandomAccessByteArrayStream</tt> has no effect. The methods in
     * this class can be called after the stream has been closed without
     * generating an <tt>IOException</tt>.
     */
    public synchronized void close() throws IOException {
        isClosed = true;
    }
    public synchronized int read() {
        // Masking with 0xff returns 0..255, so a stored byte of -1 is not mistaken for end of
        // data.
        return (position < length) ? (buf[position++] & 0xff) : -1;
    }
    public synchronized int read(byte b[], int off, int len) {
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len < 0) ||
            ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        // This is checked before clamping, so even a zero-length read at the end returns -1 rather
        // than 0.
        if (position >= length) {
            return -1;
        }
        // A read near the end is shortened to the remaining bytes. With length 10, position 7 and
        // len 5, 3 bytes are copied.
        if (position + len > length) {
            len = length - position;
        }
        if (len <= 0) {
            return 0;
        }
        System.arraycopy(buf, position, b, off, len);
        position += len;
        return len;
    }
    /**
     * Returns the number of bytes actually skipped, stopping at the end of the data.
     */
    public long skip(long n) throws IOException {
        long start = position;
        long newPos = Math.min(start + n, length);
        seek(newPos);
        return position - start;
    }
}
