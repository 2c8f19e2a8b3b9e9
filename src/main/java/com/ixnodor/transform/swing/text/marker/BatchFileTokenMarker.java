/*
 * Splits a single line into tokens by walking its characters with a small state machine kept in
 * token. State 0 is plain text. A double quote switches to state 3 until the closing quote, and a
 * percent sign may switch to state 7 until the next percent sign. The method always returns 0.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.LineUtils;

/**
 * Does DOS batch file syntax highlighting.
 */
public class BatchFileTokenMarker extends TokenMarker {

    /**
     * Checks for multiple token types in one line.
     */
    @Override
    public byte markTokensImpl(byte token, final Line line, final int lineIndex) {
        char[] array = line.getArray();
        int offset = line.getOffset();
        int lastOffset = offset;
        // length is the exclusive end index in array, not the character count.
        int length = line.getCount() + offset;

        // a line starting with 'rem' is a comment as a whole
        if (LineUtils.regionMatches(true, line, offset, "rem"))
        {
            // Returns before the scan, so nothing else on such a line gets its own token.
            addToken(line.getCount(), (byte) 1);
            return 0;
        }

        loop: for (int i = offset; i < length; i++) {
            int i1 = (i + 1);

            switch (token) {
                case 0 :
                    switch (array[i]) {
                        case '%' :
                            addToken(i - lastOffset, token);
                            lastOffset = i;
                            // If more than two characters follow the percent sign and the one two
                            // places on is not a space, state 7 runs to the closing percent sign.
                            // Otherwise the percent sign and the next character become one
                            // two-character token 7, and the scan skips past them. For "%1 x" that
                            // yields "%1", and the space starts the next token.
                            if ((length - (lastOffset + 1)) > 2) {
                                if (array[lastOffset + 2] != ' ') {
                                    token = 7;
                                } else {
                                    addToken(2, (byte) 7);
                                    i += 2;
                                    lastOffset = i;
                                }
                            } else {
                                addToken(2, (byte) 7);
                                i += 2;
                                lastOffset = i;
                            }
                            break;
                        case ':' :
                            // A colon counts only as the first character of the line: the whole
                            // line becomes one token 5, and the scan stops with nothing left over.
                            if (i == offset) {
                                addToken(line.getCount(), (byte) 5);
                                lastOffset = length;
                                break loop;
                            }
                            break;
                        case '\"' :
                            addToken(i - lastOffset, token);
                            token = 3;
                            lastOffset = i;
                            break;
                        case ' ' :
                            // Only while lastOffset is still at the line start does a space end
                            // the leading word, which becomes token 6; for "echo hi" that word is
                            // "echo".
                            if (lastOffset == offset) {
                                addToken(i - lastOffset, (byte) 6);
                                lastOffset = i;
                            }
                            break;
                    }
                    break;
                case 3 :
                    if (array[i] == '\"') {
                        // i1 includes the closing quote in the quoted token.
                        addToken(i1 - lastOffset, token);
                        token = 0;
                        lastOffset = i1;
                    }
                    break;
                case 7 :
                    if (array[i] == '%') {
                        addToken(i1 - lastOffset, token);
                        token = 0;
                        lastOffset = i1;
                    }
                    break;
                default :
                    // An incoming token other than 0, 3 or 7 throws InternalError.
                    throw new InternalError("Invalid state: " + token);
            }
        }

        // Leftover text gets token 10 when a quote or percent run is still open. It gets token 6
        // when lastOffset never left the line start, so a one-word line such as "cls" is token 6
        // as a whole. Otherwise it keeps token 0.
        if (lastOffset != length) {
            if (token != 0) {
                token = 10;
            } else if (lastOffset == offset) {
                token = 6;
            }

            addToken(length - lastOffset, token);
        }
        return 0;
    }

    /**
     * Each line is marked without carrying state, matching the 0 that markTokensImpl always
     * returns.
     */
    @Override
    public boolean supportsMultilineTokens() {
        return false;
    }

}
