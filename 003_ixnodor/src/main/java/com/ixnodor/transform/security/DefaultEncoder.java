package com.ixnodor.transform.security;

import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.UnixCodec;
import org.owasp.esapi.codecs.WindowsCodec;

/**
 * Escapes values that go into a command line, so that the shell of the operating system takes each
 * one as a single plain argument.
 */
public class DefaultEncoder {

    private static final char[] IMMUNE_OS = { '-' };

    /**
     * The codec of the shell of this operating system.
     */
    public static Codec getOSCodec() {
        String os = System.getProperty("os.name", "");
        return os.toLowerCase().startsWith("windows") ? new WindowsCodec() : new UnixCodec();
    }

    public String encodeForOS(Codec codec, String input) {
        if (input == null) {
            return null;
        }
        return codec.encode(IMMUNE_OS, input);
    }
}
