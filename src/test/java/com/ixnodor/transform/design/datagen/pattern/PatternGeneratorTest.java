/*
 * Runs the pattern generator's command-line entry with a regular expression, captures what it
 * prints, and checks that the text after the [Generated] marker matches the same expression.
 */
package com.ixnodor.transform.design.datagen.pattern;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PatternGeneratorTest {

    @Test
    public void mainGeneratesTextThatMatchesThePattern() throws Exception {
        String pattern = "[A-Z]{3}-[0-9]{2}(X|Y)";
        // System.out is swapped for a buffer and put back in the finally block, so a failing main
        // still leaves later tests printing to the console.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            PatternGenerator.main(new String[] { pattern });
        } finally {
            System.setOut(old);
        }
        String printed = out.toString("UTF-8");
        // The marker is 11 characters long; if it were missing, indexOf would give -1 and the cut
        // would start at offset 10.
        String generated = printed.substring(printed.indexOf("[Generated]") + "[Generated]".length()).trim();
        assertTrue(generated, generated.matches(pattern));
    }
}
