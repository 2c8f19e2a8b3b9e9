/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

import java.util.ArrayList;
import java.util.List;

/**
 * An LR parser driven by an SSYaccTable, taking its tokens from an SSLex. A subclass builds its
 * result in reduce, where elementFromProduction gives the elements of the right-hand side.
 */
public abstract class SSYacc {
    /** The token of the end of the input. */
    public static final int EOF_TOKEN = -1;

    protected SSYaccTable m_table;
    protected SSLex m_lex;
    private final List stack = new ArrayList();
    private int productionStart;
    private SSLexLexeme lastLexeme;

    public SSYacc(SSYaccTable table, SSLex lex) {
        m_table = table;
        m_lex = lex;
    }

    /**
     * @return the next token; null at the end of the input
     */
    public SSLexLexeme nextLexeme() {
        return m_lex.next();
    }

    /**
     * Called for each reduction by the production, whose right-hand side has size elements.
     * @return the element that stands for the nonterminal
     */
    public abstract SSYaccStackElement reduce(int production, int size);

    /**
     * @return a new stack element; subclasses return their own kind
     */
    public SSYaccStackElement stackElement() {
        return new SSYaccStackElement();
    }

    /**
     * Called when the token cannot follow in the state.
     * @return true to stop the parse
     */
    public boolean error(int state, SSLexLexeme lookAhead) {
        return true;
    }

    /**
     * @return the element at that position of the right-hand side being reduced
     */
    protected SSYaccStackElement elementFromProduction(int index) {
        return (SSYaccStackElement) stack.get(productionStart + index);
    }

    private SSLexLexeme lookAhead() {
        SSLexLexeme lexeme = nextLexeme();
        if (lexeme == null) {
            int line = lastLexeme == null ? 0 : lastLexeme.line();
            int offset = lastLexeme == null ? 0 : lastLexeme.offset() + lastLexeme.length();
            lexeme = new SSLexLexeme(new char[0], EOF_TOKEN, line, offset);
        }
        lastLexeme = lexeme;
        return lexeme;
    }

    private void push(int state, SSYaccStackElement element) {
        element.m_state = state;
        stack.add(element);
    }

    private int state() {
        return ((SSYaccStackElement) stack.get(stack.size() - 1)).m_state;
    }

    /**
     * Parses the whole input.
     * @return false when it was accepted, true when the parse stopped at an error
     */
    public boolean parse() {
        stack.clear();
        push(0, stackElement());
        SSLexLexeme lookAhead = lookAhead();
        while (true) {
            int state = state();
            SSYaccTableRow row = m_table.m_rows[state];
            int at = row.find(lookAhead.token(), false);
            if (at < 0) {
                if (error(state, lookAhead)) {
                    return true;
                }
                if (lookAhead.token() == EOF_TOKEN) {
                    return true;
                }
                lookAhead = lookAhead();
                continue;
            }
            int value = row.m_data[at + 1];
            switch (row.m_data[at + 2]) {
            case SSYaccTableRow.SHIFT: {
                SSYaccStackElement element = stackElement();
                element.setLexeme(lookAhead);
                push(value, element);
                lookAhead = lookAhead();
                break;
            }
            case SSYaccTableRow.REDUCE: {
                SSYaccTableProd prod = m_table.m_prods[value];
                int size = prod.m_size;
                productionStart = stack.size() - size;
                SSYaccStackElement element = reduce(value, size);
                if (element == null) {
                    element = stackElement();
                }
                if (element.lexeme() == null) {
                    element.setLexeme(size > 0 ? elementFromProduction(0).lexeme() : lookAhead);
                }
                for (int i = 0; i < size; i++) {
                    stack.remove(stack.size() - 1);
                }
                SSYaccTableRow gotoRow = m_table.m_rows[state()];
                int gotoAt = gotoRow.find(prod.m_leftside, true);
                if (gotoAt < 0) {
                    error(state(), lookAhead);
                    return true;
                }
                push(gotoRow.m_data[gotoAt + 1], element);
                break;
            }
            case SSYaccTableRow.ACCEPT:
                return false;
            default:
                error(state, lookAhead);
                return true;
            }
        }
    }
}
