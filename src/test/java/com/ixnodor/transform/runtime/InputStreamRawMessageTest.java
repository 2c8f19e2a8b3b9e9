/*
 * Checks reading an uncached InputStreamRawMessage one byte at a time by index.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class InputStreamRawMessageTest {

    @Test
    public void readsUncachedStreamByteByByte() throws Exception {
        InputStreamRawMessage message =
                new InputStreamRawMessage(new ByteArrayInputStream("abc".getBytes("ASCII")), false);
        assertEquals('a', message.getByte(0));
        assertEquals('b', message.getByte(1));
        assertEquals('c', message.getByte(2));
        // Reading past the end gives -1, and by then the length is known to be 3.
        assertEquals(-1, message.getByte(3));
        assertEquals(3, message.getLongLength());
    }
}
