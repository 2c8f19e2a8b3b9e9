/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

/**
 * An entry of the parser stack: the state and the token shifted, or for a nonterminal the
 * first token of its text. Parsers subclass it to carry what they build.
 */
public class SSYaccStackElement {
    int m_state;
    SSLexLexeme m_lexeme;

    public SSLexLexeme lexeme() {
        return m_lexeme;
    }

    public void setLexeme(SSLexLexeme lexeme) {
        m_lexeme = lexeme;
    }

    public int state() {
        return m_state;
    }
}
