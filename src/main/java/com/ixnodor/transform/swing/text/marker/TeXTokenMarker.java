/*
 * Marks one TeX line. '%' starts a comment to the end of the line (token 1), a backslash starts a
 * control sequence (token 6) that ends at the first non-letter, and '$' starts formula text (token
 * 7); BDFORMULA and EDFORMULA are extra formula states, flushed as 7. The returned state lets a
 * formula continue onto the next line, while a control sequence is not carried over.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.Token;

/**
 * TeX token marker.
 */
public class TeXTokenMarker extends TokenMarker
{
    // public members
    public final static byte BDFORMULA = 100;
    public final static byte EDFORMULA = 101;
    
    @Override
	public byte markTokensImpl(byte token, Line line, int lineIndex)
	{
		char [] array = line.getArray();
		int offset = line.getOffset();
		int lastOffset = offset;
		int length = line.getCount() + offset;
		boolean backslash = false;

		loop: for(int i = offset; i < length; i++) {
			int i1 = (i+1);
			char c = array[i];
			// Letters extend the current run; any other character first flushes the pending text,
			// so runs split at every non-letter.
			if (Character.isLetter(c)) {
				backslash = false;
			} else {
				// A non-letter right after a backslash, as in \%, is included in the control
				// sequence and the switch is skipped, so that '%' does not start a comment.
				if(backslash) {
					backslash = false;
					if(token == 7 || token == EDFORMULA) {
						token = 7;
					}
					addToken(i1 - lastOffset,token);
					lastOffset = i1;
					if(token == 6)
						token = 0;
					continue;
				} else {
					if(token == BDFORMULA || token == EDFORMULA) {
						token = 7;
					}
					addToken(i - lastOffset,token);
					if(token == 6)
						token = 0;
					lastOffset = i;
				}
			}
			switch(c) {
			case '%':
				if(backslash) {
					backslash = false;
					continue loop;
				}
				addToken(i - lastOffset,token);
				addToken(length - i,(byte) 1);
				lastOffset = length;
				break loop;
			case '\\':
				backslash = true;
				if(token == 0) {
					token = 6;
					addToken(i - lastOffset,Token.NULL);
					lastOffset = i;
				}
				break;
			case '$':
				backslash = false;
				if(token == 0) {
					token = 7;
					addToken(i - lastOffset,Token.NULL);
					lastOffset = i;
				} else if(token == 6) {
					token = 7;
					addToken(i - lastOffset,(byte) 6);
					lastOffset = i;
				} else if(token == 7) {
					if(i - lastOffset == 1 && array[i - 1] == '$') {
						token = BDFORMULA;
					} else {
						token = 0;
						addToken(i1 - lastOffset,(byte) 7);
						lastOffset = i1;
					}
				} else if(token == BDFORMULA) {
					token = EDFORMULA;
				} else if(token == EDFORMULA) {
					token = 0;
					addToken(i1 - lastOffset,(byte) 7);
					lastOffset = i1;
				}
				break;
			}
		}

		if(lastOffset != length) {
			addToken(length - lastOffset,(token==BDFORMULA || token==EDFORMULA
				? (byte) 7 : token));
		}

		return (token == 6 ? 0 : token);
	}
}
