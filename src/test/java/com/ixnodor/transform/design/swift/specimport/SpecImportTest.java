/*
 * Writes a small set of handbook pages as minimal HTML into a temporary folder and runs the spec
 * import Main over them, with the designer home pointed at that folder. Main writes one format XML
 * file per complete message. The test reads that file back and checks the names, version, category
 * and description of the message and the format of its one field. The second message has only a
 * title page, and no file is written for it.
 */
package com.ixnodor.transform.design.swift.specimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageFormatImpl;
import com.ixnodor.transform.design.swift.serial.xml.SwiftMessageFormatXML;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.HomeUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The spec import reads the pages of one message of the handbook (title page "a", scope page "b",
 * format table page "c", one page a field, named after its row number) and writes the message as a
 * format XML file named after it.
 */
public class SpecImportTest {

    /**
     * The rule gives each test a fresh folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each page is a whole HTML document whose title is its file name and whose body is the
     * fragment passed in.
     */
    private void page(File dir, String name, String body) throws Exception {
        Files.write(new File(dir, name).toPath(),
                ("<html><head><title>" + name + "</title></head><body>" + body + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void importsTheMessageOfAHandbookPage() throws Exception {
        File spec = tmp.newFolder("spec");
        File out = new File(tmp.getRoot(), "out");
        // The "mttitle" heading gives the message number "MT 199" and the detailed name after it.
        page(spec, "a1a.htm", "<h1 class=\"mttitle\">MT 199 Free Format Message</h1>");
        page(spec, "a1b.htm", "<h2>Scope</h2><p>This message is sent between banks.</p>");
        // The header row names the columns. The data row gives status M, tag 20, the field name
        // and row number 1, and that number links the row to page a1f001.
        page(spec, "a1c.htm", "<table class=\"formatspec\"><tr><th>Status</th><th>Tag</th><th>Field Name</th>"
                + "<th>No.</th></tr><tr><td>M</td><td>20</td><td>Transaction Reference Number</td><td>1</td></tr></table>");
        // The "fldfmt" heading comes before a table whose first cell is the format and whose
        // second cell is the subfield specification.
        page(spec, "a1f001.htm", "<h3>Field 20: Transaction Reference Number</h3><h4 class=\"fldfmt\">FORMAT</h4>"
                + "<table><tr><td>16x</td><td>(Reference)</td></tr></table>");
        // A title page without its scope page is passed over.
        page(spec, "a2a.htm", "<h1 class=\"mttitle\">MT 299 Free Format Message</h1>");
        // The import logs under the designer home and reads its field dictionary from there.
        String oldHome = HomeUtils.getHome("designer");
        // The homes are cleared before the temporary root is set, so the import sees only the
        // temporary folder.
        HomeUtils.clearHomes("designer");
        HomeUtils.setHomes("designer", tmp.getRoot().getPath());
        try {
            // The arguments are the page folder, the output folder and the version option, which
            // comes back below as the standard version "SRG2009".
            Main.main(new String[] { spec.getPath(), out.getPath(), "-SRG2009" });
        } finally {
            HomeUtils.clearHomes("designer");
            if (oldHome != null) {
                HomeUtils.setHomes("designer", oldHome);
            }
        }

        // Only MT199.xml is written, since message 2 has no scope page.
        assertEquals(1, out.list().length);
        SwiftMessageFormatImpl format = new SwiftMessageFormatImpl();
        new SwiftMessageFormatXML().read(format, new File(out, "MT199.xml").getPath(),
                new SerializationContextImpl(null, SystemUtil.out, SystemUtil.out));
        assertEquals("MT199", format.getStandardName());
        assertEquals("Free Format Message", format.getStandardDetailedName());
        // The category text appears on none of the pages, so the import supplies it for MT199
        // itself.
        assertEquals("Customer Payments & Cheques", format.getStandardCategory());
        assertEquals("SRG2009", format.getStandardVersion());
        // The scope paragraph ends up inside the description. The description is also the failure
        // message of the assertion, which shows what was written when the check fails.
        assertTrue(format.getDescription(), format.getDescription().indexOf("This message is sent between banks.") != -1);
        SwiftField field = (SwiftField) ((SwiftFieldsFormat) format.getFieldsFormat()).getDataFormat().getField(0);
        // Field 20 has no option letter, so its option is looked up under the empty name.
        SwiftFieldOptionDef option = field.getSwiftFieldInstance().getSwiftFieldDef().getOption("");
        assertEquals("20", field.getName());
        assertEquals("16x", option.getFormat());
        assertEquals("(Reference)", option.getSpecification());
    }
}
