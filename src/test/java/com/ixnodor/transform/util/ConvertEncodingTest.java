/*
 * Runs ConvertEncoding.main on real files and compares raw bytes. The arguments are the source
 * charset, the target charset, then paths, each either a folder or a file-name pattern within a
 * folder.
 */
package com.ixnodor.transform.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertEncodingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as ISO-8859-1, one byte per character. Accented letters then take a
     * different number of bytes once converted to UTF-8, so a conversion shows in the bytes.
     */
    private File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
        return file;
    }

    /**
     * A folder argument converts every file beneath it; a file argument is a name pattern in its
     * folder, and files it does not match keep their bytes.
     */
    @Test
    public void mainConvertsAFolderAndTheFilesOfAPattern() throws Exception {
        File folder = tmp.newFolder("folder");
        File sub = new File(folder, "sub");
        sub.mkdir();
        File inFolder = write(sub, "a.txt", "caf\u00e9");
        File other = tmp.newFolder("other");
        File matched = write(other, "b.txt", "na\u00efve");
        // c.dat does not match *.txt, so its single-byte content must stay as written.
        File notMatched = write(other, "c.dat", "\u00e9t\u00e9");

        // The folder argument is walked recursively and reaches sub/a.txt. The pattern argument
        // converts only the .txt files in other.
        ConvertEncoding.main(new String[] { "ISO-8859-1", "UTF-8", folder.getPath(), new File(other, "*.txt").getPath() });

        assertArrayEquals("caf\u00e9".getBytes("UTF-8"), Files.readAllBytes(inFolder.toPath()));
        assertArrayEquals("na\u00efve".getBytes("UTF-8"), Files.readAllBytes(matched.toPath()));
        assertArrayEquals("\u00e9t\u00e9".getBytes("ISO-8859-1"), Files.readAllBytes(notMatched.toPath()));
    }
}
