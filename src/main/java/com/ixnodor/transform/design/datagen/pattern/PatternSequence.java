/*
 * An ordered list of sub-patterns that the parser builds for consecutive atoms. Its string form
 * concatenates the children and then appends its own repetition suffix.
 */
package com.ixnodor.transform.design.datagen.pattern;

import java.util.ArrayList;
import java.util.List;

class PatternSequence extends Pattern {
	List patternCharacters = new ArrayList();
	PatternSequence(List patternCharacters) {
		// Stores the caller's list itself, so add and getPatterns work on the list the parser
		// filled.
		this.patternCharacters = patternCharacters;
	}
	void add(Pattern pc) {
		patternCharacters.add(pc);
	}
	public String toString() {
		String str = "";
		for (int i = 0; i < patternCharacters.size(); i++) {
			str += patternCharacters.get(i);
		}
		return appendCount(str);	
	}
	List getPatterns() {
		return patternCharacters;
	}
}
