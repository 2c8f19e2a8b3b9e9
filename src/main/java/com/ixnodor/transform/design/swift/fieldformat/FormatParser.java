/*
 * Builds a new lexer over the text, and a new parser over that lexer, on every call. Only one
 * parse runs at a time because the method is synchronized. A true result from parse() marks a
 * failure, and the partial result is then dropped.
 */
package com.ixnodor.transform.design.swift.fieldformat;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexStringConsumer;

/**
 * Parses a SWIFT field format such as "4!a2!a2!c[3!c]" or "3!a15d" into its FormatSpec tree
 * with the generated lexer and parser of the format grammar.
 */
public class FormatParser {

	/**
	 * Returns the parsed format, or null when the text breaks the format grammar (the parser
	 * reports the error on standard error).
	 */
	public static synchronized FormatSpec parseFormat(String format) {
		SSLex lex = new SSLex(new swiftformatLexTable(), new SSLexStringConsumer(format));
		swiftformatYaccClass parser = new swiftformatYaccClass(new swiftformatYaccTable(), lex);
		if (parser.parse()) {
			return null;
		}
		return parser.getParsedFormat();
	}
}
