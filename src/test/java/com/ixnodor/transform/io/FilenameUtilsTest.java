/*
 * Checks that a wildcard pattern must match the whole file name, with ? for exactly one character
 * and * for any run. Also covers WildcardFilter with a list of patterns and getName with mixed
 * separators.
 */
package com.ixnodor.transform.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilenameUtilsTest {

    @Test
    public void wildcardsMatchWholeNames() {
        assertTrue(FilenameUtils.wildcardMatch("order_01.csv", "order_??.csv"));
        assertTrue(FilenameUtils.wildcardMatch("a.b.xml", "*.xml"));
        assertTrue(FilenameUtils.wildcardMatch("x", "**"));
        assertFalse(FilenameUtils.wildcardMatch("order.csv.bak", "*.csv"));
        // order_1.csv has one character where ?? needs two, so it must not match.
        assertFalse(FilenameUtils.wildcardMatch("order_1.csv", "order_??.csv"));
        // The second pattern starts with a space and still accepts in.csv, so the filter ignores
        // that space.
        assertTrue(new WildcardFilter(new String[] { "*.txt", " *.csv" }).accept(null, "in.csv"));
        // Backslash and slash both count as separators, so only c.txt remains.
        assertEquals("c.txt", FilenameUtils.getName("a\\b/c.txt"));
    }
}
