/*
 * Drives the Designer as a console application. startDesigner points it at src/main and at a
 * temporary user config whose Java class path is target/classes, then creates one VolanteComposer
 * shared by all tests. Each test builds a cartridge in memory and validates it, and most save it
 * and run generate. The generated jar is loaded in a URLClassLoader whose parent is the test's
 * loader, so the generated classes see the runtime. roundTrip and batch drive those classes by
 * reflection and return the text they write back.
 */
package com.ixnodor.transform.design.ascii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataField;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedExternalMessage;
import com.ixnodor.transform.design.asciifixed.DecimalFieldOption;
import com.ixnodor.transform.design.codegen.CodeGenerator;
import com.ixnodor.transform.util.SimpleMessageListener;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.runtime.AbstractBatchMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.OutputFormat;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.OutputMessageDevice;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ASCII delimited and fixed-width: a message of each format defined in a cartridge,
 * saved and opened again, its Java generated and compiled, a record parsed and written back, and
 * a record whose number field holds no number refused. The plug-ins' design elements and code
 * generators are read as the Designer reads them once their Format has passed its licence check.
 */
public class ASCIIMessagesJobTest {

    /**
     * One folder for the whole class holds the user config, the saved cartridges and the
     * generator's java output, and is removed after all tests.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once in startDesigner; every test relies on it being ready.
     */
    static VolanteComposer composer;

    @BeforeClass
    public static void startDesigner() throws Exception {
        // These properties must be set before createComposer, which reads them.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        File userConfig = tmp.newFolder("user");
        // The [JAVA] classpath entry lets the generated code compile against the classes built
        // from src/main.
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        composer = (VolanteComposer) ConsoleDesigner.createComposer();
    }

    /**
     * The message needs its parent and rule name before it is added. The rule name later fixes the
     * generated class name, as roundTrip shows.
     */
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
        // left in its default mode, a batch of messages of one record each
        ASCIIDelimitedExternalMessage batch = new ASCIIDelimitedExternalMessage();
        DataFormat row = batch.getFieldsFormat().getDataFormat();
        row.addField(row.createField("Symbol", DataTypeConstants.DESIGNER_STRING_TYPE));
        row.addField(row.createField("Qty", DataTypeConstants.DESIGNER_INT_TYPE));
        add(cat, batch, "TradeBatch");
        ASCIIFixedExternalMessage fixed = new ASCIIFixedExternalMessage();
        DataFormat record = fixed.getFieldsFormat().getDataFormat();
        ASCIIFixedDataField symbol = (ASCIIFixedDataField) record.createField("Symbol", DataTypeConstants.DESIGNER_STRING_TYPE);
        symbol.setWidth(6);
        record.addField(symbol);
        ASCIIFixedDataField qty = (ASCIIFixedDataField) record.createField("Qty", DataTypeConstants.DESIGNER_INT_TYPE);
        qty.setWidth(4);
        record.addField(qty);
        add(cat, fixed, "TradeFixed");
        // Zero means validation reported no problems.
        assertEquals(0, composer.validateCartridge(cat));
        File car = new File(tmp.getRoot(), "Trades.car");
        composer.saveCartridge(cat, car.getPath());

        // The formats are registered in designer.xml and pass the console designer's permission.
        Cartridge back = composer.openCartridge(car.getPath());
        ASCIIDelimitedExternalMessage csvBack = (ASCIIDelimitedExternalMessage) back.getElements().get(0);
        // With record grouping on, field 0 of the reopened format is a section, and the three
        // fields are read from its section format.
        assertEquals("[Symbol, Qty, Price]", names(((DataFieldSection) csvBack.getFieldsFormat().getDataFormat().getField(0)).getSectionFormat()));
        // Elements come back in the order they were added: index 0 is TradeCSV and index 2 is
        // TradeFixed.
        ASCIIFixedExternalMessage fixedBack = (ASCIIFixedExternalMessage) back.getElements().get(2);
        assertEquals(4, ((ASCIIFixedDataField) fixedBack.getFieldsFormat().getDataFormat().getField("Qty")).getWidth());

        // The console code generator opens the saved file, so the Java generator runs on the
        // cartridge in memory, with the generator's -noEjb setting.
        File jar = generate(cat);
        // try-with-resources closes the loader, and with it the jar, after the checks.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            assertEquals("IBM,10,101.5", roundTrip(loader, "TradeCSV", "IBM,10,101.5\n").trim());
            // Symbol is padded with spaces to 6 characters and Qty is 4 digits wide, giving "IBM
            // " plus "0010".
            assertEquals("IBM   0010", roundTrip(loader, "TradeFixed", "IBM   0010\r\n").trim());
            // The quoted "H,P" keeps its comma inside one field; CRLF line ends are turned into \n
            // before comparing.
            assertEquals("IBM,10\n\"H,P\",5\n", batch(loader, "IBM,10\n\"H,P\",5\n").replace("\r\n", "\n"));
            try {
                // "ten" in an int field must raise a TransformException naming Qty. roundTrip
                // unwraps the reflection exception so this catch sees it.
                roundTrip(loader, "TradeCSV", "IBM,ten,101.5\n");
                fail("a quantity that is no number was parsed");
            } catch (TransformException e) {
                assertEquals("Qty", e.getFieldName());
            }
            try {
                // "00x0" fills the 4-character Qty field but is not a number.
                roundTrip(loader, "TradeFixed", "IBM   00x0\r\n");
                fail("a quantity that is no number was parsed");
            } catch (TransformException e) {
                assertEquals("Qty", e.getFieldName());
            }
        }
    }

    /** A fixed-width decimal format that reads as a number but not as digit counts is reported when the cartridge is validated. */
    @Test
    public void fixedDecimalFormatWithTypeSuffixIsReported() throws Exception {
        Cartridge cat = composer.createCartridge("Prices");
        ASCIIFixedExternalMessage fixed = new ASCIIFixedExternalMessage();
        DataFormat record = fixed.getFieldsFormat().getDataFormat();
        ASCIIFixedDataField price = (ASCIIFixedDataField) record.createField("Price", DataTypeConstants.DESIGNER_DOUBLE_TYPE);
        price.setWidth(8);
        ((DecimalFieldOption) price.getFieldOption()).setFormat("5.2f");
        record.addField(price);
        add(cat, fixed, "PriceFixed");
        // Exactly one validation problem is expected, for the Price format.
        assertEquals(1, composer.validateCartridge(cat));
    }

    /** Runs the Java code generator on the cartridge in memory, with its -noEjb setting, and returns its jar. */
    private static File generate(Cartridge cat) throws Exception {
        // The Java generator is the one registered under "Java/EJB" in the cartridge designer.
        CodeGenerator java = composer.createSerializationContext().getCartridgeDesigner().getCGManager("Java/EJB").getCodeGenerator();
        java.init(composer.createSerializationContext().getCartridgeDesigner(), ConsoleDesigner.getConsoleDesigner().getApplication());
        // Asks for generation without EJB classes, as the -noEjb setting does.
        java.setAdditionalProperty("noEJB", "true");
        java.readProperties(ConsoleDesigner.getConsoleDesigner().getApplication().getConfig());
        // onGenerateCartridge returns true on success; its messages go to System.out.
        assertTrue(java.onGenerateCartridge(cat, new SimpleMessageListener(new PrintWriter(System.out, true))));
        // The test expects the jar at java/<cartridge name>.jar under the temporary folder, for
        // example java/Trades.jar.
        return new File(tmp.getRoot(), "java/" + cat.getCartridgeName() + ".jar");
    }

    /**
     * A delimited output format of an internal message, left in its default batch mode, each
     * field mapped from its namesake: its Java generated and compiled, and a normalized trade
     * written out through it, the field that holds the delimiter quoted.
     */
    @Test
    public void delimitedOutputFormatGeneratedAndWritten() throws Exception {
        Cartridge cat = composer.createCartridge("Outputs");
        // The internal message Trade gets normalized fields Symbol and Qty, which the TradeOut
        // output format then maps.
        InternalMessage trade = (InternalMessage) composer.createInternalMessage(cat, "Trade");
        trade.getNormalizedFormat().addField(new NormalizedField("Symbol", DataTypeConstants.DESIGNER_STRING_TYPE));
        trade.getNormalizedFormat().addField(new NormalizedField("Qty", DataTypeConstants.DESIGNER_INT_TYPE));
        ASCIIDelimitedOutputFormat out = new ASCIIDelimitedOutputFormat();
        out.setRuleName("TradeOut");
        trade.addOutputFormat(out);
        DataFormat row = out.getFieldsFormat().getDataFormat();
        row.addField(row.createField("Symbol", DataTypeConstants.DESIGNER_STRING_TYPE));
        row.addField(row.createField("Qty", DataTypeConstants.DESIGNER_INT_TYPE));
        BaseMappingRules rules = (BaseMappingRules) out.getMappingRules();
        // Each output field is mapped from the normalized field of the same name.
        rules.setMappingRule(row.getField(0), rules.createMappingRule(row.getField(0), "Symbol"));
        rules.setMappingRule(row.getField(1), rules.createMappingRule(row.getField(1), "Qty"));
        assertEquals(0, composer.validateCartridge(cat));
        composer.saveCartridge(cat, new File(tmp.getRoot(), "Outputs.car").getPath());

        File jar = generate(cat);
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
                JarFile entries = new JarFile(jar)) {
            // The generated class's package is not fixed here, so the jar entries are scanned for
            // the name ending in TradeOutOutputFormat.class. The path becomes a class name, for
            // example a/b/TradeOutOutputFormat.class becomes a.b.TradeOutOutputFormat. get()
            // throws if no entry matches.
            String name = entries.stream().map(e -> e.getName()).filter(n -> n.endsWith("TradeOutOutputFormat.class"))
                    .findFirst().get().replace('/', '.').replace(".class", "");
            OutputFormat format = (OutputFormat) loader.loadClass(name).getDeclaredConstructor().newInstance();
            NormalizedObject no = (NormalizedObject) loader.loadClass("com.evsano.internal.trade.TradeNormalizedObject")
                    .getDeclaredConstructor().newInstance();
            no.setField("Symbol", "H,P");
            no.setField("Qty", Integer.valueOf(5));
            // map returns bytes; the Symbol value holds the delimiter, so it is written in quotes.
            assertEquals("\"H,P\",5", new String((byte[]) format.map(no, new TransformContextImpl()), StandardCharsets.UTF_8).trim());
        }
    }

    /**
     * The names are kept in field order, so toString gives, for example, "[Symbol, Qty, Price]".
     */
    private static String names(DataFormat format) {
        java.util.List names = new java.util.ArrayList();
        for (int i = 0; i < format.getFieldCount(); i++) {
            names.add(format.getField(i).getName());
        }
        return names.toString();
    }

    /** Parses the records as one batch with the generated TradeBatch message, writes the last one to a device and all back through its batch writer. */
    private static String batch(ClassLoader loader, String records) throws Exception {
        AbstractBatchMessage message = (AbstractBatchMessage) loader.loadClass("com.evsano.external.tradebatch.TradeBatchExternalMessage")
                .getDeclaredConstructor().newInstance();
        TransformContextImpl cxt = new TransformContextImpl();
        // In the default batch mode each record is its own message, so two lines give two
        // DataObjects.
        DataObject[] parsed = message.parseBatch(new StringInputSource(records), cxt);
        assertEquals(2, parsed.length);
        OutputMessageDevice device = new OutputMessageDevice();
        // Writing the second record alone checks that "H,P" is quoted on output.
        message.serialize(parsed[1], device, cxt);
        assertEquals("\"H,P\",5", device.getAsString().trim());
        return message.serializeBatch(parsed, cxt).getAsString();
    }

    /** Parses the text with the generated message class and writes the result back. */
    private static String roundTrip(ClassLoader loader, String name, String text) throws Exception {
        // The class name comes from the rule name, for example TradeFixed gives
        // com.evsano.external.tradefixed.TradeFixedExternalMessage.
        Object message = loader.loadClass("com.evsano.external." + name.toLowerCase() + "." + name + "ExternalMessage")
                .getDeclaredConstructor().newInstance();
        Method parse = message.getClass().getMethod("parse", com.ixnodor.transform.runtime.InputSource.class,
                com.ixnodor.transform.runtime.TransformContext.class);
        DataObject data;
        try {
            data = (DataObject) parse.invoke(message, new StringInputSource(text), new TransformContextImpl());
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Rethrows the cause so that callers can catch TransformException directly.
            throw (Exception) e.getCause();
        }
        Method serialize = message.getClass().getMethod("serializeMessage", DataObject.class,
                com.ixnodor.transform.runtime.TransformContext.class);
        // This call is not unwrapped, so a failure in serializeMessage surfaces as an
        // InvocationTargetException.
        Object out = serialize.invoke(message, data, new TransformContextImpl());
        // getAsString is called by reflection because the output's type is not named here.
        return (String) out.getClass().getMethod("getAsString").invoke(out);
    }
}
