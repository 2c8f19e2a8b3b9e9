/*
 * Writes through MirrorFileWriter over an existing file with different contents and checks what
 * the file holds after close.
 */
package com.ixnodor.transform.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MirrorFileWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A changed existing file gets the new text, and a second close leaves it in place.
     */
    @Test
    public void secondCloseKeepsTheNewFile() throws Exception {
        File file = tmp.newFile("out.txt");
        Files.write(file.toPath(), "old\n".getBytes("UTF-8"));
        MirrorFileWriter writer = new MirrorFileWriter(file.getPath());
        writer.write("new\n");
        writer.close();
        // A second close must neither undo nor repeat the replacement, so the file still holds the
        // new text.
        writer.close();
        assertEquals("new\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
