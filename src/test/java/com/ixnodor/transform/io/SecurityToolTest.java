/*
 * Runs SecurityTool.main as a command line and compares what it prints, so each command's result
 * can be checked as a plain string.
 */
package com.ixnodor.transform.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.crypto.BadPaddingException;

import org.junit.Test;

public class SecurityToolTest {

    /**
     * Replaces System.out with a UTF-8 buffer and restores the original in finally, even when main
     * throws; trimming drops the trailing line break.
     */
    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            SecurityTool.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8").trim();
    }

    /**
     * keypair writes the PEM files, encrypt -key gives Base64 cipher text and decrypt -key gives
     * the text back; a key of another pair cannot decrypt it.
     */
    @Test
    public void keypairEncryptDecrypt() throws Exception {
        // A fresh temporary directory per run; mykeys and other are the paths under which keypair
        // writes the two pairs.
        File dir = Files.createTempDirectory("security").toFile();
        String keys = new File(dir, "mykeys").getPath();
        String otherKeys = new File(dir, "other").getPath();
        assertEquals("Generated key pair", run("keypair", keys));
        run("keypair", otherKeys);

        // Non-ASCII text checks that both the tool and the output capture keep UTF-8 characters
        // intact.
        String encrypted = run("encrypt", "-key", keys, "Grüße 123");
        assertNotEquals("Grüße 123", encrypted);
        assertEquals("Grüße 123", run("decrypt", "-key", keys, encrypted));
        try {
            // Decrypting with the other pair's key surfaces from main as a BadPaddingException,
            // which is the outcome expected here.
            run("decrypt", "-key", otherKeys, encrypted);
            fail("decrypted with the wrong key");
        } catch (BadPaddingException expected) {
        }
    }
}
