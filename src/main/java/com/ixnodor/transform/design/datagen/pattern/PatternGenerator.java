/*
 * Builds a random string that matches a parsed Pattern tree. generate0 picks a repeat count within
 * the node's bounds, then regenerates the node that many times by dispatching on its type. A
 * sequence concatenates its children, a group delegates to its inner pattern, an alternation flips
 * a coin, and a character class picks uniformly from its allowed characters. All randomness comes
 * from the injected Random, so a Random with a fixed seed repeats its output for the same tree.
 */
package com.ixnodor.transform.design.datagen.pattern;

import java.util.List;
import java.util.Random;

public class PatternGenerator {

    Random random;
    
    public PatternGenerator(Random random) {
        this.random = random;
    }
    
    public String generate(Pattern pc) {
        return generate0(pc);
    }
    
    String generatePatternSequence(PatternSequence pcs) {
        List patternCharacters = pcs.getPatterns();
        StringBuffer buffer = new StringBuffer();
        for(int i=0; i<patternCharacters.size(); i++) {
            Pattern patternCharacter = (Pattern)patternCharacters.get(i);
            buffer.append(generate0(patternCharacter));
        }
        return buffer.toString();
    }

    String generatePatternGroup(PatternGroup pcs) {
        return generate0(pcs.getPattern());
    }
    
    boolean getChoice() {
        if(random.nextInt(2)==0)
            return true;
        else
            return false;
    }

    /**
     * Returns a value from 0 to max-1. Zero is handled here because nextInt(0) throws
     * IllegalArgumentException.
     */
    int getRandomInt(int max) {
        if(max==0) return 0;
        return random.nextInt(max);
    }

    char generatePatternChar(PatternChar pcs) {
        return pcs.getCharacter();
    }

    /**
     * The coin is flipped again on every repetition, so (a|b){3} can yield "aba".
     */
    String generatePatternOr(PatternOr pco) {
        boolean left = getChoice();
        return left ? generate0(pco.getLeft()) : generate0(pco.getRight());
    }

    /**
     * Throws for an empty class instead of indexing into a zero-length array.
     */
    char generatePatternCharClass(PatternCharClass pcc) {
        char[] chars = pcc.getAllowedChars();
        if (chars.length == 0) {
            throw new IllegalArgumentException("Illegal character class " + pcc);
        }
        return chars[getRandomInt(chars.length)];
    }

    String generate0(Pattern pc) {
        int min = pc.getMin();
        int max = pc.getMax();
        if(max==-1) max = min+10; // Unbounded: allow up to ten extra repetitions
        // For bounds 2..5 this is getRandomInt(4)+2, giving 2 to 5 inclusive. A count of 0 yields
        // an empty string.
        if(max!=min) max = getRandomInt(max-min+1)+min;
        StringBuffer buffer = new StringBuffer();
        // Each pass regenerates the node, so [ab]{3} can give different characters at each
        // position.
        for(int i=0; i<max; i++) {
            if(pc instanceof PatternSequence) {
                buffer.append(generatePatternSequence((PatternSequence)pc));
            }
            if(pc instanceof PatternChar) {
                buffer.append(generatePatternChar((PatternChar)pc));
            }
            if(pc instanceof PatternCharClass) {
                buffer.append(generatePatternCharClass((PatternCharClass)pc));
            }
            if(pc instanceof PatternGroup) {
                buffer.append(generatePatternGroup((PatternGroup)pc));
            }
            if(pc instanceof PatternOr) {
                buffer.append(generatePatternOr((PatternOr)pc));
            }
        }
        return buffer.toString();
    }

    /**
     * Takes the pattern from the first argument and throws ArrayIndexOutOfBoundsException when
     * there is none.
     */
    public static void main(String[] arg) throws Exception {
        System.out.println("command line = "+arg[0]);
        PatternParser ps = new PatternParser();
        Pattern pc = ps.parsePattern(arg[0]);
        PatternGenerator pg = new PatternGenerator(new Random());
        String text = pg.generate(pc);
        System.out.println("[Generated]"+text);
    }
}
