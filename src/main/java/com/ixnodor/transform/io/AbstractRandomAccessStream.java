/*
 * An InputStream extended with seek, position, length and write, all left to subclasses except the
 * whole-array write.
 */
package com.ixnodor.transform.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream read and written through one position, which seek moves.
 */
public abstract class AbstractRandomAccessStream extends InputStream {

    public abstract void seek(long pos) throws IOException;

    public abstract long getPosition() throws IOException;

    public abstract long length() throws IOException;

    public abstract void write(int b) throws IOException;

    public abstract void write(byte[] b, int off, int len) throws IOException;

    public void write(byte[] b) throws IOException {
        // Forwards to the ranged write, so subclasses implement only that form; a null array
        // throws NullPointerException at b.length.
        write(b, 0, b.length);
    }
}
