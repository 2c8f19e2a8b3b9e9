/*
 * Backs the stream-based input source with a live stream, serving random access from the content
 * held in memory. Sequential reads take the stream as it is, while getBytes0 and getByte0 go
 * through cachedContent.
 */
package com.ixnodor.transform.runtime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input source over an input stream. Created with the stream alone, it reads the stream into
 * memory at once, so the caller may close it. Created with cached set, it wraps the live stream
 * and keeps the content in memory from the first random access on; without cached the stream
 * can only be read through once.
 */
public class StreamInputSource extends StreamBaseInputSource {

    private static final long serialVersionUID = 1L;

    private transient InputStream inputStream;
    private final boolean cached;

    public StreamInputSource(InputStream inputStream) throws IOException {
        this(inputStream, true);
        // Runs after this(...) has stored the stream with cached set, and reads the whole stream
        // once into cachedBytes.
        cachedBytes = new Binary(getAsBytes0());
    }

    public StreamInputSource(InputStream inputStream, boolean cached) {
        this.inputStream = inputStream;
        this.cached = cached;
    }

    protected InputStream getAsStream0() throws IOException {
        return inputStream;
    }

    protected int getBytes0(long start_index, byte[] toRet, int destLocation, int num_chars) throws TransformException {
        return cachedContent().getBytes(start_index, toRet, destLocation, num_chars);
    }

    protected int getByte0(long at) throws TransformException {
        Binary bytes = cachedContent();
        // A position past the end gives -1 rather than an error, so callers can scan until -1.
        return at < bytes.getLength() ? bytes.getByte(at) : -1;
    }

    private Binary cachedContent() throws TransformException {
        // Without cached, every random access fails, even one within what was already read.
        if (!cached) {
            throw new TransformException("Random access not supported");
        }
        return (Binary) getAsObject();
    }
}
