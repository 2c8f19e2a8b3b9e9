/*
 * Holds the end state of each line of a document, plus one reused token list that markTokens fills
 * for one line at a time. markTokens takes the state left by the line above and lets the
 * subclass's markTokensImpl emit runs through addToken. It then appends an END token and stores
 * the new state. If that state differs from the stored one, nextLineRequested tells the caller to
 * mark the line below again. insertLines and deleteLines shift the LineInfo array with the text
 * and lower lastLine, so the states of edited lines count as unknown.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.SyntaxStyle;
import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.Token;

import java.awt.Color;

/**
 * Splits the lines of a text into tokens for syntax colouring. A subclass scans one line in
 * {@link #markTokensImpl(byte, Line, int)}, emitting runs with {@link #addToken(int, byte)}, and
 * returns the state the next line starts in (e.g. inside a comment). The marker keeps that state
 * for each line, so lines must be marked from the top; {@link #insertLines(int, int)} and
 * {@link #deleteLines(int, int)} keep the states in step with the text.
 *
 * Token ids: 0 plain, 1 and 2 comments, 3 and 4 literals, 5 label, 6 to 8 keywords, 9 operator,
 * 10 invalid; markers may use ids up to 12 where their styles have them.
 */
public abstract class TokenMarker {

	/** The state at the end of each line, and what the marker keeps with it. */
	protected LineInfo[] lineInfo;

	/** The number of lines. */
	protected int length;

	/** The last line whose state is known to be right, or -1. */
	protected int lastLine = -1;

	/** Set when the state at the end of the line just marked changed. */
	protected boolean nextLineRequested;

	/**
	 * firstToken is the head of one list reused for every line. lastToken is the last token
	 * written for the current line, and is null before the first one.
	 */
	protected Token firstToken;
	protected Token lastToken;

	protected TokenMarker() {
	}

	/**
	 * Marks one line.
	 * @param lineIndex the line's number; the lines above it must have been marked
	 * @return the first of the line's tokens; the list ends with a Token.END token.
	 */
	public Token markTokens(Line line, int lineIndex) {
		// Marking past the last known line first adds lines at the end. With 3 lines and lineIndex
		// 5, three LineInfo entries are added and the count becomes 6.
		if (lineIndex >= length) {
			insertLines(length, lineIndex - length + 1);
		}
		// Clearing lastToken makes addToken overwrite the list from its head. The tokens returned
		// by the previous call are therefore reused, and must be read before the next call.
		lastToken = null;
		LineInfo info = lineInfo[lineIndex];
		LineInfo prev = lineIndex == 0 ? null : lineInfo[lineIndex - 1];
		byte oldToken = info.token;
		// The first line starts in plain state (Token.NULL).
		byte token = markTokensImpl(prev == null ? Token.NULL : prev.token, line, lineIndex);
		info.token = token;
		// When the same line is marked again right after it asked for the next line, the request
		// is kept instead of being cleared by an unchanged state.
		if (!(lastLine == lineIndex && nextLineRequested)) {
			nextLineRequested = oldToken != token;
		}
		lastLine = lineIndex;
		// A zero-length END token closes the list. Tokens after it may be left over from a longer
		// line and do not belong to this one.
		addToken(0, Token.END);
		return firstToken;
	}

	/**
	 * Scans one line.
	 * @param token the state at the end of the line above
	 * @return the state at the end of this line
	 */
	protected abstract byte markTokensImpl(byte token, Line line, int lineIndex);

	/** @return false if no token can span lines, so no line depends on the one above. */
	public boolean supportsMultilineTokens() {
		return true;
	}

	/** Lines were inserted into the text at index. */
	public void insertLines(int index, int lines) {
		if (lines <= 0) {
			return;
		}
		length += lines;
		ensureCapacity(length);
		int len = index + lines;
		// Example: inserting 2 lines at 5 moves the entries from 5 onward to 7 onward. Fresh
		// LineInfo objects then fill slots 5 and 6.
		System.arraycopy(lineInfo, index, lineInfo, len, lineInfo.length - len);
		for (int i = index + lines - 1; i >= index; i--) {
			lineInfo[i] = new LineInfo();
		}
		// The states from index onward are no longer known, so lastLine drops below index.
		lastLine = Math.min(lastLine, index - 1);
	}

	/** Lines were removed from the text at index. */
	public void deleteLines(int index, int lines) {
		if (lines <= 0) {
			return;
		}
		int len = index + lines;
		length -= lines;
		// The entries after the removed lines move down to index.
		System.arraycopy(lineInfo, len, lineInfo, index, lineInfo.length - len);
		lastLine = Math.min(lastLine, index - 1);
	}

	public int getLineCount() {
		return length;
	}

	/** @return true if the lines below the one just marked must be marked again. */
	public boolean isNextLineRequested() {
		return nextLineRequested;
	}

	/**
	 * @return the styles by token id. The default styles colour comments green, literals purple
	 * and keywords dark red and blue.
	 */
	public SyntaxStyle[] getSyntaxStyles() {
		// Thirteen styles, one for each id from 0 to 12, in a new array on every call.
		SyntaxStyle[] styles = new SyntaxStyle[13];
		styles[0] = new SyntaxStyle(Color.black, false, false);
		styles[1] = new SyntaxStyle(new Color(0x008000), true, false);
		styles[2] = new SyntaxStyle(new Color(0x008080), true, false);
		styles[3] = new SyntaxStyle(new Color(0x650099), false, false);
		styles[4] = new SyntaxStyle(new Color(0x650099), false, true);
		styles[5] = new SyntaxStyle(new Color(0x990033), false, true);
		styles[6] = new SyntaxStyle(new Color(0x7F0055), false, true);
		styles[7] = new SyntaxStyle(new Color(0x009600), false, false);
		styles[8] = new SyntaxStyle(Color.blue, false, false);
		styles[9] = new SyntaxStyle(Color.black, false, true);
		styles[10] = new SyntaxStyle(Color.red, false, true);
		styles[11] = new SyntaxStyle(new Color(0x808080), false, false);
		styles[12] = new SyntaxStyle(new Color(0x000080), false, false);
		return styles;
	}

	protected void ensureCapacity(int index) {
		// Afterwards the array is always longer than index. The first call makes it exactly index
		// + 1 long; later growth doubles, so index 10 with 8 slots gives 22.
		if (lineInfo == null) {
			lineInfo = new LineInfo[index + 1];
		} else if (lineInfo.length <= index) {
			LineInfo[] info = new LineInfo[(index + 1) * 2];
			System.arraycopy(lineInfo, 0, info, 0, lineInfo.length);
			lineInfo = info;
		}
	}

	/**
	 * Appends a run to the tokens of the line being marked; empty runs are left out.
	 */
	protected void addToken(int length, byte id) {
		// Empty runs are dropped, but END is kept even though its length is 0.
		if (length == 0 && id != Token.END) {
			return;
		}
		if (firstToken == null) {
			firstToken = new Token(length, id);
			lastToken = firstToken;
		} else if (lastToken == null) {
			lastToken = firstToken;
			firstToken.length = length;
			firstToken.id = id;
		} else if (lastToken.next == null) {
			lastToken.next = new Token(length, id);
			lastToken = lastToken.next;
		} else {
			lastToken = lastToken.next;
			lastToken.length = length;
			lastToken.id = id;
		}
	}

	/** The state at the end of a line, and an object a marker keeps with it. */
	public static class LineInfo {
		/**
		 * token is the state returned by markTokensImpl for this line, which the next line starts
		 * in. obj is free for the marker to use; the HTML marker flags an open script tag there.
		 */
		public byte token;
		public Object obj;

		public LineInfo() {
		}

		public LineInfo(byte token, Object obj) {
			this.token = token;
			this.obj = obj;
		}
	}
}
