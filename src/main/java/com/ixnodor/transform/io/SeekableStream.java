/*
 * Lets a stream report and move its position; canSeekBackwards tells whether seek may go before
 * the current position.
 */
package com.ixnodor.transform.io;

import java.io.IOException;

/**
 * A stream whose read position can be queried and moved.
 */
public interface SeekableStream {

    boolean canSeekBackwards();

    long getPosition() throws IOException;

    void seek(long position) throws IOException;
}
