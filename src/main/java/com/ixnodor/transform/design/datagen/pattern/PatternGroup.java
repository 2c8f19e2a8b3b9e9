/*
 * Wraps a parenthesised sub-pattern, so a quantifier can repeat the whole inner pattern.
 */
package com.ixnodor.transform.design.datagen.pattern;

class PatternGroup extends Pattern {
    Pattern pattern;
    PatternGroup(Pattern pc) { this.pattern = pc; }
    Pattern getPattern() { return pattern; }
    public String toString() { return appendCount("(" + pattern.toString() + ")"); }
}
