/*
 * Splits one line of XML into styled runs with a character-by-character state machine. The
 * incoming byte is the state the line starts in, each addToken call records a run length with a
 * style id, and pos marks where the not-yet-recorded run begins. Markup openers move from text (0)
 * into comment (1), declaration (2), processing-instruction (8), entity (5) or tag (6) states, and
 * tags cycle through attribute (7), after-equals (9) and quoted-value (3, 4) states. The state the
 * line ends in is returned, and getSyntaxStyles supplies one style for each id used.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.SyntaxStyle;
import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.LineUtils;

import java.awt.Color;

public class XMLTokenMarker2 extends TokenMarker {

    public String getName() {
        return "xml";
    }
    @Override
    public byte markTokensImpl(byte token, Line line, int lineIndex) {

        char[] xmlLine = line.getArray();
        int offset = line.getOffset();
        int pos = offset;
        int end = pos + line.getCount();

        // a tag continued from the previous line: its next word is an attribute
        boolean tagAllSubsequentWord = (token == 6); 
        for (int i = pos; i < end; i++)
        {
            int next = i + 1;
                                            
            char c = xmlLine[i];
            switch (token) {
            case 0:
                switch (c) {
                case '<':
                    addToken(i - pos, token);
                    pos = i;
                    // The whole <!-- opener joins the comment run: i skips to the second dash so
                    // the loop resumes after it, and the run stays open until -->.
                    if (LineUtils.regionMatches(false, line, next, "!--"))
                    {
                        i += 3;
                        token = 1;
                    }
                    else if (next < end && xmlLine[next] == '!')
                    {
                        // For <! and <? the opener stays inside the declaration or instruction
                        // run, and i skips its second character.
                        i += 1;
                        token = 2;
                    }
                    else if (next < end && xmlLine[next] == '?')
                    {
                        i += 1;
                        token = 8;
                    }
                    else if (next < end && xmlLine[next] == '/')
                    {
                        // For a closing tag the two characters </ are recorded together as one
                        // style-12 run, and the tag name starts right after them.
                        i += 1;
                        addToken(i + 1 - pos, (byte) 12);
                        pos = i+1;
                        token = 6;
                    }
                    else
                    {
                        addToken(i + 1 - pos, (byte) 12);
                        pos = i+1;
                        token = 6;
                    }
                    break;
                case '&':
                    addToken(i - pos, token);
                    pos = i;
                    token = 5;
                    break;
                }
                break;
            case 5:
                if (c == ';')
                {
                    addToken(next - pos, token);
                    pos = next;
                    token = 0;
                }
                break;
            case 1:
                if (LineUtils.regionMatches(false, line, i, "-->"))
                {
                    addToken(i + 3 - pos, token);
                    pos = i + 3;
                    token = 0;
                }
                break;
            case 2:
                if (LineUtils.regionMatches(false, line, i, ">"))
                {
                    addToken(next - pos, token);
                    pos = next;
                    token = 0;
                }
                break;
            case 8:
                if (LineUtils.regionMatches(false, line, i, "?>"))
                {
                    addToken(i + 2 - pos, token);
                    pos = i + 2;
                    token = 0;
                }
                break;
            case 6:
            case 11:
                switch (c) {
                case ' ':
                case '\t':
                    addToken(i - pos, token);
                    pos = i;
                    token = 7;
                    tagAllSubsequentWord = false;
                    break;
                case '>':
                    // next - pos - 1 equals i - pos, so the name run stops before the > and the >
                    // gets its own one-character style-9 run.
                    addToken(next - pos - 1, token);
                    pos = i;
                    addToken(1, (byte) 9);
                    pos++;
                    token = 0;
                    tagAllSubsequentWord = false;
                    break;
                default:
                    // Only on a line that began inside a tag, the first non-blank character turns
                    // the open run into an attribute run, keeping pos where it was.
                    if (tagAllSubsequentWord) {
                        token = 7;
                        tagAllSubsequentWord = false;
                    }
                    break;
                }
                break;
            case 7:
                switch (c) {
                // A / inside attribute text hands back to the tag state, so the > of /> is handled
                // by the tag-name branch.
                case '/':
                    addToken(i - pos, token);
                    pos = i;
                    token = 6;
                    break;
                case '>':
                    addToken(next - pos, token);
                    pos = next;
                    token = 0;
                    break;
                case '=':
                    addToken(i - pos, token);
                    pos = i;
                    token = 9;
                    break;
                }
                break;
            case 9:
                switch (c) {
                case '"':
                case '\'':
                    addToken(i - pos, token);
                    pos = i;
                    if (c == '"')
                        token = 3;
                    else
                        token = 4;
                    break;
                }
                break;
            // A quoted value runs up to and including its matching quote, then control returns to
            // the tag state so more attributes or a > can follow.
            case 4:
                if (token == 4 && c == '\'')
                {
                    addToken(next - pos, token);
                    pos = next;
                    token = 6;
                }
                break;
            case 3:
                if (token == 3 && c == '"')
                {
                    addToken(next - pos, token);
                    pos = next;
                    token = 6;
                }
                break;
            // An unknown incoming state such as 10 or 12 throws at the first character; on an
            // empty line it passes straight through to the return.
            default:
                throw new InternalError("Invalid state: " + token);
            }
        }

        // An entity still open at line end is recorded with style 10 and the state resets to 0, so
        // it does not carry on; every other state, including an open comment, tag or quoted value,
        // is returned as it stands.
        switch (token) {
            case 5:
                addToken(end - pos, (byte) 10);
                token = 0;
                break;
            case 1:
            case 8:
                addToken(end - pos, token);
                break;
            default:
                addToken(end - pos, token);
                break;
            }

            return token;
        }
        
        @Override
	    public SyntaxStyle[] getSyntaxStyles() {
			// Indexed by style id, and each id from 0 to 12 gets a style; a new array is built on
			// every call.
			SyntaxStyle[] styles = new SyntaxStyle[13];
	    	styles[0] = new SyntaxStyle(Color.black,false,false);
	    	styles[1] = new SyntaxStyle(new Color(0,128,0),false,false);
	    	styles[2] = new SyntaxStyle(new Color(153,0,51),true,false);
	    	styles[6] = new SyntaxStyle(new Color(0,0,128),false,true);
	    	styles[7] = new SyntaxStyle(Color.blue,false,true);
	    	styles[8] = new SyntaxStyle(new Color(128),true,false);
	    	styles[11] = new SyntaxStyle(new Color(50,50,128),false,false);
	    	
	    	styles[3] = new SyntaxStyle(new Color(0,128,0),false,true);
	    	styles[4] = new SyntaxStyle(new Color(0,128,0),false,false);
	    	styles[12] = new SyntaxStyle(new Color(0,0,0),false,false);
	    	styles[5] = new SyntaxStyle(Color.magenta, false, true);
	    	
	    	styles[9] = new SyntaxStyle(Color.black, false, true);
	    	styles[10] = new SyntaxStyle(Color.red, false, true);
	    	return styles;
	    }
     
}
