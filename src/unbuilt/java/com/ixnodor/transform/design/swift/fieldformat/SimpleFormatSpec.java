/*
 * Describes one field format and renders it back to format text. The format is either a typed
 * length pattern, with an optional line count, minimum length and exact flag, or a fixed literal
 * string. The parser creates these and sets lines, minimum length or optional after construction.
 */
package com.ixnodor.transform.design.swift.fieldformat;

public class SimpleFormatSpec extends FormatSpec {
	char		type;
	int		maxlength;
	int 		minlength;
	int		lines;
	boolean exact;
	boolean 		optional;
	String		exactLiteral;
	private boolean special;

	private static final long serialVersionUID = 4504445977356796024L;

	public static final char NUMERIC = 'n';
	public static final char ALPHABETIC = 'a';
	public static final char ALPHANUMERIC='c';
	public static final char HEXADECIMAL='h';
	public static final char XCHARSET = 'x';
	public static final char YCHARSET = 'y';
	public static final char ZCHARSET = 'z';
	public static final char SPACE = 'e';
	public static final char DOUBLE = 'd';
	public static final char ALPHABETIC_LITERAL = 'l';

	public SimpleFormatSpec(char p_type,int length,boolean exact) {
		type = p_type;
		maxlength = length;
		this.exact = exact;
	}
	
	public SimpleFormatSpec(String literal) {
		this(literal ,false);
	}
	
	/**
	 * A literal gets type ALPHABETIC_LITERAL, the exact flag and a maximum length equal to its
	 * character count, so "ABC" gives length 3.
	 */
	public SimpleFormatSpec(String p_exactLiteral, boolean isSubFieldFormat) {
		exactLiteral = p_exactLiteral;
		special = isSubFieldFormat;
		type = ALPHABETIC_LITERAL;
		maxlength = p_exactLiteral.length();
		exact = true;
	}

	public char getType(){
		return type;
	}
	public void setLines(int p_lines) {
		lines = p_lines;
	}
	public void setMinLength(int min) {
		minlength = min;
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
	public void setOptional(boolean boo) {
		optional = boo;
	}
	public boolean isExact() {
		return exact;
	}
	public boolean isOptional() {
		return optional;
	}
	private StringBuffer getFormatOnlyText() {
		StringBuffer toRet = new StringBuffer();
		if ( exactLiteral != null ) {
			if ( special ) {
				toRet.append("'");
			} 
			toRet.append(exactLiteral);
			if ( special ) {
				toRet.append("'");
			} 
		} else {
			if( lines != 0 ) {
				toRet.append(lines);
				toRet.append("*");
			}
			if ( minlength != 0 ) {
				toRet.append(minlength);
				toRet.append("-");
			}
			toRet.append(maxlength);
			if( exact ){ 
				toRet.append("!");
			}
			toRet.append(type);
		}
		return toRet;
	}


	public FormatSpec[] getValidFormats() {
		return new FormatSpec[]{this};
	}
	public String getFormatText() {
		StringBuffer toRet = getFormatOnlyText();
		// Optional wraps the whole text, so 3!n becomes [3!n].
		if( optional ) {
			toRet.insert(0,'[');
			toRet.append(']');
		} 
		return toRet.toString();
	}
	public boolean isLiteral() {
		if( exactLiteral != null ) {
			return true;
		} else {
			return false;
		}
	}
}
