/*
 * Marks one line of a keyword-based language with double- and single-quoted strings, '(: ... :)'
 * comments and template text opened by @" and closed by "@. Inside template text, '<%' (or '<%='
 * and '<%@') up to '%>', and '${' up to '}', switch back to code, and their delimiters are styled
 * with markerToken 8. doKeyword looks up words between delimiters in the KeywordMap. It shares the
 * lastOffset and lastKeyword fields with markTokensImpl to know where pending text and the current
 * word begin. The token state is returned for the next line, while templateState lives in a field
 * and so carries over to whichever line is marked next.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.Token;

/**
 * XML based token marker. This implementation uses <code>KeywordMap</code> to look up keywords.
 */
public class XMLLangMarker extends TokenMarker
	{
		protected KeywordMap keywords;

		/**
		 * lastOffset is where text not yet given a token begins, and lastKeyword is where the word
		 * now being read begins; both are reset at the start of each line.
		 */
		protected int lastOffset;
		protected int lastKeyword;
		
		/**
		 * Records whether code inside a template statement or expression is being read, so the
		 * default branch can spot '%>' or '}' and return to template text (state 12).
		 */
		private int templateState = NO_TEMPLATE;
		
		private static final int TEMPLATE_EXPRESSION = 2;
		private static final int TEMPLATE_STATEMENT = 3;
		private static final int TEMPLATE = 1;
		private static final int NO_TEMPLATE = 0;

		/**
		 * Constructs new <code>TokenMarker</code> using given keywords
		 * @param keywords
		 */
		public XMLLangMarker(KeywordMap keywords)
		{
			this.keywords = keywords;
		}

		@Override
		public byte markTokensImpl(byte token, Line line, int lineIndex)
		{
			char [] array = line.getArray();
			int offset = line.getOffset();

			lastOffset = offset;
			lastKeyword = offset;
			int length = line.getCount() + offset;
			boolean backslash = false;
			// Token id given to template delimiters such as '<%', '%>', '${' and '}'.
			byte markerToken = 8;

			loop: for(int i = offset; i < length; i++)
			{
				int i1 = (i+1);
				char c = array[i];
				if (c == '\\') {
					backslash = !backslash;
					continue loop;
				}
				switch(token)
					{
					case 0:
						switch (c) {
						case '"':
							doKeyword(line,i,c);
							if(backslash) {
								backslash = false;
							} else if(length - i > 1 && array[i1] == '@') {
								i++;
								addToken(i+1-lastOffset,token);
								token = 0;
								lastOffset = lastKeyword = i+1;
							} else {
								addToken(i - lastOffset,token);
								token = 3;
								lastKeyword = i;
								lastOffset = i;
							}
							break;
						case '#':
							if(backslash) {
								backslash = false;
							}
							break;
						case '@':
							backslash = false;
							doKeyword(line,i,c);
							// '@"' opens template text. The text before it is flushed, and i++
							// skips the quote so it is not read as a string opener; the '@"'
							// belongs to the state 12 run.
							if (length - i > 1) {
								switch (array[i1]) {
								case '\"': // start of template
									addToken(i-lastOffset,token);
									lastKeyword = i;
									lastOffset = i;
									token = 12;
									templateState = TEMPLATE;
									i++;
									break;
								default:
									break;
								}
							}
							break;
						case '(':
							backslash = false;
							doKeyword(line,i,c);
							// '(:' opens a comment, state 2 when a '*' follows and state 1
							// otherwise. Afterwards the '(' is emitted as a 1-character NULL
							// token, so the comment token starts at the ':'; for '(: x :)' it is
							// ': x :)', 6 characters. Without '(:', all pending text up to and
							// including '(' is flushed as NULL.
							if (length - i > 1) {
								switch(array[i1]) {
								case ':': // start of comment
									addToken(i-lastOffset,token);
									lastKeyword = i;
									lastOffset = i;
									if (length - i > 2 && array[i + 2] == '*') {
										token = 2;
									} else {
										token = 1;
									}
									break;
								default:
									break; // do nothing
								}
							}
							addToken(i1-lastOffset,Token.NULL);
							lastKeyword = i1;
							lastOffset = i1;
							break;
						case ':':
							if(doKeyword(line,i,c))
								break;
							backslash = false;
								// All pending text through the ':' is emitted as one token 5.
								addToken(i1 - lastOffset,(byte) 5);
								lastKeyword = i1;
								lastOffset = i1;
							break;
						case '\'':
							doKeyword(line,i,c);
							if(backslash) {
								backslash = false;
							} else {
								addToken(i - lastOffset,token);
								token = 4;
								lastKeyword = i;
								lastOffset = i;
							}
							break;
						default:
							backslash = false;
							// Inside a template expression a '}' closes it, and inside a statement
							// '%>' does. Either one flushes the code before it, emits the
							// delimiter with markerToken and returns to template text.
							if (templateState != NO_TEMPLATE) {
								if (templateState == TEMPLATE_EXPRESSION) {
									if (c == '}') { // end template.
										addToken(i - lastOffset,token);
										addToken(i1-i, markerToken);
										lastOffset = lastKeyword = i + 1;
										token = 12;
										templateState = TEMPLATE;
										break;
									}
								} else if (templateState == TEMPLATE_STATEMENT) {
									if (c == '%' && length - i > 1 && array[i1] == '>') { // end template.
										addToken(i - lastOffset,token);
										addToken((i+2)- i, markerToken);
										lastOffset = lastKeyword = i + 2;
										token = 12;
										templateState = TEMPLATE;
										break;
									}
								}
							}
							// Any character outside letters, digits, '_', '$' and '-' ends a word
							// and triggers a keyword lookup of it.
							if (!Character.isLetterOrDigit(c) && c != '_' && c != '$'&& c != '-') { // '$' and '-' are used in template language.
								doKeyword(line,i,c);
							}
						}
						break;
					case 3: // double quoted string
						if(backslash) {
							backslash = false;
							break;
						}
						if(c == '"') {
							// The closing quote is included in the string token, and the next word
							// starts after it.
							addToken(i1 - lastOffset,token);
							token = 0;
							lastKeyword =i1;
							lastOffset = i1;
						}
						break;
					case 4: // single quoted string
						if(backslash) {
							backslash = false;
							break;
						}
						if(c == '\'') {
							// Single-quoted strings are emitted with the same token 3 as
							// double-quoted ones.
							addToken(i1 - lastOffset,(byte) 3);
							token = 0;
							lastKeyword =i1;
							lastOffset = i1;
						}
						break;
					case 12: // template text
						backslash = false;
						// In template text, '"@' closes the template: it is taken into the
						// template token, and templateState returns to NO_TEMPLATE. A lone '"'
						// stays in the template run.
						if(c == '"' && length - i > 1) {
							if (array[i1] == '@') {
								i++;
								addToken(i+1-lastOffset,token);
								token = 0;
								templateState = NO_TEMPLATE;
								lastOffset = lastKeyword = i+1;
							}
							break;
						}
						if(c == '<' && length - i > 1) {
							// start template statement.
							if (array[i1] == '%') {
								addToken(i-lastOffset,token);
								int markerLength = 2;
								if (length - i > 2) {
									// A '=' or '@' after '<%' falls through to lengthen the
									// delimiter to 3 characters, as in '<%=', before it is
									// emitted; any other character keeps it at 2.
									switch (array[i+2]) {
									case '=':
									case '@':
										markerLength++;
									default:
										addToken(markerLength, markerToken);
										token = 0;
										templateState = TEMPLATE_STATEMENT;
										lastKeyword = i + markerLength;
										lastOffset = i + markerLength;
										i++;
										break;
									}
								} else {
									addToken(markerLength, markerToken);
									token = 0;
									templateState = TEMPLATE_STATEMENT;
									lastOffset = lastKeyword = i + markerLength;
									i++;
								}
							}
							break;
						}
						// '${' is emitted as a 2-character delimiter, and code follows in state 0
						// until a '}' is met in the default branch.
						if(c == '$' && length - i > 1) {
							// start template expression.
							if (array[i1] == '{') {
								addToken(i-lastOffset,token);
								addToken((i+2)-i, markerToken);
								templateState = TEMPLATE_EXPRESSION;
								token = 0;
								lastOffset = lastKeyword = i + 2;
								i++;
							}
						}
						break;
					case 1: 
					case 2: // comment, ends with ':)'
						backslash = false;
						// A comment ends at ':)', with both characters included; otherwise state 1
						// or 2 carries on to the next line.
						if(c == ':' && (length - i) > 1 && array[i1] == ')') {
							i++;
							addToken(i+1 - lastOffset,token);
							token = 0;
							lastOffset = lastKeyword = i+1;
						}
						break;
					default:
						throw new InternalError("Invalid state: "+ token);
					}
			}

			// A word still open at the end of the line gets its keyword lookup here.
			if(token == 0) doKeyword(line,length,'\0');
			
			switch(token)
				{
				case 3:
				case 4:
					// Quoted strings do not span lines: an unclosed one is emitted as token 10 and
					// the state is reset to 0.
					addToken(length - lastOffset,(byte) 10);
					token = 0;
					break;
				case 7:
					addToken(length - lastOffset,token);
					if(!backslash)
						token = 0;
				default:
					// Other states, such as comments and template text, are flushed as themselves
					// and returned, so they continue on the next line.
					addToken(length - lastOffset,token);
					break;
				}

			return token;
		}

		protected boolean doKeyword(Line line, int i, char c) {
			int i1 = i + 1;

			// The word runs from lastKeyword up to i, exclusive. If the map knows it, the pending
			// text before it is flushed as NULL, the word gets its id and lastOffset moves to i.
			// Either way, the next word starts after i.
			int len = i - lastKeyword;
			byte id = keywords.lookup(line,lastKeyword,len);
			if(id != Token.NULL)
				{
					if(lastKeyword != lastOffset)
						addToken(lastKeyword - lastOffset,Token.NULL);
					addToken(len,id);
					lastOffset = i;
				}
			lastKeyword = i1;
			return false;
		}
	}
