/*
 * Exercises the formula tokenizer and the formula lexer and parser tables. One test collects
 * dotted identifiers and writes placeholders back into the text. One checks that the table
 * converter turns a CSV of row data into a stream of ints. One drives the parser with a reduce
 * step that builds nothing and records the lookahead where an error stops it.
 */
package com.ixnodor.transform.design.formula.parser;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexLexeme;
import com.sandstone.vparse.SSLexStringConsumer;
import com.sandstone.vparse.SSYacc;
import com.sandstone.vparse.SSYaccStackElement;

import org.junit.Test;

public class FormulaTokenizerTest {

    /** The formula lexer tables, run by the lexer, give the dotted names and where they are. */
    @Test
    public void dottedNamesAreReplacedWhereTheyStand() {
        FormulaTokenizer.FormulaRepresentation rep = new FormulaTokenizer()
                .tokenize("if (a.x > 2) {\n  b.y = \"c.d\"; // e.f\n} /* g.h */ f(k.z)");
        FormulaTokenizer.IdentifierToken[] tokens = rep.getIdentifierTokens();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            names.append(tokens[i].getIdentifier()).append(' ');
            // Placeholders are numbered from 1, and rep.toString() writes them where the names
            // stood, leaving the rest of the text, comments included, as it was.
            tokens[i].setReplacement("?" + (i + 1));
        }
        assertEquals("a.x b.y k.z ", names.toString());
        assertEquals("if (?1 > 2) {\n  ?2 = \"c.d\"; // e.f\n} /* g.h */ f(?3)", rep.toString());
    }

    /** The converter writes the row data of the parser as the big-endian ints the table reads. */
    @Test
    public void converterWritesRowDataAsInts() throws Exception {
        File csv = File.createTempFile("rows", ".csv");
        File jlr = File.createTempFile("formula", ".jlr");
        try {
            // Blank cells and trailing commas give no value and the non-numeric x is skipped, so
            // the three rows yield 5 + 4 + 2 = 11 ints.
            Files.write(csv.toPath(), "2, 1, 0,0,0,\n66, 1, 0, 0\n-1,x,7\n".getBytes("UTF-8"));
            formulaYaccTableConverter.saveRowData(csv.getPath(), jlr.getPath());
            DataInputStream in = new DataInputStream(new FileInputStream(jlr));
            int[] expected = { 2, 1, 0, 0, 0, 66, 1, 0, 0, -1, 7 };
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], in.readInt());
            }
            // After eleven 4-byte ints, read() returning -1 shows that nothing else was written.
            assertEquals(-1, in.read());
            in.close();
        } finally {
            csv.delete();
            jlr.delete();
        }
    }

    /** The parser tables, with the row data shipped as formula.jlr, accept formulas and stop at errors. */
    @Test
    public void parserTablesAcceptFormulasAndStopAtErrors() {
        formulaYaccTable table = new formulaYaccTable();
        String[] good = { "a.b + f(x, 2) * 3;", "def x = [1, 2]; foreach (def i in x where i > 1) { s += i; }",
                "if (a) b; else c;", "f(1); def f(a) { return a; }", "y = list.sum() { e -> e.v; };" };
        for (int i = 0; i < good.length; i++) {
            // A null result means no error was reported while parsing the text.
            assertEquals(good[i], null, parse(table, good[i]));
        }
        // A trailing comma stops the parse at the closing parenthesis, and a missing operand stops
        // it at the semicolon.
        assertEquals(")", parse(table, "f(a,);"));
        assertEquals(";", parse(table, "a + ;"));
    }

    /** @return the token the parse stopped at, or null when the text was accepted */
    private static String parse(formulaYaccTable table, String text) {
        // A one-element array lets the anonymous parser below store the lookahead's text for the
        // enclosing method to return.
        final String[] stoppedAt = new String[1];
        SSYacc parser = new SSYacc(table, new SSLex(new formulaLexTable(), new SSLexStringConsumer(text))) {
            // reduce returns null because only acceptance is tested and no tree is needed.
            public SSYaccStackElement reduce(int production, int size) {
                return null;
            }

            public boolean error(int state, SSLexLexeme lookAhead) {
                stoppedAt[0] = new String(lookAhead.lexeme());
                return true;
            }
        };
        // When parse() returns true, the stored lookahead text is reported; otherwise the result
        // is null.
        return parser.parse() ? stoppedAt[0] : null;
    }
}
