/*
 * Wraps a message, given as a stream or a byte array, in a buffered stream and offers forward
 * reads plus lookahead that leaves the position unchanged. Each peek and search marks the stream,
 * reads, then resets in a finally block, so callers may look ahead any number of times before
 * consuming bytes with read or readExact. In the public lookahead methods, an IOException is
 * wrapped as a TransformException with code SRT590 and the cause as detail. close releases the
 * underlying stream.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.RawInputMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class MessageScanner {
    /**
     * Shared by every method; mark and reset depend on this being a BufferedInputStream, which
     * supports marking.
     */
    BufferedInputStream inputStream;

    public MessageScanner(RawInputMessage message)
        throws TransformException {
        inputStream = new BufferedInputStream(message.getAsStream());
    }


    public MessageScanner(byte[] message)
        throws TransformException {
        inputStream = new BufferedInputStream(new ByteArrayInputStream(message));
    }

    public void close() throws IOException {
        inputStream.close();
    }

    /**
     * Returns at most nbytes bytes from a single read, shortened to the count actually read. For
     * example, nbytes 8 with 5 bytes left gives a 5-byte array, and at end of stream (count -1) an
     * empty one.
     */
    byte[] read(int nbytes) throws IOException {
        byte[] bytes = new byte[nbytes];

        int read = fill(bytes);

        if (read < nbytes) {
            bytes = trimTo(bytes, read);
        }


        return bytes;
    }

    /**
     * Reads one byte and resets, so the position is unchanged; the mark limit of 1 covers exactly
     * that byte.
     */
    public boolean hasMore() throws TransformException {
        try {
            try {
                inputStream.mark(1);
                if (inputStream.read() == -1) return false;
                return true;

            }
            finally {
                inputStream.reset();
            }
        }
        catch (IOException e) {
            TransformException te =
                TransformException.createFormatted("SRT590");

            te.setDetail(e);
            throw te;
        }
    }

    /**
     * Unlike read, the array always has length nbytes; slots past what the single read returned
     * keep the value 0.
     */
    byte[] readExact(int nbytes) throws IOException {
        byte[] bytes = new byte[nbytes];

        fill(bytes);


        return bytes;
    }


    byte[] peek(int nbytes) throws TransformException {
        // The read limit equals the number of bytes read below, so the reset in the finally block
        // stays valid.
        inputStream.mark(nbytes);
        try {
            try {
                byte[] bytes = new byte[nbytes];

                fill(bytes);

                return bytes;
            }
            finally {
                inputStream.reset();
            }
        }
        catch (IOException e) {
            TransformException te =
                TransformException.createFormatted("SRT590");

            te.setDetail(e);
            throw te;
        }
    }

    public byte[] peek(int start, int nbytes) throws TransformException {
        try {
            // Skipped bytes count toward the mark limit, so the limit covers both the skip and the
            // read; for example, start 4 with nbytes 2 marks 6.
            inputStream.mark(start + nbytes);

            try {
                skipFully(start);

                byte[] bytes = new byte[nbytes];
                fill(bytes);

                return bytes;
            }
            finally {
                inputStream.reset();
            }
        }
        catch (IOException e) {
            TransformException te =
                TransformException.createFormatted("SRT590");

            te.setDetail(e);
            throw te;
        }
    }

    /**
     * skip may return 0 without being at end of stream, so a single read tells progress from the
     * end. At end of stream the loop stops with fewer bytes skipped.
     */
    private void skipFully(int start) throws IOException {
        long remaining = start;
        while (remaining > 0) {
            long skipped = inputStream.skip(remaining);
            if (skipped <= 0) {
                if (inputStream.read() == -1) break;
                skipped = 1;
            }
            remaining -= skipped;
        }
    }


    private static byte[] trimTo(byte[] bytes, int read) {
        if (read < bytes.length) {
            // a negative count (end of stream) yields an empty array
            int length = Math.max(read, 0);
            byte[] toRet = new byte[length];
            System.arraycopy(bytes, 0, toRet, 0, length);
            return toRet;
        }
        return bytes;
    }

    private int fill(byte[] bytes) throws IOException {
        return inputStream.read(bytes);
    }

    /**
     * Upper bound on the bytes find0 scans in one pass.
     */
    private static final int MAX_PEEK_LIMIT = 10000;

    /**
     * Returns the offset of the first byte equal to b from the current position, or -1 when the
     * stream ends or no match occurs within MAX_PEEK_LIMIT bytes; the position is reset
     * afterwards. For input "ab,c", findNext(',') gives 2.
     */
    public int findNext(int b) throws TransformException {
        for (int i = 0; i < 100; i++) {
            try {
                inputStream.mark((i + 1) * MAX_PEEK_LIMIT);
                if (i > 0) inputStream.skip(i * MAX_PEEK_LIMIT);

                try {
                    int location = find0(b);

                    if (location == -2) return -1;
                    return location;
                }
                finally {
                    inputStream.reset();
                }

            }
            catch (IOException e) {
                TransformException te =
                    TransformException.createFormatted("SRT590");

                te.setDetail(e);
                throw te;
            }
        }

        return -1;
    }

    /**
     * Consumes bytes until b is found and returns its zero-based offset; -1 means end of stream
     * and -2 means the limit was reached without a match. The caller must reset the stream.
     */
    int find0(int b) throws IOException {
        for (int i = 0; i < MAX_PEEK_LIMIT; i++) {
            int readByte = inputStream.read();
            if (readByte == b) return i;
            if (readByte == -1) return -1;
        }

        return -2;
    }
}
