/*
 * A single literal character node, printed with its quantifier.
 */
package com.ixnodor.transform.design.datagen.pattern;

class PatternChar extends Pattern {
    char c;
    PatternChar(char c) { this.c = c; }
    public String toString() { return appendCount("" + c); }
    char getCharacter() { return c; }
}
