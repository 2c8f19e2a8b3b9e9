/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

/**
 * A production of a grammar: the number of symbols on its right-hand side and the nonterminal
 * it reduces to.
 */
public class SSYaccTableProd {
    final int m_size;
    final int m_leftside;

    public SSYaccTableProd(int size, int leftside) {
        m_size = size;
        m_leftside = leftside;
    }

    public int size() {
        return m_size;
    }

    public int leftside() {
        return m_leftside;
    }
}
