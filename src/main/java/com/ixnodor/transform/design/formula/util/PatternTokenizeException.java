/*
 * Unchecked error thrown by PatternTokenizer when a pattern's place holders cannot be parsed.
 */
package com.ixnodor.transform.design.formula.util;

class PatternTokenizeException extends RuntimeException {

	PatternTokenizeException(String s) {
		super(s);
	}
}
