/*
 * Pumps an input stream into a shared writer on its own thread. Call start to begin copying and
 * flush to wait for the end and push the text out.
 */
package com.ixnodor.transform.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * A thread that copies a stream, such as the output of a process, to a writer until the stream
 * ends.
 */
public class Streamer extends Thread {

    private final InputStream in;

    private final PrintWriter out;

    public Streamer(InputStream in, PrintWriter out) {
        this.in = in;
        this.out = out;
        // As a daemon, the thread does not keep the JVM alive if the stream never ends.
        setDaemon(true);
    }

    public void run() {
        char[] buf = new char[4096];
        // Bytes are decoded with the platform default charset, and the stream is closed when
        // copying ends.
        try (Reader reader = new InputStreamReader(in)) {
            int n;
            while ((n = reader.read(buf)) != -1) {
                // Locking on the writer keeps each chunk whole when several Streamers share one
                // writer.
                synchronized (out) {
                    out.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            // the stream was closed
        }
    }

    /**
     * Waits until the whole stream is copied, then flushes the writer.
     */
    public void flush() {
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        out.flush();
    }
}
