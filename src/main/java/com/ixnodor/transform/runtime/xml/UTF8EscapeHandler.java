/*
 * Escapes text for XML output in a Unicode encoding through one shared instance that holds no
 * state, so every caller can use getInstance.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.lang.FastStringBuffer;

/**
 * The "minimal" escape handler, for output in a Unicode encoding: only &amp;, &lt;, &gt;, quotes
 * in attribute values and control characters other than tab, line feed and carriage return are
 * escaped. Other characters, non-ASCII ones included, are written as they are.
 */
public class UTF8EscapeHandler implements CharacterEscapeHandler {
    private static final UTF8EscapeHandler instance = new UTF8EscapeHandler();

    private UTF8EscapeHandler() {
    }

    public static UTF8EscapeHandler getInstance() {
        return instance;
    }

    public void escape(String toWrite, FastStringBuffer writeTo, boolean isAttribute) {
        // A null string is handed straight to the buffer, so what gets written for it is up to
        // FastStringBuffer.
        if (toWrite == null) {
            writeTo.append(toWrite);
            return;
        }
        final int length = toWrite.length();
        for (int i = 0; i < length; i++) {
            final char c = toWrite.charAt(i);
            switch (c) {
                case '&':
                    writeTo.append("&amp;");
                    break;
                case '<':
                    writeTo.append("&lt;");
                    break;
                case '>':
                    writeTo.append("&gt;");
                    break;
                // Quotes are escaped only in attribute values, where they could close the value;
                // in element content they are written as they are.
                case '"':
                    writeTo.append(isAttribute ? "&quot;" : "\"");
                    break;
                case '\'':
                    writeTo.append(isAttribute ? "&apos;" : "'");
                    break;
                default:
                    // The other characters below 0x20 become decimal character references, e.g.
                    // char 0x01 is written as &#1;. Tab, line feed, carriage return and everything
                    // from 0x20 up pass through unchanged.
                    if (c < 0x20 && c != 0x09 && c != 0x0a && c != 0x0d) {
                        writeTo.append("&#").append((int) c).append(";");
                    } else {
                        writeTo.append(c);
                    }
            }
        }
    }
}
