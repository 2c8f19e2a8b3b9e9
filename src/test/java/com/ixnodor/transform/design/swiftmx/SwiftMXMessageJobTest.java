/*
 * Drives the console designer's composer end to end. It points the designer at the source tree's
 * configuration and writes a small camt.056 schema to a temporary file. It then creates an
 * external message from that schema under the "SWIFT MX" format name, validates and saves the
 * cartridge, and opens it again. The assertions require the reopened element to be a
 * SwiftMXExternalMessage whose standard and field list survive the round trip. The field list must
 * come back as the schema's two elements, in schema order.
 */
package com.ixnodor.transform.design.swiftmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.composer.VolanteComposer;

/**
 * A SWIFT MX message defined from an MX schema through the registered "SWIFT MX" format
 * of the console designer, the cartridge saved and opened again as a SWIFT MX message with its
 * fields.
 */
public class SwiftMXMessageJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One root element, Document, with a sequence of two children. The expected field list
     * "[MsgId, NbOfTxs]" follows this order. Because elementFormDefault is qualified, the children
     * belong to the target namespace.
     */
    static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
            + " targetNamespace='urn:iso:std:iso:20022:tech:xsd:camt.056.001.08'"
            + " xmlns='urn:iso:std:iso:20022:tech:xsd:camt.056.001.08' elementFormDefault='qualified'>"
            + "<xs:element name='Document'><xs:complexType><xs:sequence>"
            + "<xs:element name='MsgId' type='xs:string'/>"
            + "<xs:element name='NbOfTxs' type='xs:int'/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    @Test
    public void mxMessageIsSavedAndReopenedAsSwiftMX() throws Exception {
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        File userConfig = tmp.newFolder("user");
        // A user config whose JAVA section names the build's own compiled classes as the class
        // path. The property naming its folder is set right after the file is written, before the
        // composer is created.
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        // Names the JDK's built-in DOM XPath factory as the default for the DOM object model, as
        // MXMessageImporterTest also does.
        System.setProperty("javax.xml.xpath.XPathFactory:" + XPathFactory.DEFAULT_OBJECT_MODEL_URI,
                "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");
        VolanteComposer composer = (VolanteComposer) ConsoleDesigner.createComposer();
        File xsd = tmp.newFile("camt.056.001.08.xsd");
        Files.write(xsd.toPath(), XSD.getBytes(StandardCharsets.UTF_8));

        Cartridge cat = composer.createCartridge("Recalls");
        cat.setCartridgeFileName(new File(tmp.getRoot(), "Recalls.car").getPath());
        Map options = new HashMap();
        options.put("schema", xsd.getPath());
        options.put("root", "Document");
        // The options map carries the schema file and its root element name to the external format
        // registered as "SWIFT MX".
        composer.createExternalMessage(cat, "Recall", "SWIFT MX", options);
        // validateCartridge must return 0 before the cartridge is saved.
        assertEquals(0, composer.validateCartridge(cat));
        composer.saveCartridge(cat, cat.getCartridgeFileName());

        Cartridge back = composer.openCartridge(cat.getCartridgeFileName());
        // The element itself is the failure message, so a wrong type shows what came back instead.
        assertTrue(String.valueOf(back.getElements().get(0)), back.getElements().get(0) instanceof SwiftMXExternalMessage);
        SwiftMXExternalMessage opened = (SwiftMXExternalMessage) back.getElements().get(0);
        assertEquals("SWIFT MX", opened.getStandard());
        assertEquals("[MsgId, NbOfTxs]", opened.getFieldsFormat().getDataFormat().getFields().toString());
    }
}
