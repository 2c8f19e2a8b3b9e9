/*
 * Describes one element of a field format: either a run of characters with a type code, a maximum
 * length, an optional minimum length, a line count and an exact flag, or a fixed literal string.
 * getFormatText rebuilds the notation text from these fields, so whatever the constructors and
 * setters store decides what it prints. getValidFormats offers only this spec itself.
 */
package com.ixnodor.transform.design.swift.fieldformat;

public class SimpleFormatSpec extends FormatSpec {

	public SimpleFormatSpec(char type, int maxlength, boolean exact) {
		this.type = type;
		this.maxlength = maxlength;
		this.exact = exact;
	}

	public SimpleFormatSpec(String literal) {
		this(literal, false);
	}

	/**
	 * The literal must be non-null because its length becomes maxlength; the spec is always exact
	 * and typed ALPHABETIC_LITERAL, and special makes the printed form quote the literal, so ABC
	 * prints as 'ABC'.
	 */
	public SimpleFormatSpec(String literal, boolean special) {
		exactLiteral = literal;
		this.special = special;
		type = ALPHABETIC_LITERAL;
		maxlength = literal.length();
		exact = true;
	}

	public char getType() {
		return type;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public void setMinLength(int minlength) {
		this.minlength = minlength;
	}

	public int getMinLength() {
		return minlength;
	}

	public int getLength() {
		return maxlength;
	}

	public int getLines() {
		return lines;
	}

	public String getLiteral() {
		return exactLiteral;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public boolean isExact() {
		return exact;
	}

	public boolean isOptional() {
		return optional;
	}

	private StringBuffer getFormatOnlyText() {
		StringBuffer toRet = new StringBuffer();
		if (exactLiteral != null) {
			if (special) {
				toRet.append("'");
			}
			toRet.append(exactLiteral);
			if (special) {
				toRet.append("'");
			}
		} else {
			if (lines != 0) {
				toRet.append(lines);
				toRet.append("*");
			}
			if (minlength != 0) {
				toRet.append(minlength);
				toRet.append("-");
			}
			toRet.append(maxlength);
			if (exact) {
				toRet.append("!");
			}
			toRet.append(type);
		}
		return toRet;
	}

	public FormatSpec[] getValidFormats() {
		return new FormatSpec[] { this };
	}

	/**
	 * The optional flag wraps the whole text in brackets, so "4!c" becomes "[4!c]".
	 */
	public String getFormatText() {
		StringBuffer toRet = getFormatOnlyText();
		if (optional) {
			toRet.insert(0, '[');
			toRet.append(']');
		}
		return toRet.toString();
	}

	char type;

	int maxlength;

	int minlength;

	int lines;

	boolean exact;

	boolean optional;

	String exactLiteral;

	private boolean special;

	public static final char NUMERIC = 'n';

	public static final char ALPHABETIC = 'a';

	public static final char ALPHANUMERIC = 'c';

	public static final char HEXADECIMAL = 'h';

	public static final char XCHARSET = 'x';

	public static final char YCHARSET = 'y';

	public static final char ZCHARSET = 'z';

	public static final char SPACE = 'e';

	public static final char DOUBLE = 'd';

	public static final char ALPHABETIC_LITERAL = 'l';

	private static final long serialVersionUID = 4504445977356796024L;

	public boolean isLiteral() {
		return this.exactLiteral != null;
	}
}
