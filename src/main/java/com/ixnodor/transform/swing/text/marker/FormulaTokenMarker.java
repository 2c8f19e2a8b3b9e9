/*
 * Highlights formula text by reusing CTokenMarker with its own keyword table and style set. The
 * overridden doKeyword handles the word from lastKeyword up to i. Words in the table get their
 * table id, and other words followed by '(' get id 8 when the FunctionNameResolver accepts their
 * name. getSyntaxStyles builds a fresh 13-entry style array on each call, indexed by token id.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.SyntaxStyle;
import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.Token;

import java.awt.Color;

/**
 * Formula token marker.
 * 
 */
public class FormulaTokenMarker extends CTokenMarker {

    /**
     * Consulted for words followed by '('; doKeyword calls it without a null check, so it must
     * never be set to null.
     */
    FunctionNameResolver functionNameResolver = new NoOpFunctionNameResolver();

    private static KeywordMap formulaKeywords;

    public FormulaTokenMarker() {
        // The keyword table is the shared static one from getKeywords.
        super(false, getKeywords());
    }

    public void setFunctionNameResolver(final FunctionNameResolver functionNameResolver) {
        this.functionNameResolver = functionNameResolver;
    }

    // a word that is no keyword but is followed by '(' is marked as a
    // function call if the resolver accepts its name
    @Override
    protected boolean doKeyword(final Line line, int i, final char c) {
        int i1 = (i + 1);

        // The word spans lastKeyword up to but excluding i; for "sum(" starting at 4, i is 7 and
        // len is 3.
        int len = i - lastKeyword;
        byte id = keywords.lookup(line, lastKeyword, len);
        if (id == Token.NULL) {
            // try function
            // search next non blank char
            boolean keyword = false;
            char[] array = line.getArray();
            // Skips only plain spaces after the word: '(' makes the word a function candidate,
            // while any other character, a tab included, ends the search.
            for (int p = i; p < array.length; p++) {
                char ch = array[p];
                if (ch == '(') {
                    keyword = true;
                    break;
                } else if (ch != ' ') {
                    break;
                }
            }

            if (keyword) {
                // A rejected word, or one not followed by '(', emits nothing and leaves lastOffset
                // alone, so it stays part of the pending plain text.
                if (functionNameResolver.isValid(array, lastKeyword, i - lastKeyword)) {

                    // Plain text between the last emitted token and the word start is flushed
                    // first as a NULL token, so the lengths passed to addToken stay contiguous.
                    if (lastKeyword != lastOffset) {
                        addToken(lastKeyword - lastOffset, Token.NULL);
                    }
                    addToken(len, (byte) 8);
                    // The next token begins right after the word.
                    lastOffset = i;
                }
            }
        } else {
            if (lastKeyword != lastOffset) {
                addToken(lastKeyword - lastOffset, Token.NULL);
            }
            addToken(len, id);
            lastOffset = i;
        }

        // The next word can start only after the character at i, the one that ended this word.
        lastKeyword = i1;
        return false;
    }

    /**
     * Built once on first use and cached in a static field shared by all instances; the byte after
     * each word is the token id it receives.
     */
    public static KeywordMap getKeywords() {
        if (formulaKeywords == null) {
            formulaKeywords = new KeywordMap(false);

            formulaKeywords.add("self", (byte) 4);
            // $value, $this and $that take id 4 like this and null, while $size and $index take 8.
            formulaKeywords.add("$value", (byte) 4);
            formulaKeywords.add("$this", (byte) 4);
            formulaKeywords.add("$that", (byte) 4);
            formulaKeywords.add("$size", (byte) 8);
            formulaKeywords.add("$index", (byte) 8);

            formulaKeywords.add("package", (byte) 7);
            formulaKeywords.add("import", (byte) 7);
            formulaKeywords.add("byte", (byte) 8);
            formulaKeywords.add("char", (byte) 8);
            formulaKeywords.add("short", (byte) 8);
            formulaKeywords.add("int", (byte) 8);
            formulaKeywords.add("long", (byte) 8);
            formulaKeywords.add("float", (byte) 8);
            formulaKeywords.add("double", (byte) 8);
            formulaKeywords.add("boolean", (byte) 8);
            formulaKeywords.add("void", (byte) 8);
            formulaKeywords.add("class", (byte) 8);
            formulaKeywords.add("interface", (byte) 8);
            formulaKeywords.add("abstract", (byte) 6);
            formulaKeywords.add("final", (byte) 6);
            formulaKeywords.add("private", (byte) 6);
            formulaKeywords.add("protected", (byte) 6);
            formulaKeywords.add("public", (byte) 6);
            formulaKeywords.add("static", (byte) 6);
            formulaKeywords.add("synchronized", (byte) 6);
            formulaKeywords.add("native", (byte) 6);
            formulaKeywords.add("volatile", (byte) 6);
            formulaKeywords.add("transient", (byte) 6);
            formulaKeywords.add("break", (byte) 6);
            formulaKeywords.add("case", (byte) 6);
            formulaKeywords.add("continue", (byte) 6);
            formulaKeywords.add("default", (byte) 6);
            formulaKeywords.add("do", (byte) 6);
            formulaKeywords.add("else", (byte) 6);
            formulaKeywords.add("for", (byte) 6);
            formulaKeywords.add("foreach", (byte) 6);
            formulaKeywords.add("if", (byte) 6);
            formulaKeywords.add("instanceof", (byte) 6);
            formulaKeywords.add("new", (byte) 6);
            formulaKeywords.add("return", (byte) 6);
            formulaKeywords.add("switch", (byte) 6);
            formulaKeywords.add("while", (byte) 6);

            formulaKeywords.add("throw", (byte) 6);
            formulaKeywords.add("try", (byte) 6);
            formulaKeywords.add("catch", (byte) 6);
            formulaKeywords.add("extends", (byte) 6);
            formulaKeywords.add("finally", (byte) 6);
            formulaKeywords.add("implements", (byte) 6);
            formulaKeywords.add("throws", (byte) 6);

            formulaKeywords.add("this", (byte) 4);
            formulaKeywords.add("null", (byte) 4);
            formulaKeywords.add("super", (byte) 4);
            formulaKeywords.add("true", (byte) 4);
            formulaKeywords.add("false", (byte) 4);

            // def, in and where take id 6 like the control words.
            formulaKeywords.add("def", (byte) 6);
            formulaKeywords.add("in", (byte) 6);
            formulaKeywords.add("where", (byte) 6);

        }
        return formulaKeywords;
    }

    /**
     * A new array on every call, so a caller may change its copy without affecting other markers.
     */
    @Override
    public SyntaxStyle[] getSyntaxStyles() {
        return createStyles();
    }

    private static SyntaxStyle[] createStyles() {
        // Every slot from 0 to 12 is filled, and the order of the assignments does not matter
        // since each index is a token id. Slot 8, used for function names and type words, is blue.
        SyntaxStyle[] styles = new SyntaxStyle[13];
        styles[0] = new SyntaxStyle(Color.black, false, false);
        styles[1] = new SyntaxStyle(Color.black, true, false);
        styles[2] = new SyntaxStyle(new Color(0x990033), true, false);
        styles[6] = new SyntaxStyle(new Color(0x7F0055), false, true);
        styles[7] = new SyntaxStyle(Color.black, false, true);
        styles[8] = new SyntaxStyle(Color.blue, false, false);
        styles[11] = new SyntaxStyle(new Color(0x008000), false, false);
        styles[3] = new SyntaxStyle(new Color(0x650099), false, false);
        styles[4] = new SyntaxStyle(new Color(0x650099), false, true);
        styles[5] = new SyntaxStyle(new Color(0x990033), false, true);
        styles[9] = new SyntaxStyle(Color.black, false, true);
        styles[10] = new SyntaxStyle(Color.red, false, true);

        styles[12] = new SyntaxStyle(new Color(0x650099), false, false);
        return styles;
    }
}
