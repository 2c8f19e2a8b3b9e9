/*
 * Builds a fixed-length Universal record message through the composer, then saves, reopens,
 * publishes, generates Java and runs the generated class. Five fields get lengths 4, 3, 3, 5 and
 * 10, so a record is 25 characters, and the reopened format must keep their order and lengths. The
 * generated jar is loaded in its own class loader to parse, serialize and reject records. A second
 * test saves and reopens a discriminated repeating section and reads both of its constraints back.
 */
package com.ixnodor.transform.design.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.ui.CartridgePublisher;
import com.ixnodor.transform.runtime.AbstractMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Universal: a fixed-length record message defined in a cartridge through the
 * registered Universal format, saved and opened again, its documentation written, its Java
 * generated, a record with string, integer, decimal and date fields parsed through it to typed
 * values and written back, a count that is no number and a record too short for its fixed-length
 * field giving the parser's errors.
 */
public class UniversalFormatJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordMessageIsSavedOpenedAndRunThroughItsGeneratedJava() throws Exception {
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        File userConfig = tmp.newFolder("user");
        // The user configuration's JAVA section names the build's compiled classes as its
        // classpath. It is written, and its folder set as designer.user.config, before the
        // composer is created.
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        VolanteComposer composer = (VolanteComposer) ConsoleDesigner.createComposer();

        Cartridge cat = composer.createCartridge("Stock");
        UniversalExternalMessage message = (UniversalExternalMessage) composer.createExternalMessage(cat, "Items", "Universal", new HashMap());
        DataFormat data = message.getFieldsFormat().getDataFormat();
        ((UniversalDataField) data.addField("Code", data.getDesignerType("String"))).getFieldTypeOption().setLength(4);
        ((UniversalDataField) data.addField("Place", data.getDesignerType("String"))).getFieldTypeOption().setLength(3);
        ((UniversalDataField) data.addField("Count", data.getDesignerType("Integer"))).getFieldTypeOption().setLength(3);
        ((UniversalDataField) data.addField("Price", data.getDesignerType("BigDecimal"))).getFieldTypeOption().setLength(5);
        // The date takes ten positions in the day.month.year pattern, which matches the 31.12.2026
        // tail of the sample records.
        UniversalDataField due = (UniversalDataField) data.addField("Due", data.getDesignerType("DateOnly"));
        due.getFieldTypeOption().setLength(10);
        due.setFormat("dd.MM.yyyy");
        // Validation must return 0 for the finished message before it is saved.
        assertEquals(0, composer.validateCartridge(cat));
        File car = new File(tmp.getRoot(), "Stock.car");
        composer.saveCartridge(cat, car.getPath());

        Cartridge back = composer.openCartridge(car.getPath());
        UniversalExternalMessage opened = (UniversalExternalMessage) back.getElements().get(0);
        DataFormat openedData = opened.getFieldsFormat().getDataFormat();
        // The field order and the length of Place are both read from the reopened file, not from
        // the message built above.
        assertEquals("[Code, Place, Count, Price, Due]", openedData.getFields().toString());
        assertEquals(3, ((UniversalDataField) openedData.getField("Place")).getFieldTypeOption().getLength());

        // The documentation has a page for the message and one for its fields.
        File docs = tmp.newFolder("docs");
        // The publisher class runs through the console entry point with the cartridge file and
        // output folder as arguments. The message page must carry its title, and the format page
        // must link to each field by anchor.
        ConsoleDesigner.run(new String[] { CartridgePublisher.class.getName(), car.getPath(), docs.getPath() });
        assertTrue(new String(Files.readAllBytes(new File(docs, "Items.html").toPath()), StandardCharsets.UTF_8)
                .contains("<p class='title1'>Universal [Items]</p>"));
        assertTrue(new String(Files.readAllBytes(new File(docs, "ItemsFormat.html").toPath()), StandardCharsets.UTF_8)
                .contains("href='ItemsFormat.html#Place'>Place</A>"));
        // EJB output is switched off on the reopened cartridge before generating. The jar is then
        // expected as java/Stock.jar, beside the saved cartridge file.
        JavaCGHelper.getJavaCodeGeneratorOptions(back).setEJB(false);
        assertTrue(composer.generateCode(back, "Java/EJB"));
        File jar = new File(tmp.getRoot(), "java/Stock.jar");
        // The parent is the test's own loader, so the generated class and the test share the
        // runtime types it is cast to. Try-with-resources closes the jar afterwards.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            AbstractMessage items = (AbstractMessage) loader.loadClass("com.evsano.external.items.ItemsExternalMessage")
                    .getDeclaredConstructor().newInstance();
            // The 25 characters split by length into AB12, 042, 007, 12.50 and 31.12.2026. These
            // give the strings AB12 and 042, the Integer 7, the BigDecimal 12.50 with scale two,
            // and the date.
            ExternalObject parsed = (ExternalObject) items.parse("AB1204200712.5031.12.2026".getBytes(StandardCharsets.UTF_8), new TransformContextImpl());
            DataObject item = parsed.getData();
            assertEquals("AB12", item.getField("Code"));
            assertEquals("042", item.getField("Place"));
            assertEquals(Integer.valueOf(7), item.getField("Count"));
            assertEquals(new BigDecimal("12.50"), item.getField("Price"));
            assertEquals(new SimpleDateFormat("dd.MM.yyyy").parse("31.12.2026"), item.getField("Due"));
            // Place now holds two characters in a three-position field, so the writer must fill
            // the third position with a space.
            item.setField("Place", "B9");
            String written = new String(items.serialize(parsed, new TransformContextImpl()), StandardCharsets.UTF_8);
            // The field shorter than its length is padded on the right.
            assertEquals("AB12B9 00712.5031.12.2026", written);
            try {
                // Code and Place take AB12 and 042, which leaves 0x7 for the three-position Count.
                // The Integer parse rejects it, and the exception carries both the text and the
                // field name.
                items.parse("AB120420x712.5031.12.2026".getBytes(StandardCharsets.UTF_8), new TransformContextImpl());
                fail("a count that is no number is parsed");
            } catch (TransformException e) {
                assertEquals("'0x7' is not a valid Integer", e.getMessage());
                assertEquals("Count", e.getFieldName());
            }
            try {
                // Code consumes all four characters, so Place needs 3 positions with 0 left, and
                // the error names Place.
                items.parse("AB12".getBytes(StandardCharsets.UTF_8), new TransformContextImpl());
                fail("a record without its place is parsed");
            } catch (TransformException e) {
                assertEquals("3 positions are needed but only 0 remain", e.getMessage());
                assertEquals("Place", e.getFieldName());
            }
        }
    }

    @Test
    public void sectionDiscriminatorKeepsItsWriteConstraintWhenSavedAndOpened() throws Exception {
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        VolanteComposer composer = (VolanteComposer) ConsoleDesigner.createComposer();
        Cartridge cat = composer.createCartridge("Orders");
        UniversalExternalMessage message = (UniversalExternalMessage) composer.createExternalMessage(cat, "Order", "Universal", new HashMap());
        DataFormat data = message.getFieldsFormat().getDataFormat();
        RepeatingOption lines = ((UniversalDataSection) data.addSection("Lines")).getRepeatingOption();
        lines.setDiscriminated();
        // The parse constraint tests Kind against L and the write constraint is the literal true;
        // the first argument is null.
        lines.setDiscriminatorOption(new DiscriminatorOption(null, "Kind == \"L\"", "true"));
        File car = new File(tmp.getRoot(), "Orders.car");
        composer.saveCartridge(cat, car.getPath());

        UniversalExternalMessage opened = (UniversalExternalMessage) composer.openCartridge(car.getPath()).getElements().get(0);
        DiscriminatorOption back = ((UniversalDataSection) opened.getFieldsFormat().getDataFormat().getField("Lines"))
                .getRepeatingOption().getDiscriminatorOption();
        assertEquals("Kind == \"L\"", back.getParseConstraint());
        assertEquals("true", back.getWriteConstraint());
    }
}
