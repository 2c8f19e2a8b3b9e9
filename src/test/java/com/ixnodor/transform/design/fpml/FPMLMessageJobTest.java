/*
 * Runs the designer without a user interface against a throwaway setup. System properties point it
 * at the source tree's config and at a temporary user config whose Java classpath is the compiled
 * classes. A composer then creates a cartridge holding an FPML message, fills the message from a
 * schema written to a temporary folder, and checks it field by field. The cartridge is saved,
 * reopened and compiled to a jar, and the generated message class is loaded from that jar to parse
 * a confirmation. Each step works on what the previous one left in the cartridge or on disk.
 */
package com.ixnodor.transform.design.fpml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.design.xml.TypeSubstitutions;
import com.ixnodor.transform.runtime.AbstractMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.TransformContextImpl;

/**
 * FpML: an FPML message created in a cartridge through the registered format, and its
 * definition loaded through the FPML message catalog from a library entry that names a small
 * FpML-style schema made for the test, its folder and its root element; the cartridge saved and
 * opened again, and a confirmation parsed through the Java generated for it.
 */
public class FPMLMessageJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One root element with three children. Only currency has minOccurs 0, which the nullable and
     * null checks below depend on.
     */
    static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
            + " targetNamespace='urn:test:fpml' xmlns='urn:test:fpml' elementFormDefault='qualified'>"
            + "<xs:element name='requestConfirmation'><xs:complexType><xs:sequence>"
            + "<xs:element name='tradeId' type='xs:string'/>"
            + "<xs:element name='notional' type='xs:decimal'/>"
            + "<xs:element name='currency' type='xs:string' minOccurs='0'/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    @Test
    public void libraryEntryGivesTheMessageOfItsSchemaRootThatParsesAConfirmation() throws Exception {
        // All of these properties are set before the composer is created below.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        File userConfig = tmp.newFolder("user");
        // The user config's [JAVA] section gives the compiled classes as the classpath.
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        // JAXP checks this property when choosing an XPath factory for the default object model,
        // so the JDK's built-in implementation is used.
        System.setProperty("javax.xml.xpath.XPathFactory:" + XPathFactory.DEFAULT_OBJECT_MODEL_URI,
                "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");
        VolanteComposer composer = (VolanteComposer) ConsoleDesigner.createComposer();
        File folder = tmp.newFolder("fpml-5-test");
        Files.write(new File(folder, "fpml-main.xsd").toPath(), XSD.getBytes(StandardCharsets.UTF_8));

        FPMLFormatInfo info = new FPMLFormatInfo("requestConfirmation", "5.0", "Request Confirmation", "confirmation",
                "A trade sent for confirmation", "Confirmation");
        // The folder, the file inside it and the root name together select the schema and the
        // element that the message is built from.
        info.setSchemaFolder(folder.getPath());
        info.setSchemaFile("fpml-main.xsd");
        info.setRoot("requestConfirmation");
        info.setTypeSubstitutions(new TypeSubstitutions());
        // The Designer creates the FPML message in the cartridge, then loads the library entry picked in
        // its catalog dialog into it.
        Cartridge cat = composer.createCartridge("Trades");
        File carDir = tmp.newFolder("trades");
        // The cartridge file name is set before the message is loaded; the copied schema is later
        // expected in this same folder.
        cat.setCartridgeFileName(new File(carDir, "Trades.car").getPath());
        FPMLExternalMessage message = (FPMLExternalMessage) composer.createExternalMessage(cat, "Confirm", "FPML", new HashMap());
        composer.getMessageCatalog("FPML").loadMessage(message, info, composer.createSerializationContext());

        XMLFieldsFormat fields = (XMLFieldsFormat) message.getFieldsFormat();
        assertEquals("FPML", message.getStandard());
        // The fields follow the order of the schema's sequence.
        assertEquals("[tradeId, notional, currency]", fields.getDataFormat().getFields().toString());
        // xs:decimal is loaded as the designer's big-decimal type.
        assertEquals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, fields.getDataFormat().getField("notional").getType());
        assertTrue(fields.getDataFormat().getField("currency").isNullable());
        // The schema folder is copied into the cartridge, and the message reads the copy.
        assertTrue(new File(carDir, "fpml-main.xsd").isFile());
        assertEquals("fpml-main.xsd", fields.getDTDOptions().getXSDName());
        // Saved and opened again (the schema licence check of the XML plug-in reads only XML
        // messages), its Java generated, and a confirmation parsed through it.
        composer.saveCartridge(cat, cat.getCartridgeFileName());
        Cartridge back = composer.openCartridge(cat.getCartridgeFileName());
        assertTrue(back.getElements().get(0) instanceof FPMLExternalMessage);
        // EJB output is switched off in the reopened cartridge's options before code is generated
        // for the Java/EJB target.
        JavaCGHelper.getJavaCodeGeneratorOptions(back).setEJB(false);
        assertTrue(composer.generateCode(back, "Java/EJB"));
        // The expected jar sits in the java subfolder of the cartridge folder and is named after
        // the cartridge.
        File jar = new File(carDir, "java/Trades.jar");
        // The child loader delegates to the test's own loader, so runtime types such as
        // AbstractMessage are shared and the casts work. try-with-resources closes the jar
        // afterwards.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            AbstractMessage confirm = (AbstractMessage) loader.loadClass("com.evsano.external.confirm.ConfirmExternalMessage")
                    .getDeclaredConstructor().newInstance();
            DataObject trade = ((ExternalObject) confirm.parse(("<requestConfirmation xmlns='urn:test:fpml'><tradeId>T-1</tradeId>"
                    + "<notional>1000000.50</notional></requestConfirmation>").getBytes(StandardCharsets.UTF_8),
                    new TransformContextImpl())).getData();
            assertEquals("T-1", trade.getField("tradeId"));
            // BigDecimal equality includes scale, so the parsed value must keep both decimal
            // places of 1000000.50.
            assertEquals(new BigDecimal("1000000.50"), trade.getField("notional"));
            // The optional currency element is absent from the input, so its field reads as null.
            assertNull(trade.getField("currency"));
        }
    }
}
