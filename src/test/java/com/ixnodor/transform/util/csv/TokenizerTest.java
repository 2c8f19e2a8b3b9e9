/*
 * Checks CSVParser.tokenizeLine with a tab delimiter: a leading and a trailing delimiter each
 * yield an empty field, so three tabs give four fields.
 */
package com.ixnodor.transform.util.csv;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TokenizerTest {

    /**
     * With tab as the delimiter, empty first and last fields keep their columns.
     */
    @Test
    public void tabDelimitedEmptyEdgeFields() throws Exception {
        assertEquals(Arrays.asList("", "BIC", "name", ""), CSVParser.tokenizeLine("\tBIC\tname\t", "\t"));
    }
}
