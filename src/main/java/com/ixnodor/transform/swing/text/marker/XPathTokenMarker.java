/*
 * Marks keywords and function-call names in XPath expressions, building on the word scanning of
 * XMLLangMarker. The constructor passes the shared keyword map from getKeywords, where every entry
 * gets style 6. doKeyword handles a word from lastKeyword up to i: a keyword becomes its own run,
 * and a non-keyword followed by optional spaces and ( is styled 8 if the FunctionNameResolver
 * accepts it. getSyntaxStyles builds a fresh 13-entry style table on each call.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.SyntaxStyle;
import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.Token;

import java.awt.Color;

public class XPathTokenMarker extends XMLLangMarker {
	/**
	 * Consulted only for words followed by (; setFunctionNameResolver replaces it to decide which
	 * such words are styled.
	 */
	FunctionNameResolver functionNameResolver = new NoOpFunctionNameResolver();

	public XPathTokenMarker() {
		super(getKeywords());
	
	}
	
	 public void setFunctionNameResolver(FunctionNameResolver functionNameResolver) {
		this.functionNameResolver = functionNameResolver;
	}
	@Override
	protected boolean doKeyword(Line line, int i, char c) {
        int next = i + 1;
                                                                                
        // lastOffset marks the end of the last recorded run. Example: in count (x) with
        // lastKeyword 0 and i 5, len is 5, the scan skips the space at 5 and finds ( at 6, so
        // count becomes a style-8 run if the resolver accepts it.
        int len = i - lastKeyword;
        byte id = keywords.lookup(line, lastKeyword, len);
        if (id == Token.NULL) {
        	
        	char[] array = line.getArray();
        	// a word followed by '(' is a function call
        	boolean isFunctionCall = false;
        	// Only spaces may sit between the word and the (; any other character, a tab included,
        	// ends the check.
        	for (int j = i; j < array.length; j++) {
				char cc = array[j];
				if (cc == '(') {
					isFunctionCall = true;
					break;
				} else if (cc != ' ') {
					break;
				}
			}
        	if (isFunctionCall) {
        		if (functionNameResolver.isValid(array, lastKeyword, i - lastKeyword)) {
	               	// Text between the last emitted token and this word is flushed as plain text first,
	               	// so offsets stay contiguous.
	               	if(lastKeyword != this.lastOffset)
	                    addToken(lastKeyword - this.lastOffset, Token.NULL);
	                addToken(len, (byte) 8);
	                lastOffset = i;
        		}
        	}
        	
        }
        else {
        	if (lastKeyword != lastOffset)
                addToken(lastKeyword - lastOffset, Token.NULL);
            addToken(len, id);
            lastOffset = i;
        }
        
        lastKeyword = next;
        
        
        return false;
    }
	
	// private members
	private static KeywordMap formulaKeywords;
	
	/**
	 * Built on the first call and then shared by every instance; each word maps to style 6.
	 */
	public static KeywordMap getKeywords() {
		if (formulaKeywords == null) {
			formulaKeywords = new KeywordMap(false);
			formulaKeywords.add("then", (byte) 6);
			formulaKeywords.add("else", (byte) 6);
			formulaKeywords.add("for", (byte) 6);
			formulaKeywords.add("if", (byte) 6);
			formulaKeywords.add("instance",(byte) 6);
			formulaKeywords.add("of",(byte) 6);
			formulaKeywords.add("cast",(byte) 6);
			formulaKeywords.add("castable",(byte) 6);
			formulaKeywords.add("treat",(byte) 6);
			formulaKeywords.add("as",(byte) 6);
			formulaKeywords.add("and",(byte) 6);
			formulaKeywords.add("or",(byte) 6);
			
			formulaKeywords.add("union",(byte) 6);
			formulaKeywords.add("except",(byte) 6);
			formulaKeywords.add("intersect",(byte) 6);
			formulaKeywords.add("satisfies",(byte) 6);
			formulaKeywords.add("some",(byte) 6);
			
			formulaKeywords.add("every",(byte) 6);
			formulaKeywords.add("to", (byte) 6);
			formulaKeywords.add("in", (byte) 6);
			formulaKeywords.add("return", (byte) 6);
			
		}
		return formulaKeywords;
	}
	
	 @Override
	 public SyntaxStyle[] getSyntaxStyles() {
			return createStyles();
	}
	    
	    /**
	     * Style 6 is used for keywords and style 8 (blue) for function names; a new array is
	     * returned on each call.
	     */
	    private static SyntaxStyle[] createStyles() {
	    	SyntaxStyle[] styles = new SyntaxStyle[13];
	    	styles[0] = new SyntaxStyle(Color.black,false,false);
	    	styles[1] = new SyntaxStyle(Color.black,true,false);
	    	styles[2] = new SyntaxStyle(new Color(153,0,51),true,false);
	    	styles[6] = new SyntaxStyle(new Color(127,0,85),false,true);
	    	styles[7] = new SyntaxStyle(Color.black,false,true);
	    	styles[8] = new SyntaxStyle(Color.blue,false,false);
	    	styles[11] = new SyntaxStyle(new Color(0,128,0),false,false);
	    	
	    	styles[3] = new SyntaxStyle(new Color(0x650099),false,false);
	    	styles[4] = new SyntaxStyle(new Color(0x650099),false,true);
	    	styles[5] = new SyntaxStyle(new Color(0x444444),false,false);
	    	
	    	styles[9] = new SyntaxStyle(Color.black, false, true);
	    	styles[10] = new SyntaxStyle(Color.red, false, true);
	    	styles[12] = new SyntaxStyle(new Color(0x650099), false, false);
	    	return styles;
	    }

	    
}
