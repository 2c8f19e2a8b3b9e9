package com.ixnodor.transform.design.swift.specimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.swift.SwiftMessageFormatImpl;
import com.ixnodor.transform.design.swift.serial.xml.SwiftMessageFormatXML;
import com.ixnodor.transform.lang.SystemUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The spec import reads the pages of one message of the handbook (title page "a", scope page "b",
 * format table page "c") and writes the message as a format XML file named after it.
 */
public class SpecImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void page(File dir, String name, String body) throws Exception {
        Files.write(new File(dir, name).toPath(),
                ("<html><head><title>" + name + "</title></head><body>" + body + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void importsTheMessageOfAHandbookPage() throws Exception {
        File spec = tmp.newFolder("spec");
        File out = new File(tmp.getRoot(), "out");
        page(spec, "a1a.htm", "<h1 class=\"mttitle\">MT 199 Free Format Message</h1>");
        page(spec, "a1b.htm", "<h2>Scope</h2><p>This message is sent between banks.</p>");
        page(spec, "a1c.htm", "<table class=\"formatspec\"><tr><th>Status</th><th>Tag</th><th>Field Name</th>"
                + "<th>No.</th></tr></table>");
        // A title page without its scope page is passed over.
        page(spec, "a2a.htm", "<h1 class=\"mttitle\">MT 299 Free Format Message</h1>");
        String userHome = System.getProperty("designer.user.home");
        System.setProperty("designer.user.home", tmp.getRoot().getPath());
        try {
            Main.main(new String[] { spec.getPath(), out.getPath(), "-SRG2009" });
        } finally {
            if (userHome == null) {
                System.clearProperty("designer.user.home");
            } else {
                System.setProperty("designer.user.home", userHome);
            }
        }

        assertEquals(1, out.list().length);
        SwiftMessageFormatImpl format = new SwiftMessageFormatImpl();
        new SwiftMessageFormatXML().read(format, new File(out, "MT199.xml").getPath(),
                new SerializationContextImpl(null, SystemUtil.out, SystemUtil.out));
        assertEquals("MT199", format.getStandardName());
        assertEquals("Free Format Message", format.getStandardDetailedName());
        assertEquals("Customer Payments & Cheques", format.getStandardCategory());
        assertEquals("SRG2009", format.getStandardVersion());
        assertTrue(format.getDescription(), format.getDescription().indexOf("This message is sent between banks.") != -1);
    }
}
