/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtables of a lexer and the stack of the ones in use: a token can push another subtable,
 * as for a comment or a string, and a later token pop it.
 */
public class SSLexTable {
    protected SSLexSubtable[] m_subTables;
    private final List stack = new ArrayList();

    public void pushSubtable(int index) {
        stack.add(m_subTables[index]);
    }

    public void popSubtable() {
        if (stack.size() > 1) {
            stack.remove(stack.size() - 1);
        }
    }

    SSLexSubtable current() {
        return (SSLexSubtable) stack.get(stack.size() - 1);
    }
}
