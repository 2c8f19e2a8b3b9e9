package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the function call around a position in formula text. Stored indices are absolute: the
 * index in fullText plus startOffset.
 */
public class FunctionCallTextInfo
{
	int methodStartIndex;
	int methodEndIndex;
	int bracStartIndex;
	int bracEndIndex;
	
	String fullText;
	String methodName;
	String methodText;
	int startOffset;
	
	FunctionConfig function;
	
	/**
	 * It is assumed that the text has already been trimmed
	 * @param fullStr
	 * @param start 
	 */
	public static final FunctionCallTextInfo getFunctionCallTextInfo(
			String fullStr, int startOffset, int start, FunctionManager fm) 
	{	
		if (fullStr.length() == 0)
			return null;
		
		// Prefer the unmatched "(" before the position. If there is none, take the first "(" after
		// it, and start the close search just inside that brace.
		int bracStartIndex = getFirstOpenBraceBackward(fullStr, start);
		if (bracStartIndex == -1) {
			bracStartIndex = getFirstOpenBraceForward(fullStr, start);
			if (bracStartIndex == -1)
				return null;
			start = bracStartIndex+1;
		}
		
		int bracEndIndex = getFirstCloseBraceForward(fullStr, start);
		// An unclosed call, or a search stopped by a newline, takes the rest of the text as the
		// call.
		if (bracEndIndex == -1)
			bracEndIndex = fullStr.length() -1; 
		
		int methodEndIndex = skipSpacesBackward(fullStr, bracStartIndex-1);
		int methodStartIndex = getMethodStartIndex(fullStr, methodEndIndex);
		
		FunctionCallTextInfo textInfo = new FunctionCallTextInfo();
		textInfo.methodName = fullStr.substring(methodStartIndex, methodEndIndex+1);
		textInfo.fullText = fullStr;
		textInfo.methodText = fullStr.substring(methodStartIndex, bracEndIndex+1);
		textInfo.startOffset = startOffset;
		textInfo.methodName = fullStr.substring(methodStartIndex, bracStartIndex).trim();
		// Example: with startOffset 10 and "(" at local index 3, bracStartIndex is stored as 13.
		textInfo.methodStartIndex = methodStartIndex + startOffset;
		textInfo.methodEndIndex = methodEndIndex + startOffset;
		textInfo.bracStartIndex = bracStartIndex + startOffset;
		textInfo.bracEndIndex = bracEndIndex + startOffset;
		textInfo.function = fm.getFunctionByName(textInfo.methodName);
		return textInfo;
	}
	
	
	
	/**
	 * Splits the arguments at top-level commas.
	 */
	public String[] splitArgs() 
	{
		// Convert the absolute indices back into indices within fullText.
		return splitArgs(fullText, bracStartIndex-startOffset, bracEndIndex-startOffset);
	}
	public FunctionConfig getFunction() {
		return function;
	}
	
	
	public int getMethodStartIndex() {
		return methodStartIndex;
	}
	
	
	/**
	 * Returns the end of the whole call text (the ")" or the last character), not the end of the
	 * name.
	 */
	public int getMethodEndIndex() {
		return bracEndIndex;
	}

	/**
	 * Finds the first ")" forward that belongs to a different "(" (scope wise).
	 * The search stops at newline.
	 * @param fullStr
	 * @param start
	 */
	public static int getFirstCloseBraceForward(String fullStr, int start)
	{
		// opened counts nested "(" so that their ")" are skipped. Returns -1 when a newline or the
		// end of the text comes first.
		int opened = 0;
		int len = fullStr.length();
		for (int i=start; i<len; i++)
		{
			char c = fullStr.charAt(i);
			if (c == ')') {
				if (opened == 0)
					return i;
				else
					opened--;				
			}
			if (c == '(') {
				opened++;
			}
			if (c == '\n') {
				break;
			}
		}
		return -1;
	}	
	
	/**
	 * Finds the first "(" forward in this string starting from index = start.
	 * On the way if it hits ")" then it means that there is not opening brace before 
	 * this point, so it returns -1
	 * @param fullStr
	 * @param start
	 */
	private static int getFirstOpenBraceForward(String fullStr, int start)
	{
		int len = fullStr.length();
		for (int i=start; i<len; i++)
		{
			char c = fullStr.charAt(i);
			if (c == ')')
				return -1;
			if (c == '(')
				return i;
		}
		return -1;
	}
	/**
	 * Finds the first opened brace "(" backward starting at index start. This skips nesting 
	 * sub functions. 
	 * Stoppers = None;
	 * Return = -1 when no unmatched "(" is found.
	 */
	private static int getFirstOpenBraceBackward(String fullStr, int start)
	{
		int closed = 0;
		int len = fullStr.length();
		// A start beyond the text length skips the loop and yields -1.
		for (int i=start-1; i>=0 && i<len; i--)
		{
			char c = fullStr.charAt(i);
			// closed counts ")" seen, so the "(" of a nested call is consumed. Example: in "f(a,
			// g(b) x" searching back from x, g's brace is skipped and f's is returned.
			if (c == '(') {
				if (closed == 0)
					return i;
				else
					closed--;
			}
			if (c == ')') {
				closed++;
			}
		}
		return -1;
	}	
	
	private static int skipSpacesBackward(String fullStr, int start)
	{
		int len = fullStr.length();
		for (int i=start; i>=0 && i<len; i--)
		{
			char c = fullStr.charAt(i);
			if (!Character.isWhitespace(c))
				return i;
		}
		// Also returns 0 when start is -1 or only whitespace precedes it.
		return 0;
	}
	
	private static int getMethodStartIndex(String fullStr, int methEnd)
	{
		int len = fullStr.length();
		for (int i=methEnd; i>=0 && i<len; i--)
		{
			char c = fullStr.charAt(i);
			if (!StringUtils.isPartOfWord(c))
				return Math.min(i+1, methEnd);
		}
		return 0;
	}
	
	/**
	 * It is assumed that bracEndIndex < full text length.
	 * @param fullText
	 * @param bracStartIndex
	 * @param bracEndIndex
	 */
	private static String[] splitArgs(String fullText, 
			int bracStartIndex, int bracEndIndex) 
	{
		int open = 0;
		// When the call is unclosed, the last character belongs to the final argument instead of
		// being dropped.
		int endIndex = fullText.charAt(bracEndIndex) == ')'
		? bracEndIndex - 1: bracEndIndex;

		List args = new ArrayList();
		StringBuffer currentArg = new StringBuffer();
		for (int i = bracStartIndex + 1; i <= endIndex; i++)
		{
			char c = fullText.charAt(i);
			// Only commas at nesting depth 0 split, so "f(a, g(b, c))" gives "a" and "g(b, c)".
			if (c == ',' && open == 0)
			{
				args.add(currentArg.toString().trim());
				currentArg.setLength(0);
			}
			else
			{
				if (c == '(')
					open++;
				// The guard keeps the depth from going negative on a stray ")".
				if (c == ')' && open > 0)
					open--;

				currentArg.append(c);
			}
		}
		// Emptiness is tested before trimming. "f()" and "f(a,)" add nothing here, but "f(a, )"
		// adds a final "".
		if (currentArg.length() > 0)
			args.add(currentArg.toString().trim());

		return (String[]) args.toArray(new String[args.size()]);
	}
}
