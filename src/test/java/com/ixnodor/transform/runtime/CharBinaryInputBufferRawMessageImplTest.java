/*
 * Checks that CharBinaryInputBufferRawMessageImpl addresses content by byte index, both over a
 * whole source and over a view that starts part way in.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CharBinaryInputBufferRawMessageImplTest {

    @Test
    public void readsAtAbsoluteIndexes() throws Exception {
        // In UTF-8 é takes two bytes, so the bytes are a, b, C3, A9, c, d, and é starts at index
        // 2.
        byte[] bytes = "ab\u00e9cd".getBytes(StandardCharsets.UTF_8);
        CharBinaryInputBufferRawMessageImpl buffer =
                new CharBinaryInputBufferRawMessageImpl(new ByteArrayInputSource(bytes), "UTF-8");
        // A two-byte character is compared as two bytes.
        assertTrue(buffer.isNext("\u00e9c", 2));

        // A view from index 2 to 6: the remaining bytes from index 5 are "d".
        CharBinaryInputBufferRawMessageImpl view =
                new CharBinaryInputBufferRawMessageImpl(new ByteArrayInputSource(bytes), 2, 4, "UTF-8");
        // Index 5 counts from the start of the source, not from the view's start at 2, so only the
        // source's last byte is left.
        assertEquals("d", new String(view.getRemaining(5).getAsBytes(), StandardCharsets.UTF_8));
    }
}
