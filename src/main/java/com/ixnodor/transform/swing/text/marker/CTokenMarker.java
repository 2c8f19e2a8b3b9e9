/*
 * Scans one line of C, C++ or Java-like text as a small state machine. The state is 0 plain, 1 or
 * 2 comment, 3 string or 4 character; it comes in from the line above and is returned for the line
 * below. Plain text stays unemitted from lastOffset until a separator ends a word, and then
 * doKeyword may split off a keyword run. Quotes, comments and labels flush the pending text before
 * they start. Only slash-star comments carry past the line end; an unclosed string or character is
 * closed here as invalid.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.Token;

/**
 * Marks C-like text: comments in slash-star and after two slashes (id 1, id 2 for doc comments
 * opened with slash-star-star), double-quoted strings (3), single-quoted characters (4), labels
 * (5), the keywords of the keyword map, and, for C and C++, preprocessor lines starting with
 * '#' (7). A string left open at the end of the line is invalid (10).
 */
public class CTokenMarker extends TokenMarker {

	/**
	 * When true, a line whose first non-blank character is an unescaped '#' is marked as id 7 from
	 * the '#' to the end of the line.
	 */
	protected final boolean cpp;
	protected KeywordMap keywords;

	/** The start of the text not yet emitted. */
	protected int lastOffset;

	/** The start of the current word. */
	protected int lastKeyword;

	public CTokenMarker(boolean cpp, KeywordMap keywords) {
		this.cpp = cpp;
		this.keywords = keywords;
	}

	protected byte markTokensImpl(byte token, Line line, int lineIndex) {
		char[] array = line.getArray();
		int offset = line.getOffset();
		lastOffset = offset;
		lastKeyword = offset;
		int length = line.getCount() + offset;
		boolean backslash = false;

		loop: for (int i = offset; i < length; i++) {
			int i1 = i + 1;
			char c = array[i];
			// A backslash toggles this flag and is otherwise skipped, so two backslashes cancel
			// each other. Only an odd run of backslashes escapes the next quote or '#'.
			if (c == '\\') {
				backslash = !backslash;
				continue;
			}
			switch (token) {
			case 0:
				switch (c) {
				case '#':
					if (backslash) {
						backslash = false;
					} else if (cpp && isBlank(array, offset, i)) {
						addToken(i - lastOffset, token);
						addToken(length - i, (byte) 7);
						lastOffset = lastKeyword = length;
						break loop;
					}
					break;
				case '"':
					doKeyword(line, i, c);
					if (backslash) {
						backslash = false;
					} else {
						addToken(i - lastOffset, token);
						token = 3;
						lastOffset = lastKeyword = i;
					}
					break;
				case '\'':
					doKeyword(line, i, c);
					if (backslash) {
						backslash = false;
					} else {
						addToken(i - lastOffset, token);
						token = 4;
						lastOffset = lastKeyword = i;
					}
					break;
				case ':':
					// lastKeyword still at offset means no separator has been seen yet, so the
					// line begins with one unbroken word. With "foo:", all four characters, colon
					// included, become one label run.
					if (lastKeyword == offset && !isBlank(array, offset, i)) {
						if (doKeyword(line, i, c)) {
							break;
						}
						backslash = false;
						addToken(i1 - lastOffset, (byte) 5);
						lastOffset = lastKeyword = i1;
					} else if (doKeyword(line, i, c)) {
						break;
					}
					break;
				case '/':
					backslash = false;
					doKeyword(line, i, c);
					if (length - i > 1) {
						if (array[i1] == '*') {
							addToken(i - lastOffset, token);
							lastOffset = lastKeyword = i;
							token = (length - i > 2 && array[i + 2] == '*') ? (byte) 2 : (byte) 1;
							i++;
						} else if (array[i1] == '/') {
							addToken(i - lastOffset, token);
							// The rest of the line, the slashes included, becomes one comment run,
							// and the loop ends so nothing after it is scanned.
							addToken(length - i, (byte) 1);
							lastOffset = lastKeyword = length;
							break loop;
						}
					}
					break;
				default:
					backslash = false;
					// Letters, digits, '_' and '$' extend the current word; any other character
					// ends it.
					if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
						doKeyword(line, i, c);
					}
					break;
				}
				break;
			case 1:
			case 2:
				backslash = false;
				if (c == '*' && length - i > 1 && array[i1] == '/') {
					i++;
					addToken(i + 1 - lastOffset, token);
					token = 0;
					lastOffset = lastKeyword = i + 1;
				}
				break;
			case 3:
				// A quote right after an odd backslash belongs to the string, so "a\"b" stays one
				// string run.
				if (backslash) {
					backslash = false;
				} else if (c == '"') {
					addToken(i1 - lastOffset, token);
					token = 0;
					lastOffset = lastKeyword = i1;
				}
				break;
			case 4:
				if (backslash) {
					backslash = false;
				} else if (c == '\'') {
					addToken(i1 - lastOffset, token);
					token = 0;
					lastOffset = lastKeyword = i1;
				}
				break;
			default:
				throw new IllegalStateException("Invalid state: " + token);
			}
		}

		// A word that reaches the line end has no separator after it, so it is checked here with
		// the line end as its end.
		if (token == 0) {
			doKeyword(line, length, '\0');
		}
		switch (token) {
		// Strings and characters never continue onto the next line: the open rest is marked
		// invalid and the next line starts plain.
		case 3:
		case 4:
			addToken(length - lastOffset, (byte) 10);
			token = 0;
			break;
		default:
			addToken(length - lastOffset, token);
			break;
		}
		return token;
	}

	private static boolean isBlank(char[] array, int from, int to) {
		for (int i = from; i < to; i++) {
			if (!Character.isWhitespace(array[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Called at the end of each word: the word from lastKeyword to i is emitted with its
	 * keyword id if it is a keyword.
	 * @param c the character at i, after the word
	 * @return true if the character was taken as part of a token.
	 */
	protected boolean doKeyword(Line line, int i, char c) {
		int i1 = i + 1;
		int len = i - lastKeyword;
		byte id = keywords.lookup(line, lastKeyword, len);
		if (id != Token.NULL) {
			if (lastKeyword != lastOffset) {
				addToken(lastKeyword - lastOffset, Token.NULL);
			}
			addToken(len, id);
			// lastOffset moves to i, not past it, so the separator stays in the pending plain
			// text. In "int x" with Java's keywords, at the space (i=3) "int" is emitted as id 8,
			// lastOffset becomes 3 and lastKeyword becomes 4.
			lastOffset = i;
		}
		lastKeyword = i1;
		return false;
	}
}
