/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

/**
 * Reads tokens with the longest match that the current subtable accepts. Ignored tokens, such as
 * white space, are skipped; a character that starts no token is returned as a lexeme of token 0.
 */
public class SSLex {
    protected SSLexTable m_table;
    protected SSLexConsumer m_consumer;

    public SSLex(SSLexTable table, SSLexConsumer consumer) {
        m_table = table;
        m_consumer = consumer;
    }

    /**
     * @return the next token, or null at the end of the input
     */
    public SSLexLexeme next() {
        while (true) {
            SSLexSubtable subtable = m_table.current();
            int start = m_consumer.position();
            int state = 0;
            int acceptState = -1;
            int acceptEnd = start;
            int index = start;
            while (true) {
                int c = m_consumer.charAt(index);
                int nextState = subtable.next(state, c);
                if (nextState < 0) {
                    break;
                }
                state = nextState;
                if (c != -1) {
                    index++;
                }
                if ((subtable.flags(state) & SSLexSubtable.FINAL) != 0) {
                    acceptState = state;
                    acceptEnd = index;
                }
                if (c == -1) {
                    break;
                }
            }
            if (acceptState < 0) {
                if (m_consumer.atEnd()) {
                    return null;
                }
                SSLexLexeme bad = new SSLexLexeme(m_consumer.text(start, start + 1).toCharArray(), 0,
                        m_consumer.line(), m_consumer.offset());
                m_consumer.advance(start + 1);
                return bad;
            }
            int token = subtable.token(acceptState);
            if (token == -1) {
                return null;
            }
            SSLexLexeme lexeme = new SSLexLexeme(m_consumer.text(start, acceptEnd).toCharArray(), token,
                    m_consumer.line(), m_consumer.offset());
            m_consumer.advance(acceptEnd);
            int flags = subtable.flags(acceptState);
            if ((flags & SSLexSubtable.POP) != 0) {
                m_table.popSubtable();
            }
            if ((flags & SSLexSubtable.PUSH) != 0) {
                m_table.pushSubtable(subtable.pushIndex(acceptState));
            }
            if ((flags & SSLexSubtable.IGNORE) == 0) {
                return lexeme;
            }
            if (acceptEnd == start) {
                return null;
            }
        }
    }

    public String tokenToString(int token) {
        return "Token " + token;
    }
}
