/*
 * Two-way alternation node. The generator picks either side with equal chance, and toString wraps
 * it in parentheses before adding the quantifier.
 */
package com.ixnodor.transform.design.datagen.pattern;

class PatternOr extends Pattern {
    Pattern left, right;
    
    PatternOr(Pattern left, Pattern right) { this.left = left; this.right = right; }
    
    public String toString() {
    	String text = "(" + left.toString();
    	text += "|";
    	text += right.toString() + ")";
    	return appendCount(text); 
    }
    
    Pattern getLeft() { return left; }
    Pattern getRight() { return right; }    
}
