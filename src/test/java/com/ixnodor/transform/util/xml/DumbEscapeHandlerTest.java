/*
 * Checks that DumbEscapeHandler.escape writes markup characters as entities, and non-ASCII
 * characters as decimal character references, into a FastStringBuffer.
 */
package com.ixnodor.transform.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ixnodor.transform.lang.FastStringBuffer;

public class DumbEscapeHandlerTest {

    /**
     * A surrogate pair is written as one reference to its code point, not one per half.
     */
    @Test
    public void escapeWritesASupplementaryCharacterAsOneReference() {
        FastStringBuffer out = new FastStringBuffer();
        DumbEscapeHandler.getInstance().escape("<\uD83D\uDE00\u00e9", out, false);
        // The pair D83D DE00 combines to code point 0x1F600, which is 128512 in decimal, and é is
        // 233.
        assertEquals("&lt;&#128512;&#233;", out.toString());
    }
}
