/*
 * Groups the token stream into entries, each a level number of one or two digits, an optional name
 * (else FILLER) and clauses up to a period, with preceding comments attached; cb2xml's real parser
 * is generated by SableCC from a full copybook grammar.
 */
package net.sf.cb2xml.sablecc.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.cb2xml.sablecc.lexer.Lexer;
import net.sf.cb2xml.sablecc.node.Start;
import net.sf.cb2xml.sablecc.node.Token;

/*
 * Stand-in for cb2xml's copybook parser (not served by any registry here). Groups the tokens into
 * data description entries: a level number, an optional name, clauses, and a closing period.
 */
public class Parser {
    private final Lexer lexer;

    public Parser(Lexer lexer) {
        this.lexer = lexer;
    }

    public Start parse() throws ParserException, IOException {
        List<Start.Entry> entries = new ArrayList<Start.Entry>();
        List<String> comments = new ArrayList<String>();
        Token token;
        while ((token = lexer.next()) != null) {
            if (token.getKind() == Token.COMMENT) {
                if (token.getText().length() > 0) {
                    comments.add(token.getText());
                }
                continue;
            }
            if (token.getKind() != Token.WORD || !isLevel(token.getText())) {
                throw new ParserException("[" + token.getLine() + "] expecting a level number, found '" + token.getText() + "'");
            }
            int level = Integer.parseInt(token.getText());
            List<Token> clauses = new ArrayList<Token>();
            while ((token = lexer.next()) != null && token.getKind() != Token.PERIOD) {
                if (token.getKind() != Token.COMMENT) {
                    clauses.add(token);
                }
            }
            if (token == null) {
                throw new ParserException("entry " + level + " not ended by a period");
            }
            String name = "FILLER";
            if (!clauses.isEmpty() && clauses.get(0).getKind() == Token.WORD && !isClauseStart(clauses.get(0).getText())) {
                name = clauses.remove(0).getText();
            }
            Start.Entry entry = new Start.Entry(level, name, clauses);
            entry.comments.addAll(comments);
            comments.clear();
            entries.add(entry);
        }
        return new Start(entries);
    }

    private static boolean isLevel(String text) {
        if (text.length() == 0 || text.length() > 2) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isClauseStart(String word) {
        String w = word.toUpperCase();
        return w.equals("PIC") || w.equals("PICTURE") || w.equals("REDEFINES") || w.equals("OCCURS")
                || w.equals("USAGE") || w.equals("VALUE") || w.equals("VALUES") || w.startsWith("COMP")
                || w.equals("BINARY") || w.equals("PACKED-DECIMAL") || w.equals("DISPLAY") || w.equals("SIGN");
    }
}
