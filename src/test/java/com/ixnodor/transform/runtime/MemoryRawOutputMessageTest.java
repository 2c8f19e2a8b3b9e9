/*
 * Checks that MemoryRawOutputMessage takes its properties only from the first source written to
 * it.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MemoryRawOutputMessageTest {

    @Test
    public void firstWriteCopiesProperties() throws Exception {
        ByteArrayInputSource first = new ByteArrayInputSource("a".getBytes("ASCII"));
        first.setProperty("k", "first");
        ByteArrayInputSource second = new ByteArrayInputSource("b".getBytes("ASCII"));
        second.setProperty("k", "second");
        MemoryRawOutputMessage output = new MemoryRawOutputMessage(null);
        output.write(first);
        // The second source carries another value for k, and that value must not replace the first
        // one.
        output.write(second);
        assertEquals("first", output.getProperty("k"));
    }
}
