package com.ixnodor.transform.runtime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input source over an input stream that also allows random access: the first random read
 * loads the whole stream into memory and later reads are served from there. With cache set, the
 * stream is loaded at once, so the caller may close it after construction.
 */
public class StreamInputSource extends StreamBaseInputSource {

    private static final long serialVersionUID = 1L;

    private transient InputStream inputStream;

    public StreamInputSource(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public StreamInputSource(InputStream inputStream, boolean cache) throws IOException {
        this(inputStream);
        if (cache) {
            cachedBytes = new Binary(getAsBytes0());
        }
    }

    protected InputStream getAsStream0() throws IOException {
        return inputStream;
    }

    protected int getBytes0(long start_index, byte[] toRet, int destLocation, int num_chars) throws TransformException {
        return ((Binary) getAsObject()).getBytes(start_index, toRet, destLocation, num_chars);
    }

    protected int getByte0(long at) throws TransformException {
        Binary bytes = (Binary) getAsObject();
        return at < bytes.getLength() ? bytes.getByte(at) : -1;
    }
}
