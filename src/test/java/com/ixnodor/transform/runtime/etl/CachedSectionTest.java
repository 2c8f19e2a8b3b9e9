/*
 * Writes an empty CachedSection to a byte stream and reads the bytes into a new section made with
 * the same constructor arguments. The test then checks that the read leaves the section with zero
 * elements. write and read work as a pair over Data streams.
 */
package com.ixnodor.transform.runtime.etl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class CachedSectionTest {

    @Test
    public void anEmptySectionIsWrittenAndReadBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new CachedSection(null, "Records", 0, -1).write(new DataOutputStream(bytes));

        CachedSection read = new CachedSection(null, "Records", 0, -1);
        read.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(0, read.size());
    }
}
