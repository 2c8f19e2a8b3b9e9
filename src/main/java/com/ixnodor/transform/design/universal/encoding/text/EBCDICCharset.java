/*
 * A Charset whose canonical name and aliases come from its creator, with encoding and decoding
 * delegated to the platform's IBM037 charset.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * The EBCDIC text charset offered by EBCDICCharsetProvider. Bytes are converted with the
 * platform's IBM037 (US/Canada EBCDIC) code page.
 */
public class EBCDICCharset extends Charset {

    private static final String CODE_PAGE = "IBM037";

    public EBCDICCharset(String canonicalName, String[] aliases) {
        super(canonicalName, aliases);
    }

    public boolean contains(Charset cs) {
        // Also true for the IBM037 charset itself, which is matched by its canonical name.
        return cs instanceof EBCDICCharset || CODE_PAGE.equals(cs.name());
    }

    public CharsetDecoder newDecoder() {
        // Looked up on every call; Charset.forName throws UnsupportedCharsetException when the
        // platform lacks the code page.
        return Charset.forName(CODE_PAGE).newDecoder();
    }

    public CharsetEncoder newEncoder() {
        return Charset.forName(CODE_PAGE).newEncoder();
    }
}
