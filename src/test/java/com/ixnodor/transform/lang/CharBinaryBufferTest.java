/*
 * Exercises CharBinaryBuffer, which holds text until a raw byte is written and from then on holds
 * all its content as bytes, together with FastStringBuffer's replace and append.
 */
package com.ixnodor.transform.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharBinaryBufferTest {

    /**
     * Text stays text until bytes are written; then the content reads back as bytes in the
     * buffer's encoding. A mixed format counts positions in bytes from the start, so chop cuts at
     * a position taken before binary data came.
     */
    @Test
    public void textAndBytes() throws Exception {
        CharBinaryBuffer buffer = new CharBinaryBuffer(4);
        buffer.setEncoding("UTF-8");
        buffer.append("é").append('x');
        assertFalse(buffer.isBinaryData());
        // While the content is text, length counts characters: é and x make 2.
        assertEquals(2, buffer.length());
        assertEquals("éx", buffer.getAsObject());
        buffer.write(0xFF);
        assertTrue(buffer.isBinaryData());
        // Once the byte is written, é turns into its two UTF-8 bytes C3 A9, followed by x and then
        // FF.
        assertArrayEquals(new byte[] { (byte) 0xC3, (byte) 0xA9, 'x', (byte) 0xFF }, (byte[]) buffer.getAsObject());
        buffer.clear();
        assertEquals("", buffer.getAsObject());

        CharBinaryBuffer mixed = new CharBinaryBuffer();
        mixed.setEncoding("UTF-8", true);
        mixed.append("aé");
        int marker = mixed.length();
        // In the mixed format a is one byte and é is two, so marker is 3.
        assertEquals(3, marker);
        mixed.append(";;");
        // Cutting at 3 drops the two semicolons appended after the marker.
        mixed.chop(marker);
        assertEquals("aé", mixed.getAsString());

        FastStringBuffer fast = new FastStringBuffer("abcdef");
        // replace(2, 5, ...) swaps characters 2 to 4, which are cde, for XYZ and keeps f.
        assertEquals("abXYZf", fast.replace(2, 5, "XYZ").toString());
        // A starting capacity of 1 still grows to hold ab12, and the long is appended as its
        // decimal digits.
        assertEquals("ab12", new FastStringBuffer(1).append("ab").append(12L).toString());
    }
}
