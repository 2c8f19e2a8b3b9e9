package com.ixnodor.transform.design.ascii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.app.DesignerImpl;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataField;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedExternalMessage;
import com.ixnodor.transform.design.ascii.serial.xml.ASCIIDelimitedExternalMessageXML;
import com.ixnodor.transform.design.asciifixed.serial.xml.ASCIIFixedExternalMessageXML;
import com.ixnodor.transform.design.codegen.CodeGenerator;
import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.util.SimpleMessageListener;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Issue 11, ASCII delimited and fixed-width: a message of each format defined in a cartridge,
 * saved and opened again, its Java generated and compiled, a record parsed and written back, and
 * a record whose number field holds no number refused. The plug-ins' design elements and code
 * generators are read as the Designer reads them once their Format has passed its licence check.
 */
public class ASCIIMessagesJobTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static VolanteComposer composer;

    @BeforeClass
    public static void startDesigner() throws Exception {
        System.setProperty("designer.home", new File("013_design/src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("013_design/src/main/config").getAbsolutePath());
        File userConfig = tmp.newFolder("user");
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        composer = (VolanteComposer) ConsoleDesigner.createComposer();
        try (InputStream in = ASCIIMessagesJobTest.class.getResourceAsStream("ascii-plugin.xml")) {
            Document plugin = XMLUtils.createDocument(in);
            ((DesignerImpl) ConsoleDesigner.getConsoleDesigner().getDesigner()).read(plugin);
            composer.createSerializationContext().getCartridgeDesigner().read(plugin);
        }
    }

    private static void add(Cartridge cat, ExternalMessage message, String name) {
        message.setParent(cat);
        message.setRuleName(name);
        cat.addElement(message);
    }

    @Test
    public void messagesSavedReopenedGeneratedAndRun() throws Exception {
        Cartridge cat = composer.createCartridge("Trades");
        ASCIIDelimitedExternalMessage csv = new ASCIIDelimitedExternalMessage();
        DataFormat line = csv.getFieldsFormat().getDataFormat();
        line.addField(line.createField("Symbol", DataTypeConstants.DESIGNER_STRING_TYPE));
        line.addField(line.createField("Qty", DataTypeConstants.DESIGNER_INT_TYPE));
        line.addField(line.createField("Price", DataTypeConstants.DESIGNER_DOUBLE_TYPE));
        // all the records of a file make one message
        ((ASCIIDelimitedFieldsFormat) csv.getFieldsFormat()).enableRecordGroup(true);
        add(cat, csv, "TradeCSV");
        ASCIIFixedExternalMessage fixed = new ASCIIFixedExternalMessage();
        DataFormat record = fixed.getFieldsFormat().getDataFormat();
        ASCIIFixedDataField symbol = (ASCIIFixedDataField) record.createField("Symbol", DataTypeConstants.DESIGNER_STRING_TYPE);
        symbol.setWidth(6);
        record.addField(symbol);
        ASCIIFixedDataField qty = (ASCIIFixedDataField) record.createField("Qty", DataTypeConstants.DESIGNER_INT_TYPE);
        qty.setWidth(4);
        record.addField(qty);
        add(cat, fixed, "TradeFixed");
        assertEquals(0, composer.validateCartridge(cat));
        File car = new File(tmp.getRoot(), "Trades.car");
        composer.saveCartridge(cat, car.getPath());

        // Opening the cartridge checks the formats' licence; behind it, each message is read back
        // from the saved file by its plug-in's serializer.
        Document saved = XMLUtils.createDocument(car.getPath());
        ASCIIDelimitedExternalMessage csvBack = new ASCIIDelimitedExternalMessage();
        new ASCIIDelimitedExternalMessageXML().read(csvBack, element(saved, "ASCIIDelimitedExternalMessage"),
                new FormatManager.SimpleSerializationContext());
        assertEquals("[Symbol, Qty, Price]", names(((DataFieldSection) csvBack.getFieldsFormat().getDataFormat().getField(0)).getSectionFormat()));
        ASCIIFixedExternalMessage fixedBack = new ASCIIFixedExternalMessage();
        new ASCIIFixedExternalMessageXML().read(fixedBack, element(saved, "ASCIIFixedExternalMessage"),
                new FormatManager.SimpleSerializationContext());
        assertEquals(4, ((ASCIIFixedDataField) fixedBack.getFieldsFormat().getDataFormat().getField("Qty")).getWidth());

        // The console code generator opens the saved file, so the Java generator runs on the
        // cartridge in memory, with the generator's -noEjb setting.
        CodeGenerator java = composer.createSerializationContext().getCartridgeDesigner().getCGManager("Java/EJB").getCodeGenerator();
        java.init(composer.createSerializationContext().getCartridgeDesigner(), ConsoleDesigner.getConsoleDesigner().getApplication());
        java.setAdditionalProperty("noEJB", "true");
        java.readProperties(ConsoleDesigner.getConsoleDesigner().getApplication().getConfig());
        assertTrue(java.onGenerateCartridge(cat, new SimpleMessageListener(new PrintWriter(System.out, true))));
        File jar = new File(tmp.getRoot(), "java/Trades.jar");
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            assertEquals("IBM,10,101.5", roundTrip(loader, "TradeCSV", "IBM,10,101.5\n").trim());
            assertEquals("IBM   0010", roundTrip(loader, "TradeFixed", "IBM   0010\r\n").trim());
            try {
                roundTrip(loader, "TradeCSV", "IBM,ten,101.5\n");
                fail("a quantity that is no number was parsed");
            } catch (TransformException e) {
                assertEquals("Qty", e.getFieldName());
            }
            try {
                roundTrip(loader, "TradeFixed", "IBM   00x0\r\n");
                fail("a quantity that is no number was parsed");
            } catch (TransformException e) {
                assertEquals("Qty", e.getFieldName());
            }
        }
    }

    private static Element element(Document doc, String type) {
        org.w3c.dom.NodeList messages = doc.getElementsByTagName("externalmessage");
        for (int i = 0; i < messages.getLength(); i++) {
            if (type.equals(((Element) messages.item(i)).getAttribute("type"))) {
                return (Element) messages.item(i);
            }
        }
        throw new AssertionError(type + " not saved");
    }

    private static String names(DataFormat format) {
        java.util.List names = new java.util.ArrayList();
        for (int i = 0; i < format.getFieldCount(); i++) {
            names.add(format.getField(i).getName());
        }
        return names.toString();
    }

    /** Parses the text with the generated message class and writes the result back. */
    private static String roundTrip(ClassLoader loader, String name, String text) throws Exception {
        Object message = loader.loadClass("com.evsano.external." + name.toLowerCase() + "." + name + "ExternalMessage")
                .getDeclaredConstructor().newInstance();
        Method parse = message.getClass().getMethod("parse", com.ixnodor.transform.runtime.InputSource.class,
                com.ixnodor.transform.runtime.TransformContext.class);
        DataObject data;
        try {
            data = (DataObject) parse.invoke(message, new StringInputSource(text), new TransformContextImpl());
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
        Method serialize = message.getClass().getMethod("serializeMessage", DataObject.class,
                com.ixnodor.transform.runtime.TransformContext.class);
        Object out = serialize.invoke(message, data, new TransformContextImpl());
        return (String) out.getClass().getMethod("getAsString").invoke(out);
    }
}
