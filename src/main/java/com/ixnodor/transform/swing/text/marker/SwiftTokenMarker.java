/*
 * Marks one line of a SWIFT FIN message. It recognises brace-delimited header blocks such as
 * {1:...}, field tags written :20: or :16R:, '::' qualifiers ending at '/', and '/' or inner ':'
 * separators. The scan is a state machine over token: NULL and the 16R/16S states read field text,
 * HEADER_BLOCK reads a block number up to ':', HEADER_LINE reads block values, HEADER_TAG reads a
 * tag name and QUALIFIER reads a qualifier. Tag names and qualifiers are checked as they close and
 * get ERROR when malformed. markTokensImpl always returns NULL and supportsMultilineTokens reports
 * false, so no state is handed to the next line.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.SyntaxStyle;
import com.ixnodor.transform.swing.text.token.Line;

import java.awt.Color;

/**
 * SWIFT FIN format message
 */
public class SwiftTokenMarker extends TokenMarker
{
    /**
     * Token values double as slots in getSyntaxStyles: 8 is the tag-name style, 11 the 16R style
     * and 7 the 16S style. HEADER_TAG and FIELD_TAG share 8, so a tag name still open at the end
     * of a line is flushed with the field-tag style.
     */
    public final static byte HEADER_TAG    = 8;
    public final static byte FIELD_TAG     = 8;
    public final static byte FIELD_TAG_16R = 11;
    public final static byte FIELD_TAG_16S = 7;
    
    public final static byte SEPARATOR     = 9;
    public final static byte QUALIFIER     = 3;
    /**
     * ERROR 10 selects the red style used for malformed tags and qualifiers.
     */
    public final static byte ERROR         = 10;
    public final static byte NULL          = 0;
    public final static byte BRACE         = 4;
    /**
     * HEADER_LINE and HEADER_BLOCK are scan states only. The closing flush maps them to NULL
     * instead of emitting them as token ids, and getSyntaxStyles has only 13 slots.
     */
    public final static byte HEADER_LINE   = 100;
    public final static byte HEADER_BLOCK  = 101;

    /**
     * Start tag {: / end tag -}
     */
    public byte markTokensImpl(byte token, Line line, int lineIndex )
    {
        char [] array = line.getArray();
        int offset = line.getOffset();
        int lastOffset = offset;
        int length = line.getCount() + offset;

        int start = offset;
        for( int i = start; i < length; i++ ) {
            int i1 = (i+1);
            switch( token ) {
                case NULL:
                case FIELD_TAG_16S:
                case FIELD_TAG_16R:
                    switch (array[i]) {
                        case '-': //end header
                            // '-}' counts only as the first two characters of a line. Both become
                            // one 2-character BRACE token, i = i1 skips the '}', and HEADER_LINE
                            // follows.
                            if (i == start && i1 < length && array[i1] == '}') {
                            	addToken(2, BRACE);
                            	token = HEADER_LINE;
                            	lastOffset = i1+1;
                            	i = i1;
                            };
                            break;
                        case '{': //start header
                            // '{' at the start of a line opens a header block; elsewhere in field
                            // text it is plain text.
                            if (i == start) {
                            	addToken(1, BRACE);
                            	token = HEADER_BLOCK;
                            	lastOffset = i1;
                            }
                            break;
                        case ':': // start of tag name
                            // A ':' at the start of the line opens a tag name, and the break here
                            // keeps it out of the separator branch below.
                            if (i == start) {
                            	addToken(1, SEPARATOR);
                            	token = HEADER_TAG;
                            	lastOffset = i1;
                            	break;
                            }
                            // a ':' inside the line is a separator like '/'
                        case '/': // block start
                            // Field text before the separator is flushed as NULL, and the
                            // separator gets its own 1-character token. The state falls back to
                            // NULL, so after :16R: a '/' ends the 16R styling for the rest of the
                            // line.
                            addToken(i - lastOffset, NULL);
                            addToken(1, SEPARATOR);
                            token = NULL;
                            lastOffset = i1;
                    }
                    break;
                case HEADER_BLOCK: // {1:...} header block
                    // The block number before ':' is styled as a tag, like the '1' in {1:...}.
                    if (array[i] == ':') {
                    	addToken(i - lastOffset, FIELD_TAG);
                    	addToken(1, SEPARATOR);
                    	token = HEADER_LINE;
                    	lastOffset = i1;
                    }
                    break;
                case HEADER_LINE:
                    // In block values a '{' opens the next block and a '}' closes the value.
                    // '{1:ABC}' emits '{' BRACE, '1' FIELD_TAG, ':' SEPARATOR, 'ABC' NULL and '}'
                    // BRACE, leaving nothing to flush.
                    if (array[i] == '{') {
                    	addToken(1, BRACE);
                    	token = HEADER_BLOCK;
                    	lastOffset = i1;
                    } else if (array[i] == '}') {
                    	addToken(i - lastOffset, NULL); //value
                    	addToken(1, BRACE);
                    	token = HEADER_LINE;
                    	lastOffset = i1;
                    }
                	break;
                case HEADER_TAG: // tag name, ends with ':'
                    if (array[i] == ':') {
                        byte nextTokenType = NULL;
                        byte tagTokenType = FIELD_TAG;
                        int tagLength = i - lastOffset;
                        // A tag must be 2 or 3 characters long, with two leading digits and an
                        // upper-case third character: '20C' passes, while '2C' and '20c' become
                        // ERROR.
                        if (tagLength != 2 && tagLength != 3) {
                            tagTokenType = ERROR;
                        } else {
                            if (tagLength == 3 && !Character.isUpperCase(array[i - 1])) {
                                tagTokenType = ERROR;
                            }
                            if (Character.isDigit(array[i - tagLength]) && Character.isDigit(array[i - tagLength + 1])) {
                                String tag = new String(array, i - tagLength, tagLength);
                                // Tag 16R gets its own token and also becomes the next state, so
                                // the 'GENL' in ':16R:GENL' is flushed at the end with token 11.
                                if (tag.equals("16R")) {
                                    tagTokenType = FIELD_TAG_16R;
                                    nextTokenType = FIELD_TAG_16R;
                                }
                            } else {
                                tagTokenType = ERROR;
                            }
                        }
                        addToken(i - lastOffset, tagTokenType);
                        addToken(1, SEPARATOR);
                        token = nextTokenType;
                        lastOffset = i1;
                        // "::" starts a qualifier
                        if (i1 < length && array[i1] == ':') {
                            // In ':20C::SEME//REF' the second ':' gets its own separator token,
                            // and lastOffset moves past it. The loop then rereads that ':' in
                            // QUALIFIER state, where only '/' acts.
                            addToken(1, SEPARATOR);
                            token = QUALIFIER;
                            lastOffset = i1 + 1;
                        }
                    }
                    break;
                case QUALIFIER:
                    if (array[i] == '/') {
                    	byte tokenValueLabel = QUALIFIER;
                    	int qualifierLength = i - lastOffset; 
                    	// A qualifier must be exactly 4 upper-case letters or digits before its
                    	// '/': SEME passes, while SEM or seme become ERROR.
                    	if (qualifierLength != 4 || !isCCharSet(array, i - 4, 4)) {
                    		tokenValueLabel = ERROR;
                    	}
                        addToken(i - lastOffset, tokenValueLabel);
                        addToken(1, SEPARATOR);
                        // After the qualifier's '/', a second '/' is handled in NULL state as
                        // another separator, and the value after it is flushed at the end as NULL.
                        token = NULL;
                        lastOffset = i1;
                    }
                	break;
                default:
                    throw new InternalError( "Invalid state: " + token );
            }
        }
        // Any text after the last emitted token is flushed once here.
        if (lastOffset != length) {
            // Header states 100 and 101 fall inside this range and flush as NULL. Other states
            // flush as themselves, for example an unfinished tag name as 8 or a qualifier without
            // '/' as QUALIFIER.
            if (token >= HEADER_LINE && token <= HEADER_BLOCK + 25) {
            	addToken(length - lastOffset, NULL); //value
            } else {
            	addToken(length - lastOffset, token); //value
            }
        }
        return NULL;
    }
    
    /**
     * Returns true when every character from start, for at most length characters and stopping at
     * the array end, is an upper-case letter or a digit; an empty range returns true.
     */
    private boolean isCCharSet(char[] array, int start, int length) {
    	for (int j = start; j < start + length && j < array.length; j++) {
    		char ch = array[j]; 
			if (Character.isUpperCase(ch) || Character.isDigit(ch)) {
				//ok
			} else {
				return false;
			}
		}
    	return true;
	}

	@Override
	public boolean supportsMultilineTokens() {
		return false;
	}

	@Override
	public SyntaxStyle[] getSyntaxStyles() {
		// Builds a new style array, indexed by token id, on every call.
		SyntaxStyle [] styles = new SyntaxStyle[13];
		styles[0] = new SyntaxStyle(Color.black, false, false);
		styles[1] = new SyntaxStyle(Color.black, true, false);
		styles[2] = new SyntaxStyle(new Color(0x990033), true, false);
		styles[6] = new SyntaxStyle(Color.black, false, true);
		styles[7] = new SyntaxStyle(Color.magenta, false, true); // 16S field tags
		styles[8] = new SyntaxStyle(Color.blue, false, false); // tag names
		styles[11] = new SyntaxStyle(new Color(0, 128, 0), false, true); // 16R field tags
		styles[3] = new SyntaxStyle(new Color(0x650099), false, false); // qualifiers
		styles[4] = new SyntaxStyle(new Color(0x650099), false, true); // braces
		styles[5] = new SyntaxStyle(new Color(0x990033), false, true);
		styles[9] = new SyntaxStyle(Color.black, false, true); // separators
		//errors
		styles[10] = new SyntaxStyle(Color.red, false, true); 
		return styles;
	}
}
