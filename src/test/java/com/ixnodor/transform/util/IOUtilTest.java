/*
 * Covers IOUtil's relative-path and display-size helpers, and recursive deletion of a real folder
 * that contains a symbolic link.
 */
package com.ixnodor.transform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class IOUtilTest {

    /**
     * What main2 prints: a path relative to a folder, going up where it must; and a byte count
     * for display, in the largest unit with two decimals at most.
     */
    @Test
    public void relativePathsAndDisplaySizes() {
        // getAbsolutePath keeps the paths valid on any platform, and the expected strings swap /
        // for the platform separator.
        String base = new File("/suite/docs/flow/cartridge").getAbsolutePath();
        assertEquals("src/Main.cpp".replace('/', File.separatorChar),
                IOUtil.getRelativePath(base, new File(base, "src/Main.cpp").getAbsolutePath()));
        // The target lies beside the cartridge folder, so the relative path climbs one level with
        // ../ before naming the file.
        assertEquals("../Readme.doc".replace('/', File.separatorChar),
                IOUtil.getRelativePath(base, new File("/suite/docs/flow/Readme.doc").getAbsolutePath()));
        // 1536 is 1.5 × 1024, so it shows as KB with one decimal. 2 × 1024 × 1024 is exactly 2 MB
        // and shows no decimals. Values under 1024 stay in bytes.
        assertEquals("1.5 KB", IOUtil.byteCountToDisplaySize(1536));
        assertEquals("2 MB", IOUtil.byteCountToDisplaySize(2 * 1024 * 1024));
        assertEquals("999 bytes", IOUtil.byteCountToDisplaySize(999));
    }

    /** Deleting a folder that holds a link to another folder deletes the link, not what it points to. */
    @Test
    public void delDirLeavesTheTargetOfALink() throws Exception {
        Path root = Files.createTempDirectory("deldir");
        Path kept = Files.createFile(Files.createDirectory(root.resolve("target")).resolve("kept.txt"));
        Path gone = Files.createDirectory(root.resolve("gone"));
        // The link inside gone points at target. delDir must remove the link entry without
        // following it into kept.txt.
        Files.createSymbolicLink(gone.resolve("link"), root.resolve("target"));
        assertTrue(IOUtil.delDir(gone.toFile()));
        assertFalse(Files.exists(gone));
        assertTrue(Files.exists(kept));
        // Removes the rest of the temporary tree. The result is not checked.
        IOUtil.delDir(root.toFile());
    }
}
