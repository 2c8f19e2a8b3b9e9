/*
 * Collects bytes in buffer until a newline byte or an explicit flush, then decodes the whole batch
 * into a String for the writer. write and flush are synchronized on this stream, so buffer is
 * never reset while another thread is appending to it.
 */
package com.ixnodor.transform.runtime.external.client.osgi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * An OutputStream that writes to a console Writer: bytes are decoded with the platform charset a
 * line (or a flush) at a time, so multi-byte characters are not split.
 */
public class WriterOutputStream extends OutputStream {

    private final Writer writer;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public WriterOutputStream(Writer writer) {
        this.writer = writer;
    }

    public synchronized void write(int b) throws IOException {
        buffer.write(b);
        // Byte 10 is the newline in UTF-8 and in single-byte charsets, and it never occurs inside
        // a UTF-8 multi-byte sequence.
        if (b == '\n') {
            flush();
        }
    }

    public synchronized void flush() throws IOException {
        if (buffer.size() > 0) {
            writer.write(new String(buffer.toByteArray(), Charset.defaultCharset()));
            buffer.reset();
        }
        writer.flush();
    }

    /**
     * Only flushes; the wrapped writer stays open.
     */
    public void close() throws IOException {
        flush();
    }
}
