/*
 * Parses pattern strings once and keeps each result in a map keyed by the exact source string, so
 * later requests return the same Pattern instance. main parses a fixed sample directly, without
 * the cache, and prints the tree and one string generated from it.
 */
package com.ixnodor.transform.design.datagen.pattern;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CachedPatternParser {
	//regEx string, parsed pattern
	private Map patternMap = new HashMap();
	private PatternParser regExPatternParser = new PatternParser();
	
	public CachedPatternParser() {
		
	}
	
	/**
	 * On a miss the string is parsed and stored. A PatternException is thrown before put, so
	 * failed strings are never cached and are parsed again on every call. The HashMap has no
	 * synchronization.
	 */
	public Pattern parsePattern(String regEx) throws PatternException {
		Pattern regExPattern = (Pattern)patternMap.get(regEx);
		if(regExPattern == null) {
			regExPattern = regExPatternParser.parsePattern(regEx);
			patternMap.put(regEx, regExPattern);
		}
		return regExPattern;
	}
	
    public static void main(String[] args) throws PatternException {
        test("([A-Za-z0-9]|[+|\\?|/|\\-|:|\\(|\\)|\\.|,|'|\\s]){1,35}");
    }

    private static void test(String patternStr) throws PatternException {
    	PatternParser regExPatternParser = new PatternParser();
        Pattern pattern = regExPatternParser.parsePattern(patternStr);
        System.out.println(pattern);
        PatternGenerator regExPatternGen = new PatternGenerator(new Random());
        String generate = regExPatternGen.generate(pattern);
        System.out.println(generate);
    }	
}
