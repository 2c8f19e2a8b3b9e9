/*
 * Checks that SubRawMessage keeps reads inside its window, over both an in-memory source and an
 * uncached stream.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SubRawMessageTest {

    @Test
    public void staysInsideTheView() throws Exception {
        SubRawMessage view = new SubRawMessage(new ByteArrayInputSource("abcdef".getBytes("ASCII")), 1, 3);
        // Offset 1 and length 3 give bcd, so index 2 is d and index 3 is outside the view.
        assertEquals('d', view.getByte(2));
        assertEquals(-1, view.getByte(3));

        // A stream's length is unknown until it is read to its end; the view keeps its own.
        InputStreamRawMessage stream =
                new InputStreamRawMessage(new ByteArrayInputStream("abcdef".getBytes("ASCII")), false);
        SubRawMessage head = new SubRawMessage(stream, 0, 2);
        byte[] buf = new byte[6];
        // Asking for 6 bytes from a 2-byte view returns 2 and fills only ab.
        assertEquals(2, head.getBytes(0, buf, 0, 6));
        assertEquals("ab", new String(buf, 0, 2, "ASCII"));
    }
}
