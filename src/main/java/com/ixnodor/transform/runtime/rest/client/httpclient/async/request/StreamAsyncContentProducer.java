/*
 * Turns a wrapped entity into a one-shot streamed body by connecting a PipedOutputStream to a
 * PipedInputStream. init() pushes the wrapped entity into the write end, and getContent() or
 * writeTo() drain the read end. Writer and reader must therefore run on different threads: once
 * the 64 KiB pipe is full, the writer blocks until the reader takes bytes out.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient.async.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A request body for the non-blocking client that is streamed rather than buffered: the client's
 * I/O thread reads it from a pipe, and init() (called once the exchange is handed to the client)
 * writes the wrapped entity into that pipe.
 */
public class StreamAsyncContentProducer extends HttpEntityWrapper {

    private static final int PIPE_SIZE = 64 * 1024;

    private final PipedInputStream in;
    private final PipedOutputStream out;

    public StreamAsyncContentProducer(HttpEntity httpEntity) throws IOException {
        super(httpEntity);
        this.in = new PipedInputStream(PIPE_SIZE);
        this.out = new PipedOutputStream(in);
    }

    /**
     * Writes the whole wrapped entity into the pipe and closes it, which ends the request body.
     */
    public void init() throws IOException {
        try {
            wrappedEntity.writeTo(out);
        } finally {
            // Closing in finally lets the reader see end of stream even when the wrapped entity
            // fails part-way.
            out.close();
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        return in;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Loops until the write end is closed, copying up to 8192 bytes a pass.
        while ((n = in.read(buf)) != -1) {
            outStream.write(buf, 0, n);
        }
    }

    @Override
    public long getContentLength() {
        return -1;
    }

    @Override
    public boolean isChunked() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
