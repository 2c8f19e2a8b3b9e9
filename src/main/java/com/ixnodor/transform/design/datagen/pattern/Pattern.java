/*
 * Base for parsed pattern nodes, holding repeat bounds that PatternGenerator reads. The default is
 * exactly once, and a max of -1 means unbounded.
 */
package com.ixnodor.transform.design.datagen.pattern;

public abstract class Pattern {
    int min = 1, max = 1;
    void setMin(int min) { this.min = min; }
    void setMax(int max) { this.max = max; }
    int getMin() { return min; }
    int getMax() { return max; }
    /**
     * Renders the bounds as a regex quantifier. For example, 2..-1 becomes "{2,}", 3..3 becomes
     * "{3}" and 1..1 adds nothing.
     */
    String appendCount(String text) {
    	if (min != 1 || max != 1) {
        	if (min==0 && max==1) {
        		text += "?";
        	} else if (min==0 && max==-1) {
        		text += "*";
        	} else if (min==1 && max==-1) {
        		text += "+";
        	} else if (min==max) {
        		text += "{" + min + "}";
        	} else if (max==-1) {
        		text += "{" + min + ",}";
        	} else {
        		text += "{" + min + "," + max + "}";
        	}
        }
        return text;
    }
    
    /**
     * The default accepts every node; PatternCharClass overrides it.
     */
    void validate() throws PatternException {}
}
