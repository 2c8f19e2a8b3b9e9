package com.ixnodor.transform.design.swift.fieldformat;

import com.sandstone.vparse.SSYaccStackElement;

/**
 * Parser stack entry of the field-format grammar: the text of a token (a length, a type letter,
 * a separator) or the format built for a grammar symbol.
 */
class FormatStackElement extends SSYaccStackElement {

	private String string;
	private FormatSpec format;

	void setString(String string) {
		this.string = string;
	}

	/**
	 * The text set on this element, else the text of the token it was shifted for.
	 */
	String getString() {
		// A string that was set explicitly wins. Otherwise a new String is made from the lexeme's
		// characters, and null is returned when there is neither.
		if (string == null && lexeme() != null) {
			return new String(lexeme().lexeme());
		}
		return string;
	}

	void setFormat(FormatSpec format) {
		this.format = format;
	}

	FormatSpec getFormat() {
		return format;
	}
}
