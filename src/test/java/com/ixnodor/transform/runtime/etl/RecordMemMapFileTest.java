/*
 * Writes records of 5 bytes and 20000 bytes to a RecordMemMapFile backed by a temporary file, then
 * reads them back by the positions that writeRecord returned. The large record is the case the
 * test name describes, one longer than a single window. In finally the cache is closed before its
 * file is deleted.
 */
package com.ixnodor.transform.runtime.etl;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class RecordMemMapFileTest {

    @Test
    public void aRecordLongerThanOneWindowIsStoredAndReadBack() throws Exception {
        File file = File.createTempFile("records", ".cache");
        RecordMemMapFile cache = new RecordMemMapFile(file.getAbsolutePath());
        try {
            byte[] small = "first".getBytes();
            byte[] large = new byte[20000];
            Arrays.fill(large, (byte) 'x');
            long at1 = cache.writeRecord(small);
            long at2 = cache.writeRecord(large);
            long at3 = cache.writeRecord(small);
            // The reads run in a different order from the writes, which shows that each returned
            // position locates its record by itself.
            assertArrayEquals(large, cache.readRecord(at2));
            assertArrayEquals(small, cache.readRecord(at1));
            assertArrayEquals(small, cache.readRecord(at3));
        } finally {
            cache.close();
            file.delete();
        }
    }
}
