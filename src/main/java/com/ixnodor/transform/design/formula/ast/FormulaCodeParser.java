/*
 * Compiles a formula template into code that builds a StringBuffer held in the variable named by
 * varName. It also records LocationMatch spans that map generated code back to formula offsets.
 * Literal text becomes quoted Append arguments, ${...} and <%=...%> become Append expressions,
 * <%@...%> sets directives, and any other <%...%> text is copied as a statement. The inExpr flag
 * is the shared state: it decides whether the next Append chains onto the current expression or
 * starts a new "var = var.Append(" statement. The constructor does all the work, so getFormulaCode
 * and getLocations only read results.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used perform processing on smart code constructs.
 */
class FormulaCodeParser {

    /**
     * Generated code so far. Every LocationMatch start and end is an offset into this buffer at
     * the moment it was recorded.
     */
    StringBuffer formulaCodeBuffer = new StringBuffer();
    /**
     * True while the buffer ends in an open Append chain with no terminating ';'. A statement must
     * close that chain first, and an expression can extend it.
     */
    boolean inExpr = true;
    List locations = new ArrayList(); // A list of LocationMatch objects.
    String varName;

    /**
     * Construct a new FormulaCodeParser by processing the formula. varName is used
     * as the variable name in the generate code.
     *
     * @param varName Variable name
     * @param formula Formula code
     */
    public FormulaCodeParser(String varName, String formula) throws FormulaException {
        // Example: varName "sb" and formula "Hi ${x}" give "def sb= StringBuffer(7);" then "\nsb =
        // sb.Append(" with the escaped "Hi " literal and ")", then "\n  .Append(x)".
        this.varName = varName;

        // Preallocate the StringBuffer with length enough for holding the formula literals.
        formulaCodeBuffer.append("def ").append(varName).append("= StringBuffer(").append(formula.length()).append(");");

        // Start in statement mode so that the first append is assigned back to the variable.
        inExpr = false;
        // split must run after the declaration is appended, because its first LocationMatch covers
        // the buffer length at that point.
        split(formula);
    }

    /**
     * Returns the resulting formula code.
     *
     * @return the formula code
     */
    String getFormulaCode() {
        return formulaCodeBuffer.toString();
    }

    /**
     * Scans left to right. Each marker first flushes the pending literal between lastIndex and the
     * marker, then handles the marked section, then resumes after its closing delimiter. The tail
     * after the last marker is flushed at the end.
     */
    void split(String formula) throws FormulaException {
        int lastIndex = 0;

        // Location of the generated StringBuffer declaration.
        locations.add(new LocationMatch(0, formulaCodeBuffer.length(), 0, 0));

        int length = formula.length();
        for (int i = 0; i < length; i++) {
            char c = formula.charAt(i);
            // At the last character the sentinel '0' is used, so neither two-character marker can
            // match past the end.
            char nextChar = (i+1 < length ? formula.charAt(i+1) : '0');
            if (c == '$' && nextChar=='{') {
                consumeLiteral(formula, lastIndex, i, false);

                lastIndex = i+2;
                // Takes the first '}' after "${", so an expression cannot itself contain '}'.
                int endIndex = formula.indexOf('}', lastIndex);
                if (endIndex==-1) {
                    throwLiteralException("Unclosed expression ${", i, i+2);
                }
                String expr = formula.substring(lastIndex, endIndex);
                // An empty "${}" produces no code and no location.
                if (expr.length()>0) {
                    addExpression(expr, lastIndex, endIndex);
                }
                lastIndex = endIndex+1;
                // The loop's i++ then lands on the first character after '}'.
                i = lastIndex - 1;
            } else if (c == '<' && nextChar=='%') {
                // Passes true so a line feed just before a code section is dropped from the
                // preceding literal.
                consumeLiteral(formula, lastIndex, i, true);

                lastIndex = i+2;
                int endIndex = formula.indexOf("%>", lastIndex);
                if (endIndex==-1) {
                    throwLiteralException("Unclosed statement marker <%", i, i+2);
                }
                String stmt = formula.substring(lastIndex, endIndex);
                if (stmt.startsWith("=")) {
                    String expr = stmt.substring(1);
                    // lastIndex+1 skips the '=' so the recorded span starts at the expression text
                    // itself.
                    addExpression(expr, lastIndex+1, endIndex);
                } else if (stmt.startsWith("@")) {
                    String expr = stmt.substring(1);
                    handleDirective(expr, lastIndex+1, endIndex);
                } else {
                    // Any section not starting with '=' or '@' is copied verbatim, including its
                    // surrounding whitespace.
                    addStatement(stmt, lastIndex, endIndex);
                }
                lastIndex = endIndex+2;
                // i+1 after the loop increment is endIndex+2, the first character after "%>".
                i = lastIndex - 1;
            } 
        }
        consumeLiteral(formula, lastIndex, formula.length(), false);
    }

    /**
     * Longest string run emitted as one literal. Longer runs are split into several Append calls.
     */
    private static final int MAX_LITERAL_LENGTH = 456;

    /**
     * Only USECRLF is accepted, with the value true or false in any letter case. The text on each
     * side of '=' is trimmed first. Any other name or value raises a FormulaException spanning the
     * directive text.
     */
    private void handleDirective(String expr, int lastIndex, int endIndex) throws FormulaException {
        String directive = StringUtils.leftStr(expr, "=").trim();
        String directiveValue = StringUtils.rightStr(expr, "=").trim();

        // The directive only affects literals added after it, because addLiteral reads useCRLF at
        // the time each literal is emitted.
        if (directive.equalsIgnoreCase("USECRLF")) {
            if (directiveValue.equalsIgnoreCase("false")) {
                useCRLF = false;
            }
            else if (directiveValue.equalsIgnoreCase("true")) {
                useCRLF = true;
            }
            else {
                throwLiteralException("Unrecognized directive value '"+directiveValue + "'", lastIndex, endIndex);
            }
        }
        else {
            throwLiteralException("Unrecognized directive '"+directive + "'", lastIndex, endIndex);
        }
    }

    /**
     * Builds start and end Locations from the given formula offsets, each with 0 as the first
     * component, and always throws.
     */
    private void throwLiteralException(String message, int startLocaion, int endLocation) throws FormulaException {
        FormulaException e = new FormulaException(message);
        e.setStartLocation(new Location(0, startLocaion));
        e.setEndLocation(new Location(0, endLocation));
        throw e;
    }

    /**
     * Normalises the line layout of a literal run before emitting it. A run that follows a
     * statement loses its first line when that line is only whitespace. For example, "<% x
     * %>\nHello" emits just "Hello".
     */
    private void consumeLiteral(String formula, int lastIndex, int endIndex, boolean trimTailingLineFeed) {
        String stringPart = formula.substring(lastIndex, endIndex);
        // inExpr is also false before anything is emitted, so a whitespace-only first line of the
        // whole formula is dropped too.
        if (!inExpr) {
            // Was in a statement
            // Remove the first line in the stringPart if it is empty.
            int firstLineFeed = stringPart.indexOf('\n');
            if (firstLineFeed != -1) {
                if (stringPart.substring(0, firstLineFeed).trim().length() == 0) {
                    stringPart = stringPart.substring(firstLineFeed+1);
                }
            }
        }

        if (trimTailingLineFeed && stringPart.endsWith("\n")) {
            // This was after a statement - code section.
            // We want to remove the line feed that appears after the code section.
            stringPart = stringPart.substring(0, stringPart.length() - 1);
        }

        // The original offsets are passed even when text was trimmed, so locations cover the
        // untrimmed run.
        addLiteral(stringPart, lastIndex, endIndex);
    }

    /**
     * Empty values emit nothing. Oversized values recurse on chunks of at most MAX_LITERAL_LENGTH.
     * For example, 1000 characters become chunks at offsets 0, 456 and 912 with lengths 456, 456
     * and 88, so each recursive call takes the else branch.
     */
    private void addLiteral(String value, int literalStart, int literalEnd) {
        // Add a literal value
        if (value.length() > 0) {
            if (value.length() > MAX_LITERAL_LENGTH) {
                // Split long literals into chunks of at most MAX_LITERAL_LENGTH characters.
                for (int i = 0; i < value.length(); i += MAX_LITERAL_LENGTH) {
                    int endIndex = Math.min(i+MAX_LITERAL_LENGTH , value.length());
                    String subValue = value.substring(i, endIndex);
                    addLiteral(subValue, literalStart + i, literalStart + i + subValue.length());
                }
                return;
            } else {
                // Carriage returns are stripped first, so mixed line endings are normalised before
                // the optional CRLF conversion.
                value = StringUtils.replace(value, "\r", ""); // Remove all '\r'
                if (useCRLF) {
                    value = StringUtils.replace(value, "\n", "\r\n"); // Replace '\n' to '\r\n'
                }
                value = EscapedStringLiteral.javaStringtoStringLiteral(value, true);
                String literal;
                // A value that is one character long after escaping is quoted with single quotes,
                // for example 'a'. Anything else uses double quotes.
                if (value.length()==1) {
                    literal = "'" + value + "'";
                } else {
                    literal = "\"" + value + "\"";
                }
                addExpression(literal, literalStart, literalEnd);
            }
        }
    }

    /**
     * Off until a USECRLF=true directive is seen.
     */
    private boolean useCRLF = false;

    /**
     * Records two locations. The "Append(" prefix maps to the position just before the source
     * text, typically the marker character. The expression text maps to its own source span.
     */
    private void addExpression(String expr, int literalStart, int literalEnd) {
        int startIndex = formulaCodeBuffer.length();
        if (inExpr) {
            appendToBuffer("\n  .Append(");
            locations.add(new LocationMatch(startIndex, formulaCodeBuffer.length(), literalStart - 1, literalStart - 1));
        } else {
            // From statement mode the Append result is assigned back to the variable, starting a
            // new statement.
            formulaCodeBuffer.append("\n");
            formulaCodeBuffer.append(varName).append(" = ").append(varName).append(".Append(");
            locations.add(new LocationMatch(startIndex, formulaCodeBuffer.length(), literalStart - 1, literalStart - 1));
        }
        locations.add(new LocationMatch(formulaCodeBuffer.length(), formulaCodeBuffer.length() + expr.length(), literalStart, literalEnd));
        appendToBuffer(expr);
        appendToBuffer(")");
        // Any following expression now chains with ".Append(" instead of starting a new
        // assignment.
        inExpr = true;
    }

    /**
     * Closes an open Append chain with ";" and a line break before copying the statement text.
     */
    private void addStatement(String stmt, int literalStart, int literalEnd) {
        if (inExpr) {
            appendToBuffer(";");
            newLine();
        }
        locations.add(new LocationMatch(formulaCodeBuffer.length(), formulaCodeBuffer.length() + stmt.length(), literalStart, literalEnd));
        appendToBuffer(stmt);
        inExpr = false;
    }

    private void appendToBuffer(String stmt) {
        formulaCodeBuffer.append(stmt);
    }

    void newLine() {
        appendToBuffer("\n");
    }

    public List getLocations() {
        return locations;
    }
}
