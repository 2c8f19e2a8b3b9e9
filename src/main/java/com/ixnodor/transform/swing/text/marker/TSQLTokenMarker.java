/*
 * Scans one line of Transact-SQL, starting in the state left by the line above. The states are 0
 * plain, 1 inside a slash-star comment, and 3, 4 or 9 inside single-quoted, double-quoted or
 * bracketed text. Plain text builds up from lastOffset and is split at each separator by word,
 * which looks the word up in one shared case-insensitive map. Only slash-star comments go on to
 * the next line; quoted text left open ends as invalid.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.Token;

/**
 * Transact-SQL token marker: comments after "--" and in slash-star (1), strings in single quotes
 * (3), identifiers in double quotes or brackets (4), and keywords in any case: statements (6),
 * functions (7) and data types (8).
 */
public class TSQLTokenMarker extends TokenMarker {

	private static KeywordMap sqlKeywords;

	/**
	 * The start of the text not yet emitted; lastKeyword is the start of the current word. Both
	 * are reset at the start of each line.
	 */
	private int lastOffset;
	private int lastKeyword;

	public TSQLTokenMarker() {
	}

	protected byte markTokensImpl(byte token, Line line, int lineIndex) {
		char[] array = line.getArray();
		int offset = line.getOffset();
		lastOffset = offset;
		lastKeyword = offset;
		int length = line.getCount() + offset;

		loop: for (int i = offset; i < length; i++) {
			char c = array[i];
			switch (token) {
			case 0:
				// "--" first ends the current word, then the rest of the line becomes one comment
				// run.
				if (c == '-' && i + 1 < length && array[i + 1] == '-') {
					word(line, i);
					addToken(i - lastOffset, token);
					addToken(length - i, (byte) 1);
					lastOffset = length;
					break loop;
				} else if (c == '/' && i + 1 < length && array[i + 1] == '*') {
					word(line, i);
					addToken(i - lastOffset, token);
					lastOffset = i;
					token = 1;
					i++;
				} else if (c == '\'' || c == '"' || c == '[') {
					word(line, i);
					addToken(i - lastOffset, token);
					lastOffset = i;
					// 9 is only a state for '['. At the closing ']' its run is emitted with id 4,
					// so [Order Details] looks like a double-quoted name.
					token = c == '\'' ? (byte) 3 : c == '"' ? (byte) 4 : (byte) 9;
				} else if (!Character.isLetterOrDigit(c) && c != '_' && c != '@' && c != '#' && c != '$') {
					word(line, i);
				}
				break;
			case 1:
				if (c == '*' && i + 1 < length && array[i + 1] == '/') {
					i++;
					addToken(i + 1 - lastOffset, token);
					lastOffset = lastKeyword = i + 1;
					token = 0;
				}
				break;
			case 3:
			case 4:
			case 9:
				// The closing character depends on the state: ' for 3, " for 4 and ] for 9. A
				// doubled quote inside, as in 'it''s', closes and then reopens, giving two runs
				// with the same id.
				if (c == (token == 3 ? '\'' : token == 4 ? '"' : ']')) {
					addToken(i + 1 - lastOffset, token == 9 ? (byte) 4 : token);
					lastOffset = lastKeyword = i + 1;
					token = 0;
				}
				break;
			default:
				throw new IllegalStateException("Invalid state: " + token);
			}
		}
		if (token == 0) {
			// Ends a word that runs up to the line end.
			word(line, length);
		}
		switch (token) {
		case 3:
		case 4:
		case 9:
			// Unclosed quoted text is marked invalid, and the next line starts plain.
			addToken(length - lastOffset, (byte) 10);
			token = 0;
			break;
		default:
			addToken(length - lastOffset, token);
		}
		return token;
	}

	/** Ends the word before i, emitting it if it is a keyword. */
	private void word(Line line, int i) {
		// Example: in "select--x" at i=6, the word from 0 is 6 characters long and "select" gives
		// id 6. The empty plain run before it is skipped, and lastOffset becomes 6.
		int len = i - lastKeyword;
		byte id = getKeywords().lookup(line, lastKeyword, len);
		if (id != Token.NULL) {
			addToken(lastKeyword - lastOffset, Token.NULL);
			addToken(len, id);
			// The separator at i stays pending as plain text.
			lastOffset = i;
		}
		lastKeyword = i + 1;
	}

	public static KeywordMap getKeywords() {
		if (sqlKeywords == null) {
			// With true, the words are stored upper-cased and matched in any case.
			sqlKeywords = new KeywordMap(true);
			String[] statements = { "add", "all", "alter", "and", "any", "as", "asc", "begin", "between", "by",
					"case", "cascade", "check", "close", "commit", "constraint", "create", "cross", "cursor",
					"declare", "default", "delete", "desc", "distinct", "drop", "else", "end", "escape", "exec",
					"execute", "exists", "fetch", "for", "foreign", "from", "full", "go", "grant", "group",
					"having", "if", "in", "index", "inner", "insert", "into", "is", "join", "key", "left",
					"like", "not", "null", "on", "open", "or", "order", "outer", "primary", "procedure",
					"references", "return", "revoke", "right", "rollback", "select", "set", "table", "then",
					"top", "transaction", "trigger", "truncate", "union", "unique", "update", "values",
					"view", "when", "where", "while", "with" };
			String[] functions = { "avg", "cast", "coalesce", "convert", "count", "getdate", "isnull", "len",
					"lower", "ltrim", "max", "min", "rtrim", "substring", "sum", "upper" };
			String[] types = { "bigint", "binary", "bit", "char", "date", "datetime", "decimal", "float",
					"image", "int", "integer", "money", "nchar", "ntext", "numeric", "nvarchar", "real",
					"smallint", "text", "time", "timestamp", "tinyint", "varbinary", "varchar" };
			// Ids used: 6 for statements, 7 for functions, 8 for data types.
			JavaTokenMarker.add(sqlKeywords, statements, (byte) 6);
			JavaTokenMarker.add(sqlKeywords, functions, (byte) 7);
			JavaTokenMarker.add(sqlKeywords, types, (byte) 8);
		}
		return sqlKeywords;
	}
}
