/*
 * Checks that JDKRegExp takes XML Schema pattern syntax and matches it against the whole input.
 */
package com.ixnodor.transform.util.regex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JDKRegExpTest {

    /**
     * Patterns are XML Schema regular expressions: class subtraction and the name escapes work,
     * and the whole value must match.
     */
    @Test
    public void schemaPatternsMatchWholeValues() {
        // Class subtraction: lowercase letters minus the vowels, so "bad" fails on its "a".
        RegExp consonants = new JDKRegExp("[a-z-[aeiou]]+");
        assertTrue(consonants.matches("bcd"));
        assertFalse(consonants.matches("bad"));
        // \i is a name-start character and \c a name character, so a leading digit fails while "-"
        // and digits may follow.
        RegExp name = new JDKRegExp("\\i\\c*");
        assertTrue(name.matches("order-1"));
        assertFalse(name.matches("1order"));
    }
}
