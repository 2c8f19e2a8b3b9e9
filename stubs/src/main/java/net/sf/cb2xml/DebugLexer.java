package net.sf.cb2xml;

import java.io.IOException;
import java.io.PushbackReader;

import net.sf.cb2xml.sablecc.lexer.Lexer;
import net.sf.cb2xml.sablecc.node.Token;

/*
 * Stand-in for cb2xml's debugging lexer (not served by any registry here): the copybook lexer that
 * also prints each token with its line to standard error.
 */
public class DebugLexer extends Lexer {

    public DebugLexer(PushbackReader in) {
        super(in);
    }

    public Token next() throws IOException {
        Token token = super.next();
        if (token != null) {
            System.err.println(token.getLine() + ": " + token.getText());
        }
        return token;
    }
}
