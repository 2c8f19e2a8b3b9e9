/*
 * Recursive-descent reader: nextValue dispatches on the first non-blank character to readObject,
 * readArray, nextString or nextToken. readObject and readArray call nextValue again for each
 * member or element, so nesting depth follows JSON depth on the call stack. Characters come one at
 * a time through next, which tracks line and column, and back pushes one character back. The
 * listener must be set before nextValue; a syntax error stops reading at once.
 */
package com.ixnodor.transform.runtime.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xml.sax.Locator;

/**
 * Reads JSON text and reports its structure to a JSONListener as it goes: object and array starts
 * and ends, and each scalar value with the name it is stored under. Values inside an array carry
 * the array's name; the top-level value carries the name given to nextValue. Strings are passed
 * unescaped, numbers and booleans as their text, and a JSON null as NULL. Each object is validated
 * by the listener before its end is reported. The tokenizer is also the locator of the current
 * line and column.
 */
public class JSONTokenizer implements Locator {
	/**
	 * The value passed for a JSON null; it prints as "null" but equals only itself, so a string
	 * "null" is not taken for it.
	 */
	public static final Object NULL = new Object() {
		public String toString() {
			return "null";
		}
	};

	private final Reader reader;
	private JSONListener jsonListener;
	/**
	 * Lines count from 1; column counts characters read on the current line, so it is 0 right
	 * after a newline and 1 after its first character.
	 */
	private int line = 1;
	private int column = 0;
	private char lastChar;
	private boolean usePrevious;
	/**
	 * The position before lastChar was read; next and back swap it with line and column, so the
	 * reported position follows the one character of pushback.
	 */
	private int previousLine;
	private int previousColumn;

	public JSONTokenizer(String text) {
		this(new StringReader(text));
	}

	public JSONTokenizer(Reader reader) {
		this.reader = reader.markSupported() ? reader : new BufferedReader(reader);
	}

	public void setJsonListener(JSONListener jsonListener) {
		this.jsonListener = jsonListener;
	}

	/**
	 * The last character read, '\0' at the end of the input.
	 */
	public char getLastChar() {
		return lastChar;
	}

	public int getLineNumber() {
		return line;
	}

	public int getColumnNumber() {
		return column;
	}

	public String getPublicId() {
		return null;
	}

	public String getSystemId() {
		return null;
	}

	/**
	 * The next character, '\0' at the end of the input.
	 */
	char next() throws JSONParsingException {
		if (usePrevious) {
			usePrevious = false;
			int l = line;
			int c = column;
			line = previousLine;
			column = previousColumn;
			previousLine = l;
			previousColumn = c;
			return lastChar;
		}
		int c;
		try {
			c = reader.read();
		} catch (IOException e) {
			throw new JSONParsingException(e.getMessage(), e);
		}
		previousLine = line;
		previousColumn = column;
		if (c < 0) {
			lastChar = '\0';
			return lastChar;
		}
		lastChar = (char) c;
		if (lastChar == '\n') {
			line++;
			column = 0;
		} else {
			column++;
		}
		return lastChar;
	}

	/**
	 * Steps back one character, so that next returns it again.
	 */
	void back() {
		// At the end of input nothing is pushed back, so next reads the reader again and keeps
		// returning '\0'.
		if (lastChar != '\0') {
			usePrevious = true;
			int l = line;
			int c = column;
			line = previousLine;
			column = previousColumn;
			previousLine = l;
			previousColumn = c;
		}
	}

	/**
	 * The next character that is not white space, '\0' at the end of the input.
	 */
	public char nextClean() throws JSONParsingException {
		char c;
		do {
			c = next();
		} while (c != '\0' && c <= ' ');
		return c;
	}

	/**
	 * Reads one value and reports it under name, with everything nested in it.
	 */
	public void nextValue(String name) throws JSONParsingException {
		char c = nextClean();
		switch (c) {
		case '{':
			readObject(name);
			break;
		case '[':
			readArray(name);
			break;
		case '"':
		case '\'':
			jsonListener.onElementValue(name, nextString(c));
			break;
		case '\0':
			throw syntaxError("A value is expected but the input ended");
		default:
			back();
			// A bare value is reread from its first character; an empty token means that character
			// cannot start a value, e.g. the ] in [1,] gives Unexpected character ']'.
			String token = nextToken();
			if (token.length() == 0) {
				throw syntaxError("Unexpected character '" + c + "'");
			}
			// Only the exact word null becomes NULL; any other bare word, such as true or 1e5,
			// reaches the listener as its text without a check against JSON syntax.
			jsonListener.onElementValue(name, token.equals("null") ? NULL : token);
		}
	}

	private void readObject(String name) throws JSONParsingException {
		jsonListener.onJSONObjectStart(name);
		char c = nextClean();
		if (c != '}') {
			back();
			while (true) {
				c = nextClean();
				if (c != '"' && c != '\'') {
					// Also catches a trailing comma: in {"a":1,} the } found where a name should
					// be fails here.
					throw syntaxError("A quoted member name is expected but found '" + c + "'");
				}
				String key = nextString(c);
				if (nextClean() != ':') {
					throw syntaxError("':' is expected after member name \"" + key + "\"");
				}
				nextValue(key);
				c = nextClean();
				if (c == '}') {
					break;
				}
				if (c != ',') {
					throw syntaxError("',' or '}' is expected but found '" + c + "'");
				}
			}
		}
		// validate runs for empty objects too, and before the end event, so the listener can
		// reject the object while it is still open.
		jsonListener.validate();
		jsonListener.onJSONObjectEnd(name);
	}

	private void readArray(String name) throws JSONParsingException {
		jsonListener.onJSONArrayStart(name);
		char c = nextClean();
		if (c != ']') {
			back();
			while (true) {
				// Each element is reported under the array's own name, so [1,2] read as ids gives
				// two values named ids.
				nextValue(name);
				c = nextClean();
				if (c == ']') {
					break;
				}
				if (c != ',') {
					throw syntaxError("',' or ']' is expected but found '" + c + "'");
				}
			}
		}
		jsonListener.onJSONArrayEnd(name);
	}

	/**
	 * The text up to the closing quote, with escapes resolved.
	 */
	private String nextString(char quote) throws JSONParsingException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = next();
			if (c == quote) {
				return sb.toString();
			}
			switch (c) {
			case '\0':
			case '\n':
			case '\r':
				throw syntaxError("Unterminated string");
			case '\\':
				c = next();
				switch (c) {
				case 'b':
					sb.append('\b');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'u':
					char[] hex = new char[4];
					for (int i = 0; i < 4; i++) {
						hex[i] = next();
					}
					try {
						sb.append((char) Integer.parseInt(new String(hex), 16));
					} catch (NumberFormatException e) {
						throw syntaxError("Illegal escape \\u" + new String(hex));
					}
					break;
				case '"':
				case '\'':
				case '\\':
				case '/':
					sb.append(c);
					break;
				default:
					throw syntaxError("Illegal escape \\" + c);
				}
				break;
			default:
				sb.append(c);
			}
		}
	}

	/**
	 * An unquoted value: the characters up to white space or a delimiter.
	 */
	private String nextToken() throws JSONParsingException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = next();
			// Stops before white space or any delimiter and pushes it back for the caller; for 12,
			// the token is 12 and the comma remains.
			if (c == '\0' || c <= ' ' || ",:]}/\\\"[{;=#'".indexOf(c) >= 0) {
				back();
				return sb.toString().trim();
			}
			sb.append(c);
		}
	}

	private JSONParsingException syntaxError(String message) {
		// The position is the one just after the offending character; it is also stored as the
		// line and column context properties.
		JSONParsingException e = new JSONParsingException(message + " at line " + line + ", column " + column);
		e.setContextProperty("line", String.valueOf(line));
		e.setContextProperty("column", String.valueOf(column));
		return e;
	}
}
