/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

/**
 * The characters a lexer reads, held whole so that the lexer can go back to the end of its
 * longest match.
 */
public abstract class SSLexConsumer {
    private char[] data;
    private int position;
    private int line;
    private int lineStart;

    /**
     * @return all the characters of the input
     */
    protected abstract char[] readAll();

    private char[] data() {
        if (data == null) {
            data = readAll();
        }
        return data;
    }

    /**
     * @return true when all the input has been read
     */
    public boolean atEnd() {
        return position >= data().length;
    }

    int position() {
        return position;
    }

    int charAt(int index) {
        return index < data().length ? data()[index] : -1;
    }

    int line() {
        return line;
    }

    int offset() {
        return position - lineStart;
    }

    String text(int start, int end) {
        return new String(data(), start, end - start);
    }

    /**
     * Moves past the characters up to end, counting the lines.
     */
    void advance(int end) {
        char[] chars = data();
        for (; position < end; position++) {
            if (chars[position] == '\n') {
                line++;
                lineStart = position;
            }
        }
    }
}
