/*
 * Stand-in for the XQuery pretty-printer "xqpretty" (not served by any registry), written from the
 * project's one call: format(text, Mode.TEXT). It splits an XPath/XQuery expression into tokens,
 * spaces them evenly, starts each FLWOR, quantifier and conditional clause on a line of its own,
 * indented by bracket depth, and writes the comparison operators < and > as the entities &lt; and
 * &gt;, as the caller expects.
 */
package com.martinprobst.xqpretty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Formatter {

    /** How the result is written; TEXT is plain text with the comparison operators escaped. */
    public enum Mode {
        TEXT
    }

    private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList(
            "for", "let", "where", "order", "return", "some", "every", "satisfies", "then", "else"));

    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
            "in", "return", "where", "satisfies", "then", "else", "and", "or", "div", "idiv", "mod",
            "eq", "ne", "lt", "le", "gt", "ge", "is", "to", "union", "intersect", "except", "by"));

    private static final Set<String> COMPARISONS = new HashSet<String>(Arrays.asList("<", ">", "<=", ">="));

    private static final String[] SYMBOLS = { "(:", "!=", "<=", ">=", "<<", ">>", "//", "::", ":=",
            "..", "(", ")", "[", "]", "{", "}", ",", "/", "@", "=", "<", ">", "+", "-", "*", "|",
            "$", ".", "?", ";" };

    public static String format(String text, Mode mode) throws Exception {
        List<String> tokens = tokenize(text);
        StringBuilder out = new StringBuilder();
        int depth = 0;
        String prev = null;
        boolean unary = false;
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            String next = i + 1 < tokens.size() ? tokens.get(i + 1) : null;
            if (token.equals(")") || token.equals("]") || token.equals("}")) {
                depth = Math.max(0, depth - 1);
            }
            if (prev != null && isClause(token, prev, next)) {
                newLine(out, depth);
            } else if (prev != null && !unary && spaceBetween(prev, token)) {
                out.append(' ');
            }
            // a sign right after an operand-less position is unary: no space after it
            unary = (token.equals("-") || token.equals("+")) && (prev == null || !endsOperand(prev));
            out.append(escape(token));
            if (token.equals("(") || token.equals("[") || token.equals("{")) {
                depth++;
            }
            prev = token;
        }
        return out.toString();
    }

    private static boolean isClause(String token, String prev, String next) {
        return CLAUSES.contains(token) && !isPathSymbol(prev) && !"$".equals(prev)
                && (next == null || !isPathSymbol(next) && !"(".equals(next));
    }

    private static boolean isPathSymbol(String t) {
        return t.equals("/") || t.equals("//") || t.equals("@") || t.equals("::");
    }

    private static boolean spaceBetween(String prev, String token) {
        if (token.equals(")") || token.equals("]") || token.equals(",") || token.equals(";")
                || prev.equals("(") || prev.equals("[") || prev.equals("$")) {
            return false;
        }
        // The escaped comparison operators are written without spaces: the caller spaces them.
        if (COMPARISONS.contains(prev) || COMPARISONS.contains(token)) {
            return false;
        }
        if (isPathSymbol(token)) {
            // a path that starts after a keyword or an operator, as in "in //Item"
            return KEYWORDS.contains(prev) || prev.equals(",") || !isName(prev) && !prev.equals(")")
                    && !prev.equals("]") && !prev.equals(".") && !prev.equals("*") && !isPathSymbol(prev);
        }
        if (isPathSymbol(prev)) {
            return false;
        }
        if (token.equals("(") || token.equals("[")) {
            return !isName(prev) && !prev.equals(")") && !prev.equals("]") && !prev.equals(".")
                    && !prev.equals("*");
        }
        return true;
    }

    private static boolean endsOperand(String t) {
        char c = t.charAt(0);
        return isName(t) && !KEYWORDS.contains(t) || Character.isDigit(c) || c == '"' || c == '\''
                || t.equals(")") || t.equals("]") || t.equals(".") || t.equals("..");
    }

    private static boolean isName(String t) {
        return Character.isLetter(t.charAt(0)) || t.charAt(0) == '_';
    }

    private static void newLine(StringBuilder out, int depth) {
        out.append('\n');
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
    }

    private static String escape(String token) {
        if (token.startsWith("\"") || token.startsWith("'") || token.startsWith("(:")
                || !(token.indexOf('<') >= 0 || token.indexOf('>') >= 0)) {
            return token;
        }
        return token.replace("<", "&lt;").replace(">", "&gt;");
    }

    static List<String> tokenize(String text) throws Exception {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (text.startsWith("(:", i)) {
                int end = text.indexOf(":)", i + 2);
                if (end < 0) {
                    throw new Exception("Unterminated comment at " + i);
                }
                tokens.add(text.substring(i, end + 2));
                i = end + 2;
            } else if (c == '"' || c == '\'') {
                int j = i + 1;
                while (true) {
                    if (j >= n) {
                        throw new Exception("Unterminated string literal at " + i);
                    }
                    if (text.charAt(j) == c) {
                        if (j + 1 < n && text.charAt(j + 1) == c) {
                            j += 2; // a doubled quote stands for the quote itself
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                tokens.add(text.substring(i, j + 1));
                i = j + 1;
            } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '.')) {
                    j++;
                }
                tokens.add(text.substring(i, j));
                i = j;
            } else if (Character.isLetter(c) || c == '_') {
                int j = i + 1;
                while (j < n && isNameChar(text, j)) {
                    j++;
                }
                tokens.add(text.substring(i, j));
                i = j;
            } else {
                String symbol = null;
                for (String s : SYMBOLS) {
                    if (text.startsWith(s, i)) {
                        symbol = s;
                        break;
                    }
                }
                if (symbol == null) {
                    throw new Exception("Unexpected character '" + c + "' at " + i);
                }
                tokens.add(symbol);
                i += symbol.length();
            }
        }
        return tokens;
    }

    /** Letters, digits, '_', '-', '.' and a single ':' of a prefixed name (not "::"). */
    private static boolean isNameChar(String text, int j) {
        char c = text.charAt(j);
        if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
            return true;
        }
        return c == ':' && j + 1 < text.length() && Character.isLetter(text.charAt(j + 1))
                && text.charAt(j - 1) != ':';
    }
}
