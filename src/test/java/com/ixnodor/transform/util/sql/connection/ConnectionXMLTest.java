/*
 * Checks the reader for XML data source definitions and its command-line main. The main's output
 * is captured from System.out and fed back to read, so writing and reading are tested together,
 * including escaped attribute values, driver properties and an XA data source. The second test
 * checks that a wrong root and unparsable XML both come out as SchemaException.
 */
package com.ixnodor.transform.util.sql.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.util.sql.SchemaException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Writer;

import org.junit.Test;

public class ConnectionXMLTest {

    /**
     * The url carries an escaped ampersand and quotes, which the printed form must escape again to
     * parse; the ssl=false property is separate from the ssl=true inside the url.
     */
    static final String DEFINITION = "<data-sources default-data-source=\"orders\">\n"
        + "  <data-source name=\"orders\" url=\"jdbc:postgresql://localhost/orders?ssl=true&amp;x=&quot;y&quot;\""
        + " connection-driver=\"org.postgresql.Driver\" username=\"app\" dbType=\"postgres\">\n"
        + "    <properties><property name=\"ssl\" value=\"false\"/></properties>\n"
        + "  </data-source>\n"
        + "  <xa-data-source name=\"xa\" class=\"org.postgresql.xa.PGXADataSource\">\n"
        + "    <data-source-property name=\"serverName\" value=\"localhost\"/>\n"
        + "  </xa-data-source>\n"
        + "</data-sources>\n";

    /**
     * The main reads a definition file and prints it back in written form; what it prints reads
     * back into the same connections.
     */
    @Test
    public void mainPrintsADefinitionThatReadsBack() throws Exception {
        // A plain temp file is used instead of a rule, so deleteOnExit removes it only when the
        // JVM ends.
        File file = File.createTempFile("datasources", ".xml");
        file.deleteOnExit();
        try (Writer w = new FileWriter(file)) {
            w.write(DEFINITION);
        }
        // System.out is swapped for a buffer only around the call and restored in finally, even if
        // main throws, so later output goes to the console again.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on and the encoding is UTF-8, so the captured bytes are in a known encoding
        // when read parses them.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ConnectionXML.main(new String[] { file.getPath() });
        } finally {
            System.setOut(old);
        }
        ConnectionInfoList list = new ConnectionXML().read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("orders", list.getDefaultConnectionName());
        ConnectionInfo orders = list.getConnectionInfo("orders");
        // After the round trip the entities are decoded back into a plain ampersand and quotes.
        assertEquals("jdbc:postgresql://localhost/orders?ssl=true&x=\"y\"", orders.getURL());
        assertEquals("app", orders.getUserName());
        assertEquals("false", orders.getProperty("ssl"));
        // The xa-data-source element is expected back as an XADataSourceConnectionInfo, with its
        // data-source-property entries in getDataSourceProperties.
        XADataSourceConnectionInfo xa = (XADataSourceConnectionInfo) list.getConnectionInfo("xa");
        assertEquals("localhost", xa.getDataSourceProperties().getProperty("serverName"));
    }

    @Test
    public void wrongRootAndBrokenXmlAreSchemaExceptions() {
        try {
            // Well-formed XML with another root; the message is expected to name the data-sources
            // root.
            new ConnectionXML().read(new ByteArrayInputStream("<sources/>".getBytes()));
            fail();
        } catch (SchemaException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("data-sources"));
        }
        try {
            // An unclosed root cannot be parsed; the error is expected as a SchemaException with a
            // non-empty message, since any other exception type would end the test with an error.
            new ConnectionXML().read(new ByteArrayInputStream("<data-sources>".getBytes()));
            fail();
        } catch (SchemaException e) {
            assertTrue(e.getMessage(), e.getMessage().length() > 0);
        }
    }
}
