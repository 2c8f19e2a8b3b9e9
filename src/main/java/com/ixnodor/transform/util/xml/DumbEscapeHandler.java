package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.lang.FastStringBuffer;

/**
 * The default CharacterEscapeHandler, escapes only &lt;, &gt;, &, ', ", and
 * character references that are not allowed as literals in XML.
 *
 *
 */
public class DumbEscapeHandler implements CharacterEscapeHandler {

    /**
     * Keeps no state, so callers share the single instance from getInstance.
     */
    private DumbEscapeHandler() {}

    /**
     * Returns true if there is anything in the input string that does not
     * fall between character references 0x20 and 0x7F, that is not one
     * of the XML whitespace characters (0x09, 0x0a, 0x0d), or that is
     * in one of the characters that must take escape sequences
     *
     * @return true if the input string contains a character that needs escaping
     */
    private static boolean hasNonXMLCharacters(String toWrite) {
        // Null counts as needing no escaping, so escape passes it straight to append.
        if (toWrite == null) {
            return false;
        }
        final int length = toWrite.length();

        for (int i=0;i<length;i++) {
            final char c = toWrite.charAt(i);
            // && binds tighter than ||, so the exemption for tab, LF and CR applies only to the
            // range test. 0x7F itself is not flagged.
            if(c == '<' || c == '>' || c == '&' || c == '\'' || c == '"' ||
                    (c < 0x20 || c > 0x7F) && c != 0x0a && c != 0x0d && c != 0x09) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void escape(String toWrite, FastStringBuffer writeTo, boolean isAttribute) {
        // Strings with nothing to escape are appended in one call without a per-character pass.
        if (!hasNonXMLCharacters(toWrite)) {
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
                case '"':
                    // Quotes are escaped only in attribute values; in text content they are
                    // written literally.
                    if (isAttribute) {
                        writeTo.append("&quot;");
                    }
                    else {
                        writeTo.append('"');
                    }
                    break;
                case '\'':
                    if (isAttribute) {
                        writeTo.append("&apos;");
                    }
                    else {
                        writeTo.append('\'');
                    }
                    break;
                default:
                    // Control and non-ASCII characters, except XML whitespace, become numeric character references.
                    if (Character.isHighSurrogate(c) && i + 1 < length && Character.isLowSurrogate(toWrite.charAt(i + 1))) {
                        writeTo.append("&#").append(Character.toCodePoint(c, toWrite.charAt(++i))).append(";");
                    }
                    else if ((c < 0x20 || c > 0x7F) && c != 0x0a && c != 0x0d && c != 0x09) {
                        // The reference is decimal, so 0xE9 becomes "&#233;".
                        writeTo.append("&#").append((int) c).append(";");
                    }
                    else {
                        writeTo.append(c);
                    }
                    break;
            }
        }
    }
    
    static final DumbEscapeHandler instance = new DumbEscapeHandler(); 
    
    public static DumbEscapeHandler getInstance() {
    	return instance;
    }
}
