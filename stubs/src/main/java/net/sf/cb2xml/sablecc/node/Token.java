package net.sf.cb2xml.sablecc.node;

/*
 * Stand-in for cb2xml's copybook parser (not served by any registry here): one token of a
 * copybook, with the line it stands on. Written from the project's calls only.
 */
public class Token {
    public static final int WORD = 0;
    public static final int PERIOD = 1;
    public static final int LITERAL = 2;
    public static final int COMMENT = 3;

    private final int kind;
    private final String text;
    private final int line;

    public Token(int kind, String text, int line) {
        this.kind = kind;
        this.text = text;
        this.line = line;
    }

    public int getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public int getLine() {
        return line;
    }

    public String toString() {
        return text;
    }
}
