/*
 * Tests the encryption streams: EncOutputStream.main turns plain files into encrypted ones,
 * EncInputStream reads either form back, and Enc.isEncrypted tells the two forms apart. A second
 * stream layer adds a user password that must be given again to read the data. Files live in a
 * JUnit temporary folder. An @After hook puts main's options back to their defaults after every
 * test.
 */
package com.ixnodor.transform.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncOutputStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the stream to its end and closes it in finally, even when reading fails, so no handle
     * on a temporary file stays open.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void mainEncryptsFilesThatEncInputStreamReadsBack() throws Exception {
        byte[] text = "<cartridge name=\"orders\"/>\n".getBytes(StandardCharsets.UTF_8);
        File plain = tmp.newFile("orders.xml");
        Files.write(plain.toPath(), text);

        // With -ext enc, main writes orders.enc next to orders.xml and does not replace the input.
        EncOutputStream.main(new String[] { "-ext", "enc", plain.getPath() });

        File encrypted = new File(tmp.getRoot(), "orders.enc");
        byte[] written = Files.readAllBytes(encrypted.toPath());
        // The encrypted file starts with the byte 'V', and the plain word cartridge must not
        // appear in it when its raw bytes are read as Latin-1.
        assertEquals('V', written[0]);
        assertFalse(new String(written, StandardCharsets.ISO_8859_1).contains("cartridge"));
        // Detection must accept the encrypted bytes and reject the original XML.
        assertTrue(Enc.isEncrypted(new ByteArrayInputStream(written)));
        assertFalse(Enc.isEncrypted(new ByteArrayInputStream(text)));
        // The encrypted file decrypts to the original bytes exactly.
        assertArrayEquals(text, readAll(new EncInputStream(encrypted.getPath())));
        // A plain file is read as it stands.
        assertArrayEquals(text, readAll(new EncInputStream(plain.getPath())));
    }

    @After
    public void resetOptions() {
        // main keeps its options in static fields
        EncOutputStream.deleteOriginal = false;
        EncOutputStream.outputExtension = null;
    }

    @Test
    public void deleteRemovesTheInputOnlyWhenTheOutputIsAnotherFile() throws Exception {
        byte[] text = "orders".getBytes(StandardCharsets.UTF_8);
        File inPlace = tmp.newFile("a.xml");
        Files.write(inPlace.toPath(), text);
        File other = tmp.newFile("b.xml");
        // Without -ext the output replaces a.xml itself, so -delete must leave that file in place,
        // and it then reads back as the original text.
        EncOutputStream.main(new String[] { "-delete", inPlace.getPath() });
        assertArrayEquals(text, readAll(new EncInputStream(inPlace.getPath())));
        // With -ext the output goes to b.enc, a different file, so -delete removes b.xml; b.xml is
        // empty, and an empty input still yields an output file.
        EncOutputStream.main(new String[] { "-ext", "enc", "-delete", other.getPath() });
        assertFalse(other.exists());
        assertTrue(new File(tmp.getRoot(), "b.enc").isFile());
    }

    @Test
    public void streamWithUserPasswordNeedsThatPassword() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both stream options are set, the header bytes are passed along, and a user password is
        // added to the default password.
        OutputStream out = new EncOutputStream(bytes, Enc.STREAM_OPTION_VOLANTE | Enc.STREAM_OPTION_ENCRYPTED,
                "header".getBytes(StandardCharsets.UTF_8), Enc.DEFAULT_PASSWORD, "secret".toCharArray());
        out.write("data".getBytes(StandardCharsets.UTF_8));
        // The bytes are copied only after close, so anything the stream holds back until it is
        // closed is included.
        out.close();

        File file = tmp.newFile("protected.bin");
        Files.write(file.toPath(), bytes.toByteArray());
        // isProtected reads the file and reports that it needs a user password.
        assertTrue(EncInputStream.isProtected(file.getPath()));
        assertEquals("data", new String(readAll(new EncInputStream(new ByteArrayInputStream(bytes.toByteArray()),
                Enc.DEFAULT_PASSWORD, "secret".toCharArray())), StandardCharsets.UTF_8));
        try {
            // With the default password and no user password, the constructor must already throw
            // an IOException; reaching fail would mean the user password was never checked.
            new EncInputStream(new ByteArrayInputStream(bytes.toByteArray()), Enc.DEFAULT_PASSWORD, null);
            fail("opened without the password");
        } catch (IOException expected) {
        }
    }
}
