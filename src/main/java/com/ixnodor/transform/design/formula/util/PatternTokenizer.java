package com.ixnodor.transform.design.formula.util;

import com.ixnodor.transform.design.DesignerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Extracts the parameter types that the {} place holders of a message pattern imply, indexed by
 * place holder number.
 */
public class PatternTokenizer {
	
	public static ParameterInfo[] getParameterInfo(String pattern) {
		PatternTokenizer patternTokenizer = new PatternTokenizer(pattern);
		return patternTokenizer.getParameterInfo();
	}
	
	// This is a tokenizer that can be used to tokenize the contents 
	// of a pattern contained between {}. The patterns within {} are 
	// called place holders (like place holder for parameter). 
	// They will take the following format:
	// The place holder will have 1 to 3 fields separated by comma.
	// First field is required. It denotes the index of the parameter in the argument list.
	// Second and third fields are optional. 
	// The second field can be either "date" or "time" or "number".
	// If third field is present, it should contain information that will provide format for
	// the parameter. 
	// Examples:
	// {0, number, integer} 
	// {1, number, ###.##}
	// {4, date, short}
	// {1, date, yyyy/MM/dd}
	

	private String pattern;

	/**
	 * Position of the current opening brace; after a token it points just past the closing brace.
	 */
	private int beginIndex;

	/**
	 * Where the closing-brace search starts, then the closing brace itself.
	 */
	private int endIndex;

	private static final char OPEN_BRACE = '{';
	private static final char CLOSE_BRACE = '}';
	private static final char APOSTROPHE = '\'';

	public PatternTokenizer(String pattern) {
		this.pattern = pattern;
		this.beginIndex = 0;
		this.endIndex = 1;
	}
	
	/**
	 * Throws PatternTokenizeException on an empty place holder, a non-integer index, an unclosed
	 * brace, or one index used with two types.
	 */
	public ParameterInfo[] getParameterInfo() {
		Map parameterInfoMap = new HashMap();
		List parameterList = new ArrayList();
		while (hasMoreTokens()) {
			String placeHolder = nextToken();
			StringTokenizer placeHolderTokenizer = new StringTokenizer(placeHolder, ",");
			String placeHolderIndex = "";
			String format = "";
			String style = "";
			DesignerType type = null;

			if (!placeHolderTokenizer.hasMoreTokens())
				throw new PatternTokenizeException("Place holder can't be empty.");
			placeHolderIndex = placeHolderTokenizer.nextToken().trim();
			try {
				int parsedIndex = Integer.parseInt(placeHolderIndex);
				if (parsedIndex < 0)
					throw new PatternTokenizeException("Place holder index can't be negative.");
				placeHolderIndex = Integer.toString(parsedIndex);
			} catch (NumberFormatException e) {
				throw new PatternTokenizeException("Place holder index must be an integer.");
			}

			// Fields after the third are ignored. Format and style match by substring: "{1,
			// number, ###.##}" gives double, "{0, number, integer}" gives int.
			if (placeHolderTokenizer.hasMoreTokens()) {
				format = placeHolderTokenizer.nextToken().trim();
				if (placeHolderTokenizer.hasMoreTokens()) {
					style = placeHolderTokenizer.nextToken().trim();
				}
			}
			// Place holders without a date, time or number format keep a null type.
			if (format.indexOf("date") != -1 || format.indexOf("time") != -1) {
				type = com.ixnodor.transform.design.DataTypeConstants.DESIGNER_DATE_TIME_TYPE;
			} else if (format.indexOf("number") != -1) {
				if (style.indexOf("integer") != -1) {
					type = com.ixnodor.transform.design.DataTypeConstants.DESIGNER_INT_TYPE;
				} else {
					type = com.ixnodor.transform.design.DataTypeConstants.DESIGNER_DOUBLE_TYPE;
				}
			}
			ParameterInfo existingParameterInfo = (ParameterInfo) parameterInfoMap.get(placeHolderIndex);
			if (existingParameterInfo == null) {
				parameterInfoMap.put(placeHolderIndex, new ParameterInfo(type));
			} else {
				DesignerType existingType = existingParameterInfo.getParameterType();
				// Two null types count as equal, so "{2}" may repeat.
				if (existingType == null ? type == null : existingType.equals(type)) {
				} else {
					throw new PatternTokenizeException("Parameter type is not the same in all place holders.");
				}
			}
		}
		int i = 0;
		// Keys are taken as "0", "1", ... until the map is empty, so a skipped index leaves a null
		// slot: indexes 0, 2 and 3 give a length-4 array with null at 1.
		while (!parameterInfoMap.isEmpty()) {
				ParameterInfo parameterInfo = (ParameterInfo) parameterInfoMap.remove(Integer.toString(i));
				parameterList.add(parameterInfo);
				i++;
		}
		return (ParameterInfo[]) parameterList.toArray(new ParameterInfo[0]);
	}

	private boolean hasMoreTokens() {
		if (findToken()) {
			return true;
		} else {
			return false;
		}
	}

	private String nextToken() {
		String returnValue = pattern.substring(beginIndex + 1, endIndex);
		beginIndex = endIndex + 1;
		return returnValue;
	}

	private boolean findToken() {
		if (findBeginDelimiter()) {
			if (findEndDelimiter()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean findBeginDelimiter() {
		int beginDelimiterIndex = pattern.indexOf(OPEN_BRACE, beginIndex);
		if (beginDelimiterIndex < 0)
			return false;
		else if (beginDelimiterIndex > 0) {
			// A brace quoted as '{' is skipped.
			if ((pattern.charAt(beginDelimiterIndex - 1) == APOSTROPHE)
					&& (pattern.charAt(beginDelimiterIndex + 1) == APOSTROPHE)) {
				// Resume the search past the closing apostrophe.
				beginIndex = beginDelimiterIndex + 2;
				endIndex = beginIndex + 1;
				return findBeginDelimiter();
			} else {
				beginIndex = beginDelimiterIndex;
				endIndex = beginIndex + 1;
				return true;
			}
		} else {
			// A brace at index 0 is found only while beginIndex is still 0, and endIndex is then
			// already 1.
			return true;
		}
	}

	private boolean findEndDelimiter() {
		int endDelimiterIndex = pattern.indexOf(CLOSE_BRACE, endIndex);
		// An opening brace with no closing brace throws instead of returning false.
		if (endDelimiterIndex < 0)
			throw new PatternTokenizeException("Invalid Pattern: There is no matching closing delimiter"
					+ " for the opening delimiter found at index " + beginIndex);
		else if (endDelimiterIndex < (pattern.length() - 1)) {
			// A brace quoted as '}' is skipped.
			if ((pattern.charAt(endDelimiterIndex - 1) == APOSTROPHE)
					&& (pattern.charAt(endDelimiterIndex + 1) == APOSTROPHE)) {
				endIndex = endDelimiterIndex + 2;
				return findEndDelimiter();
			} else {
				endIndex = endDelimiterIndex;
				return true;
			}
		} else {
			// A brace at the last position has no following character, so no quote check is made.
			endIndex = endDelimiterIndex;
			return true;
		}
	}

	/**
	 * Prints indexes 0 to 3: the int type, null for 1 (never used) and for 2 ({2} gives no
	 * format), then the date-time type.
	 */
	public static void cmtmain(String[] args) {
		String pattern = "At {3,time} on {3,date}, there was {2} on planet {0,number,integer}.";
		ParameterInfo[] parameters = getParameterInfo(pattern);
		for (int i = 0; i < parameters.length; i++) {
			ParameterInfo parameterInfo = parameters[i];
			System.out.println("i = " + i + " : "
					+ (parameterInfo == null ? null : parameterInfo.getParameterType()));
		}
	}

}
