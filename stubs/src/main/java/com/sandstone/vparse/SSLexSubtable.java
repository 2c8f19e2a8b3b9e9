/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

/**
 * One DFA of a lexer table. The rows hold, for each state in turn, a count followed by that many
 * (low, high, target) triples: a character from low to high moves to target, and the triple
 * (-1, -1, target) is taken at the end of the input. The final states hold three ints for each
 * state: the token it accepts (0 for none, -1 for the end of the input), the subtable to push,
 * and its flags (FINAL, POP, PUSH and IGNORE).
 */
public class SSLexSubtable {
    public static final int FINAL = 0x10;
    public static final int POP = 0x08;
    public static final int PUSH = 0x20;
    public static final int IGNORE = 0x40;

    final int[] m_rows;
    final int[] m_finalStates;
    final int[] m_stateStart;

    public SSLexSubtable(int states, int[] rows, int[] finalStates) {
        m_rows = rows;
        m_finalStates = finalStates;
        m_stateStart = new int[states];
        int index = 0;
        for (int i = 0; i < states; i++) {
            m_stateStart[i] = index;
            index += 1 + 3 * rows[index];
        }
    }

    /**
     * @param c the character, or -1 at the end of the input
     * @return the next state, or -1 when there is no transition
     */
    int next(int state, int c) {
        int index = m_stateStart[state];
        int count = m_rows[index];
        for (int i = 0; i < count; i++) {
            int at = index + 1 + 3 * i;
            if (c >= m_rows[at] && c <= m_rows[at + 1] && (c != -1 || m_rows[at] == -1)) {
                return m_rows[at + 2];
            }
        }
        return -1;
    }

    int token(int state) {
        return m_finalStates[3 * state];
    }

    int pushIndex(int state) {
        return m_finalStates[3 * state + 1];
    }

    int flags(int state) {
        return m_finalStates[3 * state + 2];
    }
}
