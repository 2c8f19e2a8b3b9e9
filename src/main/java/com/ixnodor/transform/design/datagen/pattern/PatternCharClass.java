/*
 * A set of 7-bit ASCII characters kept as a 128-slot flag array indexed by character code.
 * allowedChars is a sorted array built lazily from those flags. Every mutation resets it to null,
 * so the next read rebuilds it. Negation is only recorded when set and is applied in place the
 * first time getAllChars or getAllowedChars runs.
 */
package com.ixnodor.transform.design.datagen.pattern;

class PatternCharClass extends Pattern {
    PatternCharClass() {}
    PatternCharClass(PatternChar singleChar) { add(singleChar.getCharacter()); }
    /**
     * Union of two classes.
     */
    PatternCharClass(PatternCharClass first, PatternCharClass second) { 
        add(first);
        add(second);
    }
    PatternCharClass(String text) { add(text); } 
    PatternCharClass(char c1, char c2) { add(c1, c2); }
    PatternCharClass(PatternCharClass source) { add(source); }
    
    void add(PatternCharClass source) {
        add(source.getAllowedChars());
    }
    
    void add(char[] c) {
        for (int i=0; i < c.length; i++) {
            add(c[i]);
        }
        allowedChars = null;
    }

    void add(String text) {
        for (int i=0; i < text.length(); i++) {
            add(text.charAt(i));
        }
        allowedChars = null;
    }

    /**
     * Keeps a character only if the source class also has it, after the source's pending negation
     * is applied.
     */
    void intersect(PatternCharClass source) {
        boolean sourceChars[] = source.getAllChars();
        for (int i=0; i < allChars.length; i++) {
            allChars[i] = allChars[i] && sourceChars[i];
        }
        allowedChars = null;
    }

    /**
     * The character code is the array index, so a character at or above 128 throws
     * ArrayIndexOutOfBoundsException.
     */
    void add(char c) {
        allChars[c] = true;
        allowedChars = null;
    }

    /**
     * The range includes both ends, so add('a','c') sets a, b and c.
     */
    void add(char c1, char c2) { 
        for (char i=c1; i <= c2; i++) {
            add(i);
        }
        allowedChars = null;
    }

    void remove(PatternCharClass source) {
        remove(source.getAllowedChars());
        allowedChars = null;
    }

    void remove(char c1, char c2) { 
        for (char i=c1; i <= c2; i++) {
            remove(i);
        }
        allowedChars = null;
    }

    void remove(char c) {
        allChars[c] = false;
        allowedChars = null;
    }

    void remove(char[] c) {
        for (int i=0; i < c.length; i++) {
            remove(c[i]);
        }
        allowedChars = null;
    }
    
    void setNegated(boolean negate) { this.negate = negate; allowedChars = null;}
    
    boolean[] getAllChars() {
        fixNegation();
        return allChars;
    }

    /**
     * Flips every slot except control codes below 32 that are not set, so negation never adds
     * them. For example, [^a] becomes codes 32 to 127 without 'a', which is 95 characters.
     * Clearing the flag makes the flip happen only once.
     */
    void fixNegation() {
        if (negate) {
            for (int i=0; i < allChars.length; i++) {
                if (i<32 && !allChars[i])
                  continue;
                allChars[i] = !allChars[i];
            }
            negate = false;
        }
    }
    
    /**
     * Counts the set slots first to size the array, then fills it in ascending code order.
     */
    char[] getAllowedChars() {
        if (allowedChars == null) {
            fixNegation();
            int count=0;
            for (int i=0; i < allChars.length; i++) {
                if (allChars[i]) {
                    count++;
                }
            }
            allowedChars = new char[count];
            count = 0;
            for (int i=0; i < allChars.length; i++) {
                if (allChars[i]) {
                    allowedChars[count++] = (char)i;
                }
            }
        }
        return allowedChars;
    }
    
    /**
     * Checks the raw flags, so a pending negation is not applied here. The error always reports
     * position 0.
     */
    void validate() throws PatternException {
        for (int i=0; i < allChars.length; i++) {
            if (allChars[i]) {
                return; //Found at least one character
            }
        }
        throw new PatternException("Empty character class is not valid", 0);
    }

    /**
     * Calls getAllowedChars first to fill the cache, which also applies any pending negation.
     */
    public String toString() { 
        getAllowedChars();
        String text = "[";
        for (int i=0; i < allowedChars.length; i++) {
            text += allowedChars[i];
        }
        text += "]";
        return appendCount(text); 
    }

    boolean[] allChars = new boolean[128];
    char[] allowedChars;
    boolean negate;
    
    /**
     * Prints only when PatternParser.loggingEnabled is set.
     */
    static void log(String s) {
        if(PatternParser.loggingEnabled) System.out.println(s);
    }
}
