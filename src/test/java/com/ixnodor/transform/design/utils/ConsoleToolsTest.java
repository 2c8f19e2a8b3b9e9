package com.ixnodor.transform.design.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.composer.VolanteComposer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cartridge tools of the console designer on two saved versions of a cartridge: the message
 * tree printed, the two versions compared into a diff file, a message exported on its own, a
 * data entry page written for an internal message, every cartridge of a folder validated, and the
 * flags of the format flattener and mapper read.
 */
public class ConsoleToolsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static File car1;
    static File car2;

    @BeforeClass
    public static void saveCartridges() throws Exception {
        System.setProperty("designer.home", new File("013_design/src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("013_design/src/main/config").getAbsolutePath());
        VolanteComposer composer = (VolanteComposer) ConsoleDesigner.createComposer();
        Cartridge cat = composer.createCartridge("Shop");
        cat.setDescription("Purchases");
        ((InternalMessage) composer.createInternalMessage(cat, "Purchase")).getNormalizedFormat()
                .addField(new NormalizedField("Id", DataTypeConstants.DESIGNER_STRING_TYPE));
        car1 = new File(tmp.getRoot(), "Shop.car");
        composer.saveCartridge(cat, car1.getPath());
        cat.setDescription("Purchases billed");
        car2 = new File(tmp.getRoot(), "Shop2.car");
        composer.saveCartridge(cat, car2.getPath());
    }

    @Test
    public void dumpMessagePrintsTheMessagesOfTheCartridge() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            assertEquals(0, ConsoleDesigner.run(new String[] { DumpMessage.class.getName(), car1.getPath() }));
        } finally {
            System.setOut(out);
        }
        String tree = printed.toString("UTF-8");
        assertTrue(tree, tree.indexOf("Shop" + System.lineSeparator() + "   |" + System.lineSeparator() + "   |--Purchase") != -1);
    }

    @Test
    public void diffCartridgesWritesTheDifferences() throws Exception {
        File diff = new File(tmp.getRoot(), "diff.xml");
        assertEquals(0, ConsoleDesigner.run(new String[] { DiffCartridges.class.getName(), car1.getPath(), car2.getPath(),
                diff.getPath() }));
        String written = new String(Files.readAllBytes(diff.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.indexOf("Purchases billed") != -1);
    }

    @Test
    public void nodeExporterWritesOneMessageOfTheCartridge() throws Exception {
        File exported = new File(tmp.getRoot(), "Purchase.xml");
        assertEquals(0, ConsoleDesigner.run(new String[] { NodeExporter.class.getName(), car1.getPath() + "!Purchase", "xml",
                exported.getPath() }));
        String written = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.indexOf("Purchase") != -1 && written.indexOf("Id") != -1);
    }

    @Test
    public void htmlGeneratorWritesAFormWithAnInputPerField() throws Exception {
        // The page is written to the working directory, named after the internal message.
        File page = new File("Purchase.html");
        try {
            assertEquals(0, ConsoleDesigner.run(new String[] { HTMLGenerator.class.getName(), car1.getPath() + "!Purchase" }));
            String written = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
            assertTrue(written, written.indexOf("name=\"Id\"") != -1
                    && written.indexOf("name=\"InternalMessage\" value=\"Purchase\"") != -1);
        } finally {
            page.delete();
        }
    }

    @Test
    public void validateCartridgeOpensEveryCartridgeOfAFolder() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            assertEquals(0, ConsoleDesigner.run(new String[] { ValidateCartridge.class.getName(), tmp.getRoot().getPath() }));
        } finally {
            System.setOut(out);
        }
        String opened = printed.toString("UTF-8");
        assertTrue(opened, opened.indexOf("Opening " + car1.getAbsolutePath()) != -1
                && opened.indexOf("Opening " + car2.getAbsolutePath()) != -1);
    }

    @Test
    public void dataFormatChangerReadsFlagsAndOptions() {
        DataFormatMapper mapper = new DataFormatMapper();
        String[] args = { "-option", "depth=3", "-version", "SRG 2009", "-input", "-width=5", "-noheadertrailer" };
        int k = 0;
        while (k < args.length) {
            k = mapper.parseOption(args, k);
        }
        assertEquals("SRG 2009", mapper.version);
        assertTrue(mapper.input && !mapper.includeHeaderTrailer);
        assertEquals("3", mapper.options.get("depth"));
        assertEquals("5", mapper.options.get("width"));
    }
}
