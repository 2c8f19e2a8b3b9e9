/*
 * Checked parse error that records a character position. getMessage appends that position to the
 * text.
 */
package com.ixnodor.transform.design.datagen.pattern;

@SuppressWarnings("serial")
public class PatternException extends Exception {
	int location;
	PatternException (int location) { this.location=location; };
	PatternException (String mes, int location) { super(mes); this.location=location; };
    /**
     * With the position-only constructor the base message is null, so the text starts with "null".
     */
    @Override
    public String getMessage() { return super.getMessage()+" at char position "+location+"."; }
}
