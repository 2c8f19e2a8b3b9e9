/*
 * Checks JSONWriter, which appends JSON text to the caller's StringBuilder through paired start
 * and end calls. As the expected text shows, it indents two spaces per nesting level and escapes
 * quotes inside string values.
 */
package com.ixnodor.transform.util.writer.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSONWriterTest {

    /**
     * The calls come in the order AbstractSwagger.generate makes them; closing removes the comma
     * that the last entry left, so the text is valid JSON.
     */
    @Test
    public void blocksAndArraysCloseWithoutTrailingCommas() {
        JSONWriter w = new JSONWriter();
        StringBuilder sb = new StringBuilder();
        w.startBlock(sb);
        w.writeField("swagger", "2.0", sb);
        w.startArray("tags", sb);
        // One call opens an anonymous object in the array and writes its first field, and the
        // quotes in the value come out backslash-escaped.
        w.startBlockInArray("name", "Orders \"v1\"", sb);
        w.writeField("count", 2, sb);
        w.endBlockInArray(sb);
        w.endArray("tags", sb);
        w.startBlock("paths", sb);
        // An empty block still puts its braces on separate lines, as paths shows in the expected
        // text.
        w.endBlock("paths", sb);
        w.endBlock(sb);
        w.fixTrailingEnd(sb);
        // The expected text ends at the final brace, with no newline after it.
        assertEquals("{\n"
                + "  \"swagger\": \"2.0\",\n"
                + "  \"tags\": [\n"
                + "    {\n"
                + "      \"name\": \"Orders \\\"v1\\\"\",\n"
                + "      \"count\": 2\n"
                + "    }\n"
                + "  ],\n"
                + "  \"paths\": {\n"
                + "  }\n"
                + "}", sb.toString());
    }
}
