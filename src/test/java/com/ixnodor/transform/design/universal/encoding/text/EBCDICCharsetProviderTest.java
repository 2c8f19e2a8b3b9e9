/*
 * Registers the EBCDIC charset by calling init on the provider, then encodes "A1 " to three EBCDIC
 * bytes and decodes them back.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.Charset;
import org.junit.Test;

public class EBCDICCharsetProviderTest {

    @Test
    public void ebcdicCharsetConvertsBothWays() {
        EBCDICCharsetProvider provider = new EBCDICCharsetProvider();
        // Before init, the provider knows no charset of that name.
        assertNull(provider.charsetForName("ebcdic"));
        provider.init();
        Charset ebcdic = provider.charsetForName("ebcdic");
        byte[] bytes = "A1 ".getBytes(ebcdic);
        assertArrayEquals(new byte[] {(byte) 0xC1, (byte) 0xF1, (byte) 0x40}, bytes);
        assertEquals("A1 ", new String(bytes, ebcdic));
    }
}
