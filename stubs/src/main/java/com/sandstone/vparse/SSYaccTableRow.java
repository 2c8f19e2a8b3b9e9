/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

/**
 * The row of one parser state, read from the row data at an offset: a header of five ints, the
 * first three of which count the entries, then four ints per entry: the symbol (a token, -1 for
 * the end of the input, or a nonterminal), a value, the action and an unused int. The actions are
 * SHIFT to the state given by the value, GOTO that state after a reduction, REDUCE by the
 * production given by the value, and ACCEPT.
 */
public class SSYaccTableRow {
    public static final int SHIFT = 0;
    public static final int GOTO = 1;
    public static final int REDUCE = 2;
    public static final int ACCEPT = 3;

    final int[] m_data;
    final int m_offset;
    final int m_entries;

    public SSYaccTableRow(int[] data, int offset) {
        m_data = data;
        m_offset = offset;
        m_entries = data[offset] + data[offset + 1] + data[offset + 2];
    }

    /**
     * @return the index in the row data of the entry for the symbol, or -1
     */
    int find(int symbol, boolean nonterminal) {
        for (int i = 0; i < m_entries; i++) {
            int at = m_offset + 5 + 4 * i;
            if (m_data[at] == symbol && (m_data[at + 2] == GOTO) == nonterminal) {
                return at;
            }
        }
        return -1;
    }
}
