/*
 * Sets up a designer home, a user config whose Java classpath names the built runtime classes, and
 * an XPath factory, then runs SchemaToCartridge once on a two-element XSD for both tests. One test
 * reads the cartridge that run saved; the other builds an XML message from the same XSD in a new
 * cartridge, generates and loads its Java, and sends an order through parse and serialize. The
 * static composer and car are set in schemaToCartridge and shared.
 */
package com.ixnodor.transform.design.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.runtime.AbstractMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;

/**
 * XML: an XSD made into a cartridge with an XML message by SchemaToCartridge in the
 * console designer; and an XML message defined from that XSD in a cartridge, its Java generated,
 * and an order parsed through that Java and written back out.
 */
public class XMLFormatJobsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * An Order root holding a string Id and an int Qty, in that order; the tests expect the fields
     * [Id, Qty] typed String and Integer.
     */
    static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='Order'><xs:complexType><xs:sequence>"
            + "<xs:element name='Id' type='xs:string'/>"
            + "<xs:element name='Qty' type='xs:int'/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    static VolanteComposer composer;
    static File car;

    @BeforeClass
    public static void schemaToCartridge() throws Exception {
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        // designer.cfg goes in a separate user config folder, whose [JAVA] classpath names
        // target/classes so that generated code has the runtime to compile against.
        File userConfig = tmp.newFolder("user");
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        // The Saxon jar's XPath service file is refused by this JDK's service loader, so the JDK's
        // own DOM XPath is named, as a start script would.
        System.setProperty("javax.xml.xpath.XPathFactory:" + XPathFactory.DEFAULT_OBJECT_MODEL_URI,
                "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");
        composer = (VolanteComposer) ConsoleDesigner.createComposer();
        File xsd = new File(tmp.getRoot(), "orders.xsd");
        Files.write(xsd.toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        // The arguments are the root element and the schema path; car then points at the
        // orders.car written next to the schema.
        assertEquals(0, ConsoleDesigner.run(new String[] { SchemaToCartridge.class.getName(), "-root", "Order", xsd.getPath() }));
        car = new File(tmp.getRoot(), "orders.car");
    }

    /**
     * The cartridge beside the schema holds the XML message with the schema's root and fields.
     * Opening it again reads the schema's use: the console designer's default permissions
     * ("volante.composer.*") hold "volante.composer.xml.xsd", but the XML plug-in's own XSD check
     * fails, so an XSD-based message is refused (a DTD-based one reopens).
     */
    @Test
    public void schemaToCartridgeSavesTheMessageWhoseSchemaUseIsLicensed() throws Exception {
        // Whitespace between tags is stripped so the checks below do not depend on the saved
        // indentation.
        String saved = new String(Files.readAllBytes(car.toPath()), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
        assertTrue(saved, saved.contains("<standard>XML</standard>"));
        // The schema is stored by its file name only, inside CDATA, followed by batch off and the
        // root tag.
        assertTrue(saved, saved.contains("<xsd><![CDATA[orders.xsd]]></xsd><batch>false</batch><root-tag>Order</root-tag>"));
        assertTrue(saved, saved.contains("<name>Id</name><datatype>String</datatype>"));
        assertTrue(saved, saved.contains("<name>Qty</name><datatype>Integer</datatype>"));
        assertNull(composer.openCartridge(car.getPath()));
    }

    @Test
    public void generatedJavaParsesAndWritesTheOrder() throws Exception {
        Cartridge cat = composer.createCartridge("Shop");
        File dir = tmp.newFolder("shop");
        // The file name is set before the message is created, so the generated jar lands in
        // java/Shop.jar under this folder.
        cat.setCartridgeFileName(new File(dir, "Shop.car").getPath());
        Map options = new HashMap();
        options.put("schema", new File(tmp.getRoot(), "orders.xsd").getPath());
        options.put("root", "Order");
        XMLExternalMessage message = (XMLExternalMessage) composer.createExternalMessage(cat, "Orders", "XML", options);
        // The fields follow the schema's sequence.
        assertEquals("[Id, Qty]", message.getFieldsFormat().getDataFormat().getFields().toString());
        assertEquals(0, composer.validateCartridge(cat));
        // EJB output is turned off, so the "Java/EJB" generator builds plain Java classes into the
        // jar.
        JavaCGHelper.getJavaCodeGeneratorOptions(cat).setEJB(false);
        assertTrue(composer.generateCode(cat, "Java/EJB"));
        File jar = new File(dir, "java/Shop.jar");
        // The parent is the test's loader, so AbstractMessage, ExternalObject and DataObject are
        // shared classes and the casts hold.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            AbstractMessage orders = (AbstractMessage) loader.loadClass("com.evsano.external.orders.OrdersExternalMessage")
                    .getDeclaredConstructor().newInstance();
            ExternalObject parsed = (ExternalObject) orders.parse("<Order><Id>A-7</Id><Qty>3</Qty></Order>".getBytes(StandardCharsets.UTF_8),
                    new TransformContextImpl());
            DataObject order = parsed.getData();
            assertEquals("A-7", order.getField("Id"));
            // Qty comes back as an Integer because the schema types it xs:int.
            assertEquals(Integer.valueOf(3), order.getField("Qty"));
            // The changed quantity must appear in the serialized output as 4.
            order.setField("Qty", Integer.valueOf(4));
            String written = new String(orders.serialize(parsed, new TransformContextImpl()), StandardCharsets.UTF_8);
            // The writer declares the xsi namespace on the root; whitespace between tags is
            // ignored.
            assertTrue(written, written.replaceAll(">\\s+<", "><").contains("<Order xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><Id>A-7</Id><Qty>4</Qty></Order>"));
            try {
                // A non-numeric Qty must fail at parse time, with the bad value named in the
                // error.
                orders.parse("<Order><Id>A-7</Id><Qty>three</Qty></Order>".getBytes(StandardCharsets.UTF_8), new TransformContextImpl());
                fail("a quantity that is no number is parsed");
            } catch (TransformException e) {
                assertTrue(e.toString(), e.toString().contains("'three' is not a valid Integer"));
            }
        }
    }
}
