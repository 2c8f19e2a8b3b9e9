/*
 * Discards all output: both write overrides do nothing, and the whole-array write inherited from
 * OutputStream forwards to the ranged one.
 */
package com.ixnodor.transform.io;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
public class NullOutputStream extends OutputStream {

    public void write(int b) {
    }

    public void write(byte[] b, int off, int len) {
    }
}
