/*
 * Scans HTML one line at a time. The state (plain, tag, attribute value, comment, entity or
 * script) comes in from the line above and is returned for the next, so comments, tags and script
 * bodies can span lines. Text is emitted in runs from lastOffset at each change of state. An
 * opening script tag is flagged in the line's LineInfo until its '>', after which the text is
 * scanned as script and scriptWord picks out keywords from a fixed map.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.LineUtils;

/**
 * Marks HTML and XML: tags (6) with their quoted attribute values (3), comments (1), entities
 * such as &amp;amp; (5). With JavaScript on, the keywords inside script elements are marked
 * too (6, literals 4).
 */
public class HTMLTokenMarker extends TokenMarker {

	/** Inside a tag, after its name. */
	private static final byte TAG = 6;
	/** Inside a quoted attribute value of a tag. */
	private static final byte VALUE = 3;
	private static final byte COMMENT = 1;
	private static final byte ENTITY = 5;
	/** Inside a script element. */
	private static final byte SCRIPT = 100;

	/**
	 * Built on first use by getScriptKeywords and then shared by all instances.
	 */
	private static KeywordMap scriptKeywords;

	private final boolean js;

	public HTMLTokenMarker() {
		this(true);
	}

	/**
	 * @param js true to mark the keywords of script elements
	 */
	public HTMLTokenMarker(boolean js) {
		this.js = js;
	}

	protected byte markTokensImpl(byte token, Line line, int lineIndex) {
		char[] array = line.getArray();
		int offset = line.getOffset();
		int lastOffset = offset;
		int length = line.getCount() + offset;
		int wordStart = offset;
		// Set to the quote that opened a value and matched to end it, so a single-quoted value may
		// contain double quotes.
		char quote = '"';

		for (int i = offset; i < length; i++) {
			char c = array[i];
			switch (token) {
			case 0:
				if (c == '<') {
					addToken(i - lastOffset, token);
					lastOffset = i;
					// Skipping "!--" keeps its dashes from being read as the end of the comment;
					// "<!-- a -->" becomes one comment run.
					if (LineUtils.regionMatches(false, line, i + 1, "!--")) {
						token = COMMENT;
						i += 3;
					} else {
						token = TAG;
						if (js && LineUtils.regionMatches(true, line, i + 1, "script")) {
							// The flag on this line's LineInfo tells the '>' ending the tag to
							// switch to script. Case is ignored, so "<SCRIPT" sets it too.
							lineInfo[lineIndex].obj = Boolean.TRUE;
						}
					}
				} else if (c == '&') {
					addToken(i - lastOffset, token);
					lastOffset = i;
					token = ENTITY;
				}
				break;
			case TAG:
				if (c == '"' || c == '\'') {
					addToken(i - lastOffset, token);
					lastOffset = i;
					quote = c;
					token = VALUE;
				} else if (c == '>') {
					addToken(i + 1 - lastOffset, token);
					lastOffset = i + 1;
					// The flag is read and cleared at the '>', so only the tag that set it leads
					// into script. wordStart restarts just after the '>'.
					token = Boolean.TRUE.equals(lineInfo[lineIndex].obj) ? SCRIPT : 0;
					lineInfo[lineIndex].obj = null;
					wordStart = lastOffset;
				}
				break;
			case VALUE:
				if (c == quote) {
					addToken(i + 1 - lastOffset, token);
					lastOffset = i + 1;
					token = TAG;
				}
				break;
			case COMMENT:
				if (LineUtils.regionMatches(false, line, i, "-->")) {
					addToken(i + 3 - lastOffset, token);
					lastOffset = i + 3;
					i += 2;
					token = 0;
				}
				break;
			case ENTITY:
				if (c == ';') {
					addToken(i + 1 - lastOffset, token);
					lastOffset = i + 1;
					token = 0;
				} else if (!Character.isLetterOrDigit(c) && c != '#') {
					// An entity broken off by any other character is marked invalid. i-- makes
					// that character be read again in plain state, so in "&amp<b>" the '<' still
					// opens a tag.
					addToken(i - lastOffset, (byte) 10);
					lastOffset = i;
					token = 0;
					i--;
				}
				break;
			case SCRIPT:
				// The word just before the closing tag is checked first. The text up to the '<' is
				// then emitted as plain, and the closing tag itself is scanned as a tag.
				if (LineUtils.regionMatches(true, line, i, "</script")) {
					lastOffset = scriptWord(line, wordStart, i, lastOffset);
					addToken(i - lastOffset, (byte) 0);
					lastOffset = i;
					token = TAG;
				} else if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
					lastOffset = scriptWord(line, wordStart, i, lastOffset);
					wordStart = i + 1;
				}
				break;
			default:
				throw new IllegalStateException("Invalid state: " + token);
			}
		}
		// Script text left at the line end is flushed as plain after its last keyword. An entity
		// without ';' is marked invalid and does not carry onto the next line.
		if (token == SCRIPT) {
			lastOffset = scriptWord(line, wordStart, length, lastOffset);
			addToken(length - lastOffset, (byte) 0);
		} else if (token == ENTITY) {
			addToken(length - lastOffset, (byte) 10);
			token = 0;
		} else {
			addToken(length - lastOffset, token);
		}
		return token;
	}

	/**
	 * Emits the script word from start to end if it is a keyword.
	 * @return the new start of the text not yet emitted
	 */
	private int scriptWord(Line line, int start, int end, int lastOffset) {
		byte id = getScriptKeywords().lookup(line, start, end - start);
		// Id 0 means the word is no keyword, so nothing is emitted and the pending plain text
		// keeps growing.
		if (id == 0) {
			return lastOffset;
		}
		addToken(start - lastOffset, (byte) 0);
		addToken(end - start, id);
		return end;
	}

	private static KeywordMap getScriptKeywords() {
		if (scriptKeywords == null) {
			// The map is case-sensitive, so "Function" is not marked.
			scriptKeywords = new KeywordMap(false);
			String[] keywords = { "function", "var", "let", "const", "if", "else", "for", "while", "do",
					"return", "break", "continue", "switch", "case", "default", "new", "delete",
					"typeof", "instanceof", "in", "try", "catch", "finally", "throw", "with" };
			String[] literals = { "this", "null", "undefined", "true", "false" };
			JavaTokenMarker.add(scriptKeywords, keywords, (byte) 6);
			JavaTokenMarker.add(scriptKeywords, literals, (byte) 4);
		}
		return scriptKeywords;
	}
}
