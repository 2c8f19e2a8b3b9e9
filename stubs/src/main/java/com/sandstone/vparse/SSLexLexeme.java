/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

/**
 * A token read by the lexer: its token code, its text, and where it starts. Lines count from 0;
 * the offset counts from the start of the line, which on lines after the first is the newline
 * that begins it, so the first character of a later line is at offset 1.
 */
public class SSLexLexeme {
    public int m_token;
    public int m_line;
    public int m_offset;
    public char[] m_lexeme;

    public SSLexLexeme(String lexeme, int token) {
        this(lexeme.toCharArray(), token, 0, 0);
    }

    public SSLexLexeme(char[] lexeme, int token, int line, int offset) {
        m_lexeme = lexeme;
        m_token = token;
        m_line = line;
        m_offset = offset;
    }

    public int token() {
        return m_token;
    }

    public char[] lexeme() {
        return m_lexeme;
    }

    public int line() {
        return m_line;
    }

    public int offset() {
        return m_offset;
    }

    public int length() {
        return m_lexeme.length;
    }

    public String toString() {
        return new String(m_lexeme);
    }
}
