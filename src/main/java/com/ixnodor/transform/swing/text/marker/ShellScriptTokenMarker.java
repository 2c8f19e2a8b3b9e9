/*
 * Splits one line of shell script into styled runs with addToken, taking the state left by the
 * previous line in token and returning the state for the next line. State 0 is ordinary code,
 * double quotes and heredoc bodies use state 3, single quotes state 4, $name variables state 7 and
 * ${...} LVARIABLE. A heredoc terminator is kept in lineInfo[lineIndex].obj and copied from line
 * to line until a line equal to it ends the body. cmdState gives the first word of each command
 * token 6, and a backslash flag disables the special meaning of the next character.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.LineUtils;

/**
 * Unix shell script token marker.
 */
public class ShellScriptTokenMarker extends TokenMarker
{
	// public members
    public final static byte LVARIABLE = 100;

	@Override
	public byte markTokensImpl(byte token, Line line, int lineIndex) {
		char [] array = line.getArray();
		// Only a letter read while cmdState is 0 begins a command name, and only an unescaped ';',
		// '&' or '|' puts it back to 0, so later words of the same command are not marked as a
		// name.
		byte cmdState = 0; // 0=end of previous command, 1=started command name, 2=command name ended
		int offset = line.getOffset();
		int lastOffset = offset;
		// length is an end index (offset plus count), so the loop bound and expressions like
		// length - i are measured in array positions.
		int length = line.getCount() + offset;

        // A heredoc body continues only when the previous line ended in state 3 and left a
        // terminator. An open double-quoted string also ends in state 3 but leaves obj null, so it
        // falls through to normal scanning. lineIndex != 0 keeps lineInfo from being read at -1.
        if (token == 3 && lineIndex != 0 && lineInfo[lineIndex-1].obj != null) {
            // continue heredoc
            String term = (String)lineInfo[lineIndex-1].obj;
            // next check that our current line is the end one
            if (term != null && term.length() == line.getCount() && LineUtils.regionMatches(false, line, offset, term)) {
                addToken(line.getCount(), (byte) 3);
                return 0;
            }
            // Otherwise the whole line is body text, and the terminator is stored on this line
            // too, since the next line only looks one line back.
            addToken(line.getCount(), (byte) 3);
            lineInfo[lineIndex].obj = term;
            return 3;
        }
		boolean backslash = false;

		loop: for(int i = offset; i < length; i++) {
			int i1 = (i+1);
			char c = array[i];
			// Each backslash flips the flag, so two backslashes cancel out and leave the next
			// character unescaped; the backslash itself never reaches the state switch.
			if (c == '\\') {
				backslash = !backslash;
				continue loop;
			}

			switch(token) {
			case 0:
				switch(c) {
                    // An unescaped '#' turns the rest of the line into one token 1; setting
                    // lastOffset to length leaves the closing switch an empty run.
                    case '#':
                        if(backslash) {
                            backslash = false;
                        } else {
                            addToken(i - lastOffset, token);
                            addToken(length - i, (byte) 1);
                            lastOffset = length;
                            break loop;
                        }
                        break;
                    case '&':
                    case ';':
                    case '|':
                        if (backslash) {
                            backslash = false;
                            break;
                        }
                        // A command separator means the next letter read starts a new command
                        // name.
                        cmdState = 0;
                        break;
                    case '$':
                        if (backslash) {
                            backslash = false;
                            break;
                        } else {
                                // Text before the '$' is flushed, and lastOffset stays on the '$'
                                // so the sign belongs to the variable token. cmdState 2 stops a
                                // word after a variable from being taken as a command.
                                addToken(i - lastOffset, token);
                                cmdState = 2;
                                lastOffset = i;
                                if (length - i >= 2) {
                                    switch (array[i1]) {
                                    // For $( the state stays 0, so the substitution body is
                                    // scanned as ordinary code.
                                    case '(':
                                        break;
                                    case '{':
                                        token = LVARIABLE;
                                        break;
                                    default:
                                        // A bare $name, or a '$' at the very end of the line, uses
                                        // state 7, which ends at the first character outside
                                        // letters, digits and '_'.
                                        token = 7;
                                        break;
                                    }
                                } else {
                                    token = 7;
                                }
                            }
                            break;
                    case '"':
                        if (backslash) {
                            backslash = false;
                        } else {
                            addToken(i - lastOffset, token);
                            token = 3;
                            // Clearing obj marks this state 3 as a string rather than a heredoc,
                            // so the next line does not take the heredoc path.
                            lineInfo[lineIndex].obj = null;
                            cmdState = 2;
                            lastOffset = i;
                        }
                        break;
                    case '\'':
                        if (backslash) {
                            backslash = false;
                        } else {
                            addToken(i - lastOffset, token);
                            token = 4;
                            cmdState = 2;
                            lastOffset = i;
                        }
                        break;
                    case '=':
                        backslash = false;
                        // An '=' inside a command name, as in FOO=bar, flushes FOO with the
                        // current state rather than token 6, and cmdState 2 keeps bar from
                        // becoming a command name.
                        if (cmdState == 1) {
                            addToken(i - lastOffset, token);
                            lastOffset = i;
                            cmdState = 2;
                        }
                        break;
                    case '<':
                        if (backslash) {
                            backslash = false;
                            break;
                        }

                        if (length - i > 1) {
                            // For << the rest of the line after both '<' characters becomes the
                            // terminator. In 'cat <<EOF' the '<' at 4 gives termlen 9 - 6 = 3 and
                            // the term "EOF"; any spaces after '<<' are kept in the term, and
                            // scanning goes on in state 3.
                            if (array[i1] == '<') {
                                // heredoc start, the rest of the line is the terminator
                                addToken(i - lastOffset, token);
                                token = 3;
                                lastOffset = i;
                                int termlen = (length - (i+2));
                                lineInfo[lineIndex].obj = new String(array, i+2, termlen);
                            }
                            break;
                        }

                        break;
                    case ' ':
                    case '(':
                    case ')':
                    case '\t':
                        backslash = false;
                        // A space, tab or parenthesis ends a command name. In 'ls -l' the 'l' at 0
                        // sets cmdState 1, and the space at 2 emits 'ls' as a 2-character token 6.
                        if (cmdState == 1) {
                            addToken(i - lastOffset, (byte) 6);
                            lastOffset = i;
                            cmdState = 2;
                            break;
                        }
                        break;
                    default:
                        backslash = false;
                        // Only a letter starts a command name, and only when no name has begun
                        // since the last separator; the text before it is flushed with the current
                        // state.
                        if (Character.isLetter(c) && cmdState == 0) {
                            addToken(i - lastOffset, token);
                            lastOffset = i;
                            cmdState++;
                        }
                        break;
				}
				break;
            case 3:
                if(backslash) {
                    backslash = false;
                } else if(c == '"') {
                    addToken(i1 - lastOffset, token);
                    cmdState = 2;
                    token = 0;
                    lastOffset = i1;
                } else {
                    backslash = false;
                }
                break;
            case 4:
                if(backslash) {
                    backslash = false;
                } else if(c == '\'') {
                    // Single-quoted text is emitted with token 3 like double-quoted text; state 4
                    // only records which quote closes it.
                    addToken(i1 - lastOffset, (byte) 3);
                    cmdState = 2;
                    token = 0;
                    lastOffset = i1;
                } else {
                    backslash = false;
                }
                break;
			case 7:
				backslash = false;
                if (!Character.isLetterOrDigit(c) && c != '_') {
                    // When the ending character directly follows the '$', it is kept in the
                    // variable. In '$? x' the '?' at 1 emits '$?' as a 2-character token 7.
                    // Otherwise the character starts the next token. i != offset keeps array[i-1]
                    // inside the line.
                    if (i != offset && array[i-1] == '$') {
                        addToken(i1 - lastOffset, token);
                        lastOffset = i1;
                    } else {
                        addToken(i - lastOffset, token);
                        lastOffset = i;
                    }
                    token = 0;
                }

				break;
			case LVARIABLE:
				backslash = false;
				// The closing brace ends a ${...} variable, and the whole run, including '$', the
				// braces and the name, is emitted as token 7.
				if(c == '}') {
					addToken(i1 - lastOffset, (byte) 7);
					lastOffset = i1;
					token = 0;
				}
				break;
			default:
				throw new InternalError("Invalid state: "+ token);
			}
		}

		switch(token) {
            case 0:
                // A line that ends inside a command name, such as a bare 'ls', still gets token 6
                // for that name.
                if (cmdState == 1) {
                    addToken(length - lastOffset, (byte) 6);
                } else {
                    addToken(length - lastOffset, token);
                }
                break;
            // An unclosed single quote is styled 3 for the rest of the line, and state 4 is
            // returned so the next line continues the string.
            case 4:
                addToken(length - lastOffset, (byte) 3);
                break;
			case 7:
                addToken(length - lastOffset, token);
				// A variable ends at the end of the line, so 0 is returned.
				token = 0;
				break;
            case LVARIABLE:
                // An unclosed ${ is emitted as token 10 and is not carried to the next line.
                addToken(length - lastOffset, (byte) 10);
                token = 0;
                break;
			default:
				// State 3 lands here and is returned, so an open double-quoted string, or a
				// heredoc that started on this line, continues on the next line.
				addToken(length - lastOffset, token);
				break;
		}

		return token;
	}
}
