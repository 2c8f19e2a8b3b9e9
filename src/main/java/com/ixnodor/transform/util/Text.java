/*
 * Converts 0-based character offsets to 1-based line and column positions, and extracts single
 * lines.
 */
package com.ixnodor.transform.util;

/**
 * Finds lines and positions in a text. Lines and columns are counted from 1; a line ends at '\n'.
 */
public class Text {

    /**
     * The line and column of the character at the offset.
     */
    public static Location getLocation(String text, int offset) {
        int line = 1;
        int lineStart = 0;
        for (int i = 0; i < offset && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
                lineStart = i + 1;
            }
        }
        return new Location(line, offset - lineStart + 1);
    }

    /**
     * The text of the given line, without its line end; empty when the text has fewer lines.
     */
    public static String getLine(String text, int line) {
        int start = 0;
        for (int i = 1; i < line; i++) {
            int next = text.indexOf('\n', start);
            if (next == -1) {
                return "";
            }
            start = next + 1;
        }
        int end = text.indexOf('\n', start);
        if (end == -1) {
            end = text.length();
        }
        // Dropping a trailing '\r' makes "\r\n" endings give the same line text as '\n'.
        if (end > start && text.charAt(end - 1) == '\r') {
            end--;
        }
        return text.substring(start, end);
    }
}
