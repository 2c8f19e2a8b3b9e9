/*
 * Escapes command-line arguments with an ESAPI shell codec and reduces encoded input to canonical
 * form with the HTML-entity and percent codecs. getOSCodec picks the codec from the os.name
 * property, encodeForOS applies it, and canonicalize decodes until a pass changes nothing.
 */
package com.ixnodor.transform.security;

import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.HTMLEntityCodec;
import org.owasp.esapi.codecs.PercentCodec;
import org.owasp.esapi.codecs.UnixCodec;
import org.owasp.esapi.codecs.WindowsCodec;

/**
 * Escapes values that go into a command line, so that the shell of the operating system takes each
 * one as a single plain argument; and brings encoded values back to their canonical form.
 */
public class DefaultEncoder implements Encoder {

    /**
     * Characters passed to the codec as immune; '-' stays unescaped, so an option such as -v keeps
     * its form.
     */
    private static final char[] IMMUNE_OS = { '-' };

    /**
     * Applied in this order on every pass: entities first, then percent escapes.
     */
    private static final Codec[] CANONICAL_CODECS = { new HTMLEntityCodec(), new PercentCodec() };

    /**
     * The codec of the shell of this operating system.
     */
    public static Codec getOSCodec() {
        String os = System.getProperty("os.name", "");
        // A missing os.name reads as empty and selects the Unix codec; any name starting with
        // "windows" in any case selects WindowsCodec.
        return os.toLowerCase().startsWith("windows") ? new WindowsCodec() : new UnixCodec();
    }

    public String encodeForOS(Codec codec, String input) {
        if (input == null) {
            // null in gives null out, here and in canonicalize.
            return null;
        }
        return codec.encode(IMMUNE_OS, input);
    }

    /**
     * Decodes HTML entities and percent escapes, again and again until the value no longer
     * changes, so that a value encoded twice is decoded fully too.
     */
    public String canonicalize(String input) {
        if (input == null) {
            return null;
        }
        String previous;
        String working = input;
        // Each pass runs both codecs, and the loop ends when a whole pass leaves the value
        // unchanged: "%2526" becomes "%26" on the first pass, "&" on the second, and the third
        // pass changes nothing, so "&" is returned.
        do {
            previous = working;
            for (int i = 0; i < CANONICAL_CODECS.length; i++) {
                working = CANONICAL_CODECS[i].decode(working);
            }
        } while (!working.equals(previous));
        return working;
    }
}
