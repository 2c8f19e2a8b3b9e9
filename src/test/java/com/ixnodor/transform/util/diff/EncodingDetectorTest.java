/*
 * Checks how the encoding detector picks a charset name for a file: the third argument switches
 * reading of a leading XML declaration on or off, and the second is what comes back when no
 * declaration is used.
 */
package com.ixnodor.transform.util.diff;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncodingDetectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * With detection on, the encoding of a leading XML declaration wins; with it off, or for a
     * file without one, the default stands.
     */
    @Test
    public void detectEncodingReadsTheXmlDeclaration() throws Exception {
        File xml = tmp.newFile("order.xml");
        // The body is encoded in ISO-8859-1 to match its declaration, so the accented character is
        // stored as one byte.
        Files.write(xml.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><order>caf\u00e9</order>".getBytes("ISO-8859-1"));
        File text = tmp.newFile("order.txt");
        Files.write(text.toPath(), "order".getBytes("UTF-8"));

        assertEquals("ISO-8859-1", EncodingDetector.detectEncoding(xml.getPath(), "UTF-8", Boolean.TRUE));
        assertEquals("UTF-8", EncodingDetector.detectEncoding(xml.getPath(), "UTF-8", Boolean.FALSE));
        // A plain text file has no declaration, so the default comes back even with detection on.
        assertEquals("UTF-8", EncodingDetector.detectEncoding(text.getPath(), "UTF-8", Boolean.TRUE));
    }
}
