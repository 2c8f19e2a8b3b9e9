/*
 * Checks CachedPatternParser in two ways: its main method must print the parsed form of a fixed
 * sample pattern and then text matching that pattern, and parsing the same pattern twice must
 * return one shared object. Standard output is captured while main runs and always restored
 * afterwards.
 */
package com.ixnodor.transform.design.datagen.pattern;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CachedPatternParserTest {

    @Test
    public void mainPrintsTheParsedSampleAndTextMatchingIt() throws Exception {
        // Must be the same sample that main parses; the assertions depend on that.
        String sample = "([A-Za-z0-9]|[+|\\?|/|\\-|:|\\(|\\)|\\.|,|'|\\s]){1,35}";
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Redirected so main's output can be checked, then put back in the finally block even if
        // main throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            CachedPatternParser.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Line endings are normalized to \n so the comparison does not depend on the platform.
        String printed = out.toString("UTF-8").replace(System.lineSeparator(), "\n");
        String parsed = new PatternParser().parsePattern(sample).toString() + "\n";
        assertTrue(printed, printed.startsWith(parsed));
        // The generated text is whatever follows the parsed form, minus the final newline.
        String generated = printed.substring(parsed.length(), printed.length() - 1);
        assertTrue(generated, generated.matches(sample));
    }

    @Test
    public void aPatternIsParsedOnceAndShared() throws Exception {
        CachedPatternParser parser = new CachedPatternParser();
        // assertSame requires the second call to return the cached object itself, not an equal
        // copy.
        assertSame(parser.parsePattern("[0-9]{2}"), parser.parsePattern("[0-9]{2}"));
    }
}
