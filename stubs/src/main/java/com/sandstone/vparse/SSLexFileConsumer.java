/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a file, as UTF-8 when unicode is set and as Latin-1 bytes otherwise. A read error ends the
 * input where it happens.
 */
public class SSLexFileConsumer extends SSLexConsumer {
    public PushbackInputStream z_pushbackStream;
    private final boolean unicode;

    public SSLexFileConsumer(String fileName, boolean unicode) throws FileNotFoundException {
        this.z_pushbackStream = new PushbackInputStream(new FileInputStream(fileName));
        this.unicode = unicode;
    }

    protected char[] readAll() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = z_pushbackStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // the input ends at the error
        }
        return new String(bytes.toByteArray(), unicode ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1)
                .toCharArray();
    }
}
