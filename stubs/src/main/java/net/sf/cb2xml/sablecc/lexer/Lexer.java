package net.sf.cb2xml.sablecc.lexer;

import java.io.IOException;
import java.io.PushbackReader;

import net.sf.cb2xml.sablecc.node.Token;

/*
 * Stand-in for cb2xml's copybook lexer (not served by any registry here). Splits the copybook text
 * (indicator column first, as DesignElementCCB.preProcess leaves it) into words, quoted literals,
 * entry-ending periods and comment lines (a '*' in the indicator column). next() gives null at
 * the end.
 */
public class Lexer {
    private final PushbackReader in;
    private int line = 1;
    private boolean lineStart = true;

    public Lexer(PushbackReader in) {
        this.in = in;
    }

    public Token next() throws IOException {
        int c;
        while (true) {
            c = in.read();
            if (c == -1) {
                // A SableCC lexer never gives null: at the end it returns an EOF token, and it
                // throws LexerException on text it cannot split, where this stub returns a word.
                return null;
            }
            if (lineStart && c == '*') {
                return new Token(Token.COMMENT, readLine().trim(), line);
            }
            if (c == '\n') {
                line++;
                lineStart = true;
                continue;
            }
            lineStart = false;
            if (!Character.isWhitespace(c) && c != ',' && c != ';') {
                break;
            }
        }
        if (c == '\'' || c == '"') {
            StringBuilder text = new StringBuilder();
            int q;
            while ((q = in.read()) != -1 && q != c && q != '\n') {
                text.append((char) q);
            }
            return new Token(Token.LITERAL, text.toString(), line);
        }
        StringBuilder text = new StringBuilder();
        text.append((char) c);
        while ((c = in.read()) != -1 && !Character.isWhitespace(c)) {
            text.append((char) c);
        }
        if (c != -1) {
            in.unread(c);
        }
        // A period ends the entry only where a space or the end follows, so "9(5).99" stays whole.
        if (text.length() > 1 && text.charAt(text.length() - 1) == '.') {
            in.unread('.');
            text.setLength(text.length() - 1);
            return new Token(Token.WORD, text.toString(), line);
        }
        if (text.length() == 1 && text.charAt(0) == '.') {
            return new Token(Token.PERIOD, ".", line);
        }
        return new Token(Token.WORD, text.toString(), line);
    }

    private String readLine() throws IOException {
        StringBuilder text = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            text.append((char) c);
        }
        line++;
        lineStart = true;
        return text.toString();
    }
}
