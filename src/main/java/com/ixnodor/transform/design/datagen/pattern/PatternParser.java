/*
 * Parses a regex-like pattern string into a tree of Pattern objects by recursive descent over a
 * character array. Every handler reads from the shared cursor `current` and pushes exactly one
 * Pattern onto the shared stack, and its caller pops that Pattern. Sequences gather atoms until
 * they reach a break character. A '|' packs the atoms read so far and recurses to parse the right
 * side. A quantifier after an atom sets min and max on the atom at the top of the stack. Character
 * classes built once in the static initializer back '.', the predefined escapes and the colon
 * sets.
 */
package com.ixnodor.transform.design.datagen.pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PatternParser {
	/**
	 * Holds Patterns that have been built but not yet claimed; each handle method leaves its
	 * result here for the caller to pop.
	 */
	Stack stack = new Stack();
	public Pattern parsePattern(String patternStr)
	throws PatternException {
		// The cursor, the stack and the buffer are instance fields that outlive a call, so each
		// parse resets them before it starts.
		current = 0;
		stack.clear();
		length = patternStr.length();
		chars = new char [length];
		patternStr.getChars(0, length, chars, 0);
		handleSequence();
		return (Pattern)stack.pop();
	}
	void handleSequence()
	throws PatternException {
		handleSequence('\0');
	}
	/**
	 * The break character stays unconsumed so that the caller can assert it. The '\0' default runs
	 * to the end of input. For "ab|c", pcs becomes [a, b], the '|' pushes a two-item sequence,
	 * handleOr parses "c", and the result is an or of that sequence and c.
	 */
	void handleSequence(char breakChar)
	throws PatternException {
		List pcs = new ArrayList();
		char c;
		boolean inOr = false;
		while (current < length) {
			c = peekNextChar();
			if (c == breakChar)
				break;
			if (c == '|') {
				// A single atom is pushed unwrapped, which avoids a one-element sequence.
				if (pcs.size() == 1)
					stack.push(pcs.get(0));
				else
					stack.push(new PatternSequence(pcs));
				handleOr(breakChar);
				return;
			}
			if (c == '(')
				handleGroup();
			else if (c == '[')
				handleCharClass();
			else if (c == '\\') //$NON-NLS-1$
				handleEscape();
			else if (c == '.')
				handleAll();
			else
				handleRegularChar();
			// A quantifier can only follow a complete atom, and handleCount changes that atom in
			// place while it is still on the stack.
			if (hasMoreChar()) {
				c = peekNextChar();
				if (c == '{' || c == '?' || c == '+' || c == '*')
					handleCount();
			}
			Pattern lastPC = (Pattern)stack.pop();
			if (inOr) {
				Pattern previousPC = (Pattern)pcs.remove(pcs.size() - 1);
				PatternOr newPC = new PatternOr(previousPC, lastPC);
				pcs.add(newPC);
				inOr = false;
			} else {
				lastPC.validate();
				pcs.add(lastPC);
			}
		}
		// Empty input yields an empty PatternSequence.
		if (pcs.size() == 1) {
			stack.push(pcs.get(0));
		} else
			stack.push(new PatternSequence(pcs));
	}
	static void log(String s) {
		if (loggingEnabled)
			System.out.println(s);
	}
	/**
	 * The left operand was pushed before this call and the right one is pushed last, so p2 comes
	 * off first. The right side runs up to the same break character, so "a|b|c" nests as or(a,
	 * or(b, c)).
	 */
	void handleOr(char breakChar)
	throws PatternException {
		assertNextChar('|');
		handleSequence(breakChar);
		Pattern p2 = (Pattern)stack.pop();
		Pattern p1 = (Pattern)stack.pop();
		PatternOr newPC = new PatternOr(p1, p2);
		stack.push(newPC);
	}
	void handleRegularChar()
	throws PatternException {
		char c = getNextChar();
		PatternChar pc = new PatternChar(c);
		stack.push(pc);
	}
	void handleAll()
	throws PatternException {
		assertNextChar('.');
		PatternCharClass pc = new PatternCharClass(all);
		stack.push(pc);
	}
	void handleEscape()
	throws PatternException {
		Pattern pat = getEscapeCharAsPattern();
		stack.push(pat);
	}
	/**
	 * Inside brackets, a plain escaped character is wrapped as a one-character class so that it
	 * can be added or intersected like any other member.
	 */
	PatternCharClass getEscapeCharClass()
	throws PatternException {
		Pattern pat = getEscapeCharAsPattern();
		if (pat instanceof PatternCharClass)
			return (PatternCharClass)pat;
		if (pat instanceof PatternChar)
			return new PatternCharClass((PatternChar)pat);
		return null;
	}
	Pattern getEscapeCharAsPattern()
	throws PatternException {
		assertNextChar('\\');
		char c = getNextChar();
		// Predefined classes take priority. Otherwise the standard control escapes apply, and any
		// other character is literal, so "\." gives PatternChar('.').
		Pattern pattern = getPredefinedCharClass(c); 
		if (pattern == null) {
			char c2 = '\0';
			switch (c) {
				case 'n': c2 = '\n'; break;
				case 'f': c2 = '\f'; break;
				case 'r': c2 = '\r'; break;
				case 't': c2 = '\t'; break;
				case 'b': c2 = '\b'; break;
				case '\"': c2 = '\"'; break;
				case '\'': c2 = '\''; break;
				case '\\': c2 = '\\'; break;
				case 'e': c2 = (char)0x1b; break;
				default: c2 = c; break;
			}
			pattern = new PatternChar(c2);
		}
		return pattern;	
	}
	char getNextChar()
	throws PatternException {
		// Throws PatternException with the position instead of reading past the buffer.
		if (current > length - 1) {
			throw new PatternException("Unexpected end. More characters expected", current);
		}
		return chars[current++];
	}
	void skipNextChar() 
	throws PatternException {
		if (current > length - 1) {
			throw new PatternException("Unexpected end. More characters expected", current);
		}
		current++;
	}
	/**
	 * Reads without advancing the cursor.
	 */
	char peekNextChar()
	throws PatternException {
		return chars[current];	
	}
	
	/**
	 * Looks one character past the cursor; handleCharClass uses it to detect "&&".
	 */
	char peekNextChar2()
	throws PatternException {
		return chars[current + 1];	
	}
	boolean hasMoreChar()  {
		if (current < length)
			return true;
		return false;
	}
	char getEscapeChar()
	throws PatternException {
		return getNextChar();
	}
	void assertNextChar(char match)
	throws PatternException {
		char c = getNextChar();
		if (c != match)
			throw new PatternException("'" + match + "' expected, found '" + c + "'", current); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	boolean isNumber(char c) {
		if (c >= '0' && c <= '9')
			return true;
		return false;
	}
	/**
	 * Reads at least one digit and keeps reading while the following character is a digit, so
	 * "12}" returns 12 and leaves '}'. A value too large for an int makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	int getNumber()
	throws PatternException {
		char c = '\0';
		String str = "";
		while (true) {
			c = getNextChar();
			if (isNumber(c)) {
				str += c;
			} else {
				throw new PatternException("Number expected, found '" + c + "'", current); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			if (! isNumber(peekNextChar()))
				break;
		}
		return Integer.parseInt(str);
	}
	void handleGroup()
	throws PatternException {
		assertNextChar('(');
		// The group body ends at ')' and includes any alternation, so "(a|b)" becomes a group
		// around an or.
		handleSequence(')');
		Pattern lastPC = (Pattern)stack.pop();
		stack.push(new PatternGroup(lastPC));
		assertNextChar(')');
	}
	/**
	 * A max of -1 means no upper bound. "{2,5}" gives 2..5, "{3}" gives 3..3, "{2,}" gives 2..-1,
	 * '?' gives 0..1, '*' gives 0..-1 and '+' gives 1..-1.
	 */
	void handleCount()
	throws PatternException {
		int min = 1, max = 1;
		char c = getNextChar();
		if (c == '?') {
			min = 0; max = 1;
		}
		if (c == '*') {
			min = 0; max = -1;
		}
		if (c == '+') {
			min = 1; max = -1;
		}
		if (c == '{') {
			min = getNumber();
			c = peekNextChar();
			if (c == ',') {
				skipNextChar();
				c = peekNextChar();
				if (isNumber(c))
					max = getNumber();
				else
					max = -1;
			} else {
				max = min;
			}
			assertNextChar('}');
		}
		// Peek rather than pop, because handleSequence pops this atom after the count is applied.
		Pattern lastPC = (Pattern)stack.peek();
		lastPC.setMin(min);
		lastPC.setMax(max);
	}
	/**
	 * Parses "[...]" into a single PatternCharClass built from literal characters, ranges, escapes
	 * and nested classes; an "&&" before an escape or nested class intersects it instead of adding
	 * it. For example, "[a-z&&[aeiou]]" adds the range a..z and then intersects it with the nested
	 * class.
	 */
	void handleCharClass()
	throws PatternException {
		assertNextChar('[');
		boolean negate = false;
		PatternCharClass pc = null, sub =null;
		char c = peekNextChar();
		if (c == '^') {
			negate = true;
			skipNextChar();
		}
		c = peekNextChar();
		pc = new PatternCharClass();
		char nextChar;
		char rangeEndChar;
		while (true) {
			c = peekNextChar();
			boolean intersect = false;
			if (c == ']')
				break;
			// "&&" intersects the following escape or nested class with the current one
			if (c == '&' && peekNextChar2() == '&') {
				intersect = true;
				skipNextChar();
				skipNextChar();
				c = peekNextChar();
			}
			if (c == '\\') {
				sub = getEscapeCharClass();
				if (intersect)
					pc.intersect(sub);
				else
					pc.add(sub);
			}
			else if (c == '[') {
				handleCharClass();
				// The recursive call pushes the nested class, and it is popped again at once so
				// that it can be merged here.
				sub = (PatternCharClass)stack.pop();
				if (intersect)
					pc.intersect(sub);
				else
					pc.add(sub);
			} else {
				skipNextChar();
				nextChar = peekNextChar();
				// "x-y" consumes the range end and adds the whole range; continue skips adding x
				// as a single character.
				if (nextChar == '-') {
					skipNextChar();
					rangeEndChar = getNextChar();
					pc.add(c, rangeEndChar);
					continue;
				}
				pc.add(c);
			}
		}
		// Consumes ']'. Negation is applied after every member is merged, so it covers the whole
		// class.
		skipNextChar();
		pc.setNegated(negate);
		stack.push(pc);
	}
	/**
	 * Returns null for letters that name no class, which tells the caller to treat the escape as a
	 * literal. ':' consumes one more character that selects one of the named static sets.
	 */
	PatternCharClass getPredefinedCharClass(char c) 
	throws PatternException {
		PatternCharClass pc;
		switch (c) {
			case 'd': pc = new PatternCharClass(numeric); return pc;
			case 's': pc = new PatternCharClass(spaceCharSet); return pc;
			case 'w': pc = new PatternCharClass(wordCharSet); return pc;
			case 'D': pc = new PatternCharClass(numeric); pc.setNegated(true); return pc;
			case 'S': pc = new PatternCharClass(spaceCharSet); pc.setNegated(true); return pc;
			case 'W': pc = new PatternCharClass(wordCharSet); pc.setNegated(true); return pc;
			case 'p': pc = new PatternCharClass(wordCharSet); pc.setNegated(true); return pc;
			case ':': {
				c = getNextChar();
				switch (c) {
				case 'x': return new PatternCharClass(charSetX);
				case 'y': return new PatternCharClass(charSetY);
				case 'z': return new PatternCharClass(charSetZ);
				case 'n': case 'd': return new PatternCharClass(numeric);
				case 'a': return new PatternCharClass(upperalpha);
				case 'l': return new PatternCharClass(loweralpha);
				case 'c': return new PatternCharClass(upperalphanum);
				case 'h': return new PatternCharClass(hex);
				default: throw new PatternException("Colon escape need to be followed by a swift char set [ndalchxyz]", current);
				}
			}
		} 
		return null;
	}
	char [] chars;
	int current = 0, length;
	static PatternCharClass upperalpha;
	static PatternCharClass loweralpha;
	static PatternCharClass alpha;
	static PatternCharClass numeric;
	static PatternCharClass all;
	static PatternCharClass alphanum;
	static PatternCharClass upperalphanum;
	static PatternCharClass hex;
	static PatternCharClass charSetX;
	static PatternCharClass charSetY;
	static PatternCharClass charSetZ;
	
	static PatternCharClass wordCharSet; //[a-zA-Z_0-9]
	static PatternCharClass spaceCharSet; //[ \t\n\r]
	static {
		upperalpha = new PatternCharClass('A', 'Z');
		loweralpha = new PatternCharClass('a', 'z');
		alpha = new PatternCharClass(upperalpha, loweralpha);
		numeric = new PatternCharClass('0', '9');
		alphanum = new PatternCharClass(alpha, numeric);
		upperalphanum = new PatternCharClass(upperalpha, numeric);
		upperalphanum.add(upperalpha);
		upperalphanum.add(numeric);
		all = new PatternCharClass(alphanum);
		hex = new PatternCharClass('A', 'F');
		hex.add(numeric);
		
		charSetX = new PatternCharClass();
		charSetX.add(alphanum);
		charSetX.add("/-?:().,'+{} ");
		
		charSetY = new PatternCharClass(upperalpha, numeric);
		charSetY.add(".,-()/='+:?!\"%&*<>; ");
		
		charSetZ = new PatternCharClass();
		charSetZ.add(alphanum);
		charSetZ.add(".,-()/='+:?!\"%&*<>;{@# ");
		
		wordCharSet = new PatternCharClass();
		wordCharSet.add('a', 'z');
		wordCharSet.add('A', 'Z');
		wordCharSet.add('_');
		wordCharSet.add('0', '9');		

		spaceCharSet = new PatternCharClass();
		spaceCharSet.add(" \t\n\r"); //$NON-NLS-1$
	}
	/**
	 * Gates output of log to System.out.
	 */
	static boolean loggingEnabled = true;
}
