/*
 * Drives each console tool through ConsoleDesigner.run, passing the tool's class name as the first
 * argument, and checks its exit code and what it prints or writes. saveCartridges builds one
 * cartridge and saves it twice, and the second copy differs only in its description, so the diff
 * and open-and-save tests have a known change to find. The SWIFT tests share a home that
 * inSwiftHome builds on first use; it swaps that home in for each job and restores the original
 * afterwards. saveMT999 fills the catalog once, and every SWIFT test calls it first, so those
 * tests do not depend on run order. Console output is captured by swapping System.out, and
 * TestCart's exit is turned into an exception by a temporary security manager.
 */
package com.ixnodor.transform.design.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.ccb.CCBExternalMessage;
import com.ixnodor.transform.design.ccb.CCBFieldsFormat;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.swift.SwiftExternalMessage;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageInitializer;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.swift.serial.xml.SwiftFieldsFormatXML;
import com.ixnodor.transform.design.swift.specimport.BICFix;
import com.ixnodor.transform.design.swift.ui.SwiftGenericXMLGenerator;
import com.ixnodor.transform.design.utils.swift.SwiftDataGenerator;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.InputParser;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.test.swift.TestCart;
import com.ixnodor.transform.test.swift.TestFormats;
import com.ixnodor.transform.util.HomeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cartridge tools of the console designer on two saved versions of a cartridge: the message
 * tree printed, the two versions compared into a diff file, a message exported on its own, a
 * data entry page written for an internal message, every cartridge of a folder validated, and the
 * flags of the format flattener and mapper read. The SWIFT tools run on a designer home in a
 * temporary folder whose catalog holds one MT message, saved there through the SWIFT catalog.
 */
public class ConsoleToolsTest {

    /**
     * One temporary folder serves the whole class and is removed after the last test; the saved
     * cartridges, the diff and export files and the SWIFT home all live in it.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once in saveCartridges and reused by the tests that open cartridges again.
     */
    static VolanteComposer composer;
    /**
     * The cartridge as saved while its description was still "Purchases".
     */
    static File car1;
    /**
     * The same cartridge saved after its description became "Purchases billed"; the diff and
     * open-and-save tests look for that text.
     */
    static File car2;

    @BeforeClass
    public static void saveCartridges() throws Exception {
        // The composer reads its home and config from these properties, so they must be set before
        // createComposer; the relative paths resolve against the working directory.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        composer = (VolanteComposer) ConsoleDesigner.createComposer();
        Cartridge cat = composer.createCartridge("Shop");
        // Only the description changes between the two saves; the internal message Purchase with
        // its one string field Id is what the dump, export and HTML tools read.
        cat.setDescription("Purchases");
        ((InternalMessage) composer.createInternalMessage(cat, "Purchase")).getNormalizedFormat()
                .addField(new NormalizedField("Id", DataTypeConstants.DESIGNER_STRING_TYPE));
        // Both saves write the one cartridge object, and the description changes in between, so
        // car1 keeps the old text.
        car1 = new File(tmp.getRoot(), "Shop.car");
        composer.saveCartridge(cat, car1.getPath());
        cat.setDescription("Purchases billed");
        car2 = new File(tmp.getRoot(), "Shop2.car");
        composer.saveCartridge(cat, car2.getPath());
    }

    @Test
    public void dumpMessagePrintsTheMessagesOfTheCartridge() throws Exception {
        // System.out is swapped for a UTF-8 buffer and restored in finally, so a failing run
        // cannot leave later tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            assertEquals(0, ConsoleDesigner.run(new String[] { DumpMessage.class.getName(), car1.getPath() }));
        } finally {
            System.setOut(out);
        }
        String tree = printed.toString("UTF-8");
        // The tree puts the cartridge at the root and a "   |--" branch per element, with platform
        // line separators, so the expected text is built with System.lineSeparator.
        assertTrue(tree, tree.indexOf("Shop" + System.lineSeparator() + "   |" + System.lineSeparator() + "   |--Purchase") != -1);
    }

    @Test
    public void diffCartridgesWritesTheDifferences() throws Exception {
        File diff = new File(tmp.getRoot(), "diff.xml");
        // The arguments are the older cartridge, the newer one and then the output file.
        assertEquals(0, ConsoleDesigner.run(new String[] { DiffCartridges.class.getName(), car1.getPath(), car2.getPath(),
                diff.getPath() }));
        String written = new String(Files.readAllBytes(diff.toPath()), StandardCharsets.UTF_8);
        // The new description exists only in car2, so finding it in the output shows that the
        // change was written.
        assertTrue(written, written.indexOf("Purchases billed") != -1);
    }

    @Test
    public void nodeExporterWritesOneMessageOfTheCartridge() throws Exception {
        File exported = new File(tmp.getRoot(), "Purchase.xml");
        // The cartridge path and the element name are joined with "!" to select one message; "xml"
        // is the export kind and the last argument is the target file.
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
            // The only argument is the cartridge path with "!Purchase"; there is no output
            // argument, so the page lands in the working directory.
            assertEquals(0, ConsoleDesigner.run(new String[] { HTMLGenerator.class.getName(), car1.getPath() + "!Purchase" }));
            String written = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
            // There is one input named after the field Id, plus an input whose value is the
            // internal message's name.
            assertTrue(written, written.indexOf("name=\"Id\"") != -1
                    && written.indexOf("name=\"InternalMessage\" value=\"Purchase\"") != -1);
        } finally {
            // Deleted even when an assert fails, because the page lies outside the temporary
            // folder.
            page.delete();
        }
    }

    @Test
    public void validateCartridgeOpensEveryCartridgeOfAFolder() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // Given a folder, the tool opens each cartridge in it and prints "Opening" with its
            // absolute path; other files the tests leave in the folder may be there too, and only
            // the two saved cartridges are checked.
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
        // parseOption returns the index of the next argument to read, so the loop ends only if
        // each call moves forward and consumes everything.
        while (k < args.length) {
            k = mapper.parseOption(args, k);
        }
        assertEquals("SRG 2009", mapper.version);
        assertTrue(mapper.input && !mapper.includeHeaderTrailer);
        // Both option forms land in one map: "-option depth=3" as a separate value, and "-width=5"
        // as a single argument split at "=".
        assertEquals("3", mapper.options.get("depth"));
        assertEquals("5", mapper.options.get("width"));
    }

    /**
     * A SWIFT MT999 in block form: basic, application and user header blocks, then text block 4
     * with fields 20, 32A and 57A on CRLF lines, closed by "-}". It is the good case; the bad case
     * drops the 32A line.
     */
    static final String MT999 = "{1:F01TESTDEFFAXXX0000000000}{2:I999TESTDEFFXXXXN}{3:{108:MUR999}}{4:\r\n"
            + ":20:REF123\r\n:32A:070701USD1000,\r\n:57A:TESTDEFFXXX\r\n-}";

    /**
     * Null until inSwiftHome first builds the home, and then reused by every SWIFT test.
     */
    static File swiftHome;

    /**
     * Builds a non-generic definition of a tag with exactly one option, its format and its
     * subfield spec; tag 20 uses an empty option string.
     */
    private static SwiftFieldDef fieldDef(String tag, String option, String format, String spec) {
        SwiftFieldDef def = new SwiftFieldDef(tag);
        def.setGeneric(false);
        def.addOption(new SwiftFieldOptionDef(option, format, spec));
        return def;
    }

    /**
     * Only option 0 is taken, which is the single option fieldDef adds, and the field is named
     * from the instance.
     */
    private static SwiftField field(SwiftFieldDef def) {
        SwiftFieldInstance instance = new SwiftFieldInstance(def);
        instance.addOption(def.getOption(0).getOption(), false, true);
        return new SwiftField(instance.getFieldName(), instance, SwiftTypeOptions.DEFAULT);
    }

    /**
     * Writes all definitions into one SwiftFields document through SwiftFieldsFormatXML, and
     * creates the parent folders first because config/swift does not exist yet in a fresh home.
     */
    private static void writeFieldDefs(File file, SwiftFieldDef... defs) throws Exception {
        StringBuffer xml = new StringBuffer("<SwiftFields>");
        for (SwiftFieldDef def : defs) {
            new SwiftFieldsFormatXML().writeSwiftFieldDef(def, xml);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.append("</SwiftFields>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs a SWIFT tool with the designer home (and its config) in the temporary SWIFT home. */
    private static <T> T inSwiftHome(Callable<T> job) throws Exception {
        // Both are kept so the finally block can put the original home and config back.
        String home = System.getProperty("designer.home");
        String config = System.getProperty("designer.config");
        // The SWIFT home is made only once: a config folder with log.xml copied from the current
        // home and a three-tag field dictionary.
        if (swiftHome == null) {
            swiftHome = new File(tmp.getRoot(), "swifthome");
            File conf = new File(swiftHome, "config");
            conf.mkdirs();
            // Files.copy fails if the current home lacks config/log.xml or if the target already
            // exists; the null check keeps it to one run.
            Files.copy(new File(home, "config/log.xml").toPath(), new File(conf, "log.xml").toPath());
            // The field dictionary gives 32A another format than the message, for TestFormats.
            writeFieldDefs(new File(conf, "swift/SwiftField.xml"), fieldDef("20", "", "16x", "(Reference)"),
                    fieldDef("32", "A", "6!n3!a18d", "(Date)(Currency)(Amount)"), fieldDef("57", "A", "4!a2!a2!c[3!c]", "(BIC)"));
        }
        // The registered designer homes are cleared and replaced by the SWIFT home for the job;
        // the finally block reverses this with the saved home.
        HomeUtils.clearHomes("designer");
        HomeUtils.setHomes("designer", swiftHome.getPath());
        try {
            return job.call();
        } finally {
            // Runs whether the job returns or throws, so later tests see the original home and
            // config.
            HomeUtils.clearHomes("designer");
            System.setProperty("designer.config", config);
            HomeUtils.setHomes("designer", home);
        }
    }

    /** Saves MT999 (fields 20, 32A and 57A) into the SWIFT catalog of the SWIFT home, and in its format folder. */
    private static File saveMT999() throws Exception {
        return inSwiftHome(() -> {
            File[] saved = saved(new File(swiftHome, "config/swift/messages"), "MT999");
            // Only the first caller builds and saves the message; later callers find the catalog
            // file and return it.
            if (saved.length == 0) {
                SwiftExternalMessage message = new SwiftExternalMessage();
                new SwiftMessageInitializer().initialize(message, new HashMap(), null);
                message.setName("MT999");
                message.setStandardName("MT999");
                message.setStandardVersion("SRG 2009");
                // Fields go in MT999's text-block order 20, 32A, 57A. This 32A allows a 15-digit
                // amount while the dictionary written by inSwiftHome allows 18, and that is the
                // difference TestFormats reports.
                SwiftFieldsFormat format = (SwiftFieldsFormat) message.getFieldsFormat();
                format.getDataFormat().addField(field(fieldDef("20", "", "16x", "(Reference)")));
                format.getDataFormat().addField(field(fieldDef("32", "A", "6!n3!a15d", "(Date)(Currency)(Amount)")));
                format.getDataFormat().addField(field(fieldDef("57", "A", "4!a2!a2!c[3!c]", "(BIC)")));
                ((VolanteComposer) ConsoleDesigner.createComposer()).saveMessage(message, "");
                // The catalog file is found by searching afterwards, because saveMessage picks its
                // path inside a per-version folder.
                saved = saved(new File(swiftHome, "config/swift/messages"), "MT999");
                File formats = new File(swiftHome, "config/swift/format");
                formats.mkdirs();
                // REPLACE_EXISTING keeps a leftover MT999.xml in the format folder from stopping
                // the copy.
                Files.copy(saved[0].toPath(), new File(formats, "MT999.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The first match; with a single MT999 saved, that is its catalog file.
            return saved[0];
        });
    }

    /** The files of a catalog folder (kept in a folder per version) whose name starts with the given one. */
    private static File[] saved(File messages, String name) throws Exception {
        // A missing folder means nothing was saved yet; saveMT999 reads the empty array as its cue
        // to save.
        if (!messages.isDirectory()) {
            return new File[0];
        }
        // Files.walk also descends into the version subfolders; try-with-resources closes the
        // stream and its directory handles. The match is by prefix, so any name that starts with
        // the given one counts.
        try (Stream<Path> files = Files.walk(messages.toPath())) {
            return files.filter(f -> f.getFileName().toString().startsWith(name)).map(Path::toFile).toArray(File[]::new);
        }
    }

    /**
     * Runs a job in the SWIFT home with System.out captured, asserts its exit code and returns the
     * printed text; System.out is restored even when the assert fails.
     */
    private static String printed(Callable<Integer> run, int expected) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // The cast unboxes the job's Integer so ints are compared; a null result would throw a
            // NullPointerException here.
            assertEquals(expected, (int) inSwiftHome(run));
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    @Test
    public void swiftDataGeneratorWritesSamplesOfACatalogMessage() throws Exception {
        saveMT999();
        // The tool writes its sample into the working directory, named after the message plus
        // "Test1.dat", so the file is deleted in finally.
        File sample = new File("MT999Test1.dat");
        try {
            String out = printed(() -> ConsoleDesigner.run(new String[] { SwiftDataGenerator.class.getName(), "-input", "MT999",
                    "1", "7" }), 0);
            // One file is expected, and the file is read back to check that it is SWIFT block text
            // carrying the saved fields 20 and 57A.
            assertTrue(out, out.indexOf("Generated 1 swift dat file(s)") != -1);
            String data = new String(Files.readAllBytes(sample.toPath()), StandardCharsets.UTF_8);
            assertTrue(data, data.startsWith("{1:") && data.indexOf(":20:") != -1 && data.indexOf(":57A:") != -1);
        } finally {
            sample.delete();
        }
    }

    @Test
    public void testCartParsesAndWritesBackATestCaseOfACartridgeMessageWithTheGenericRuntime() throws Exception {
        saveMT999();
        // A cartridge whose SWIFT message is defined from the catalog's MT999.
        File car = new File(tmp.getRoot(), "Swift.car");
        // The cartridge is built inside the SWIFT home so that the external message can be taken
        // from the catalog's MT999 by name and version.
        inSwiftHome(() -> {
            VolanteComposer composer = (VolanteComposer) ConsoleDesigner.createComposer();
            Cartridge cart = composer.createCartridge("Swift");
            HashMap options = new HashMap();
            options.put("name", "MT999");
            options.put("version", "SRG 2009");
            // "SWIFT" picks the plug-in, and the options name the catalog message and its version.
            composer.createExternalMessage(cart, "MT999In", "SWIFT", options);
            composer.saveCartridge(cart, car.getPath());
            return null;
        });
        File testCase = new File(tmp.getRoot(), "MT999case.dat");
        Files.write(testCase.toPath(), MT999.getBytes(StandardCharsets.UTF_8));
        // "!MT999In" selects the cartridge's message; "-generic" makes TestCart run the case
        // through the generic runtime.
        String out = runTestCart(car.getPath() + "!MT999In", testCase.getPath(), "-input", "-generic");
        // TestCart prints its counters; one completed case with zero failed and zero fatal means
        // the message parsed and was written back.
        assertTrue(out, out.indexOf("Completed 1") != -1 && out.indexOf("Failed 0") != -1 && out.indexOf("Fatal 0") != -1);
    }

    /** Runs TestCart, which ends the program when it is done: the exit is turned into an exception here. */
    private static String runTestCart(String... args) throws Exception {
        // The current security manager is kept and restored in finally, so the exit trap lasts
        // only for this run.
        SecurityManager security = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission is granted, so the only check that does anything is the exit check.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the exception text; printed expects ConsoleDesigner.run to
                // return 1 for every TestCart run.
                throw new SecurityException("exit " + status);
            }
        });
        // TestCart's class name goes first because ConsoleDesigner.run takes the tool from the
        // first argument; the caller's arguments follow it unchanged.
        String[] run = new String[args.length + 1];
        run[0] = TestCart.class.getName();
        System.arraycopy(args, 0, run, 1, args.length);
        try {
            return printed(() -> ConsoleDesigner.run(run), 1);
        } finally {
            System.setSecurityManager(security);
        }
    }

    @Test
    public void testCartGeneratesCompilesAndRunsTheParserOfACatalogMessage() throws Exception {
        saveMT999();
        File cases = tmp.newFolder("mt999cases");
        Files.write(new File(cases, "good.dat").toPath(), MT999.getBytes(StandardCharsets.UTF_8));
        // The mandatory field 32A left out.
        String bad = MT999.replace(":32A:070701USD1000,\r\n", "");
        Files.write(new File(cases, "bad.dat").toPath(), bad.getBytes(StandardCharsets.UTF_8));
        // The generated code is compiled against the runtime classes.
        TestCart.addRunTimeLibrary(new File("target/classes").getAbsolutePath());
        // Given a catalog message name rather than a cartridge, TestCart generates a parser,
        // compiles it and runs every file in the folder; "-nodel" keeps the generated classes for
        // the loader below.
        String out = runTestCart("MT999", cases.getPath(), "-input", "-nodel");
        // Both cases ran: the one without 32A failed and neither was fatal.
        assertTrue(out, out.indexOf("Compilation completed") != -1 && out.indexOf("Completed 2") != -1
                && out.indexOf("Failed 1") != -1 && out.indexOf("Fatal 0") != -1);
        // The generated parser, kept by -nodel, throws the bad message's error to a handler that throws.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { new File(swiftHome, "tools/swift/work").toURI().toURL() },
                getClass().getClassLoader())) {
            // The parent loader is the test's own, so InputParser and TransformException are the
            // same classes on both sides and the cast and catch work.
            InputParser parser = (InputParser) loader.loadClass("MT999SwiftInputParser").getConstructor().newInstance();
            // The good message must parse under the handler that throws on every error.
            parser.parse(new StringInputSource(MT999), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, new TransformContextImpl());
            try {
                parser.parse(new StringInputSource(bad), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, new TransformContextImpl());
                fail("the message without 32A is parsed");
            } catch (TransformException e) {
                // The error names tag 32 and carries its phase and type as context properties.
                assertTrue(e.getMessage(), e.getMessage().indexOf("32") != -1);
                assertEquals("Input", e.getContextProperty("Error-Phase"));
                assertEquals("Parsing", e.getContextProperty("Error-Type"));
            }
        }
    }

    @Test
    public void testFormatsReportsFormatsThatDifferFromTheFieldDictionary() throws Exception {
        saveMT999();
        // The field dictionary is read once per JVM; when an earlier test has read it from another
        // home, the managed 32A of this home is put in for the run.
        SwiftFieldManager fields = inSwiftHome(() -> SwiftFieldManager.getSwiftFieldManager("swift"));
        // The dictionary's own 32 is kept for the finally block; if it was null, only the inserted
        // definition is removed afterwards.
        SwiftFieldDef kept = fields.getFieldDef("32");
        // This 18-digit amount matches the dictionary inSwiftHome wrote, so TestFormats compares
        // 15 in the message against 18 managed.
        fields.addFieldDef(fieldDef("32", "A", "6!n3!a18d", "(Date)(Currency)(Amount)"));
        String out;
        try {
            out = printed(() -> ConsoleDesigner.run(new String[] { TestFormats.class.getName() }), 0);
        } finally {
            fields.removeFieldDef("32");
            if (kept != null) {
                fields.addFieldDef(kept);
            }
        }
        // TestFormats heads each differing message with its name and prints the message's format
        // above the managed one.
        assertTrue(out, out.indexOf("MT999 --------") != -1 && out.indexOf("In Message:6!n3!a15d") != -1
                && out.indexOf("Managed   :6!n3!a18d") != -1);
    }

    @Test
    public void bicFixRenamesTheBICOfTheCatalogMessagesIntoTheOutputFolder() throws Exception {
        saveMT999();
        File fixed = tmp.newFolder("bicfix");
        // BICFix reads the catalog messages of the SWIFT home and writes each one, under its own
        // name, into the given folder.
        String out = printed(() -> ConsoleDesigner.run(new String[] { BICFix.class.getName(), fixed.getPath() }), 0);
        String written = new String(Files.readAllBytes(new File(fixed, "MT999.xml").toPath()), StandardCharsets.UTF_8);
        // The spec "(BIC)" saved with 57A must come out as "(Identifier Code)", with no "(BIC)"
        // left; the tool's output is added to the failure text.
        assertTrue(out + written, written.indexOf("(Identifier Code)") != -1 && written.indexOf("(BIC)") == -1);
    }

    @Test
    public void swiftGenericXMLGeneratorSavesAMessageWithEveryTagOfTheConfigFolder() throws Exception {
        saveMT999();
        File config = new File(swiftHome, "config");
        // The SWIFT message is saved; the SECOM pass after it stops (returns 1) because the SECOM
        // header definition (/config/swift/header/secom.xml) is not in the build.
        printed(() -> ConsoleDesigner.run(new String[] { SwiftGenericXMLGenerator.class.getName(), config.getPath() }), 1);
        // The generated message is found by its name prefix through the catalog's version folders,
        // and exactly one must exist.
        File[] swift = saved(new File(config, "swift/messages"), "MTAllTags");
        assertEquals(1, swift.length);
        String written = new String(Files.readAllBytes(swift[0].toPath()), StandardCharsets.UTF_8);
        // The saved file must hold "AllFields" and tag 57A, one of the tags in the SWIFT home's
        // field dictionary.
        assertTrue(written, written.indexOf("AllFields") != -1 && written.indexOf("57A") != -1);
    }

    @Test
    public void openAndSaveCartridgeRewritesTheFileInPlace() throws Exception {
        File copy = new File(tmp.getRoot(), "Copy.car");
        Files.copy(car2.toPath(), copy.toPath());
        // The modification time is set to the epoch, so any later time proves the tool rewrote the
        // file.
        copy.setLastModified(0);
        assertEquals(0, ConsoleDesigner.run(new String[] { OpenAndSaveCartridge.class.getName(), copy.getPath() }));
        assertTrue(copy.lastModified() > 0);
        // Reopening shows that the rewrite kept car2's description and its single element
        // Purchase.
        Cartridge back = composer.openCartridge(copy.getPath());
        assertEquals("Purchases billed", back.getDescription());
        assertEquals("[Purchase]", back.getElements().toString());
    }

    @Test
    public void openAndSaveCartridgeByABareNameKeepsTheCopybookReferenceRelative() throws Exception {
        // A bare name, as given in the cartridge's own folder: here the working directory.
        File car = new File("Bare.car");
        try {
            Cartridge cat = composer.createCartridge("Bare");
            // The map is left empty, and the copybook name is then set to an absolute path in the
            // working directory.
            CCBExternalMessage rec = (CCBExternalMessage) composer.createExternalMessage(cat, "Rec", "COBOL Copybook", new HashMap());
            ((CCBFieldsFormat) rec.getFieldsFormat()).getCCbSettings().setCcbFileName(new File("Bare.cpy").getAbsolutePath());
            // Saved by absolute path, while the tool below gets only the file name and so resolves
            // it against the working directory.
            composer.saveCartridge(cat, car.getAbsolutePath());
            assertEquals(0, ConsoleDesigner.run(new String[] { OpenAndSaveCartridge.class.getName(), car.getName() }));
            String written = new String(Files.readAllBytes(car.toPath()), StandardCharsets.UTF_8);
            // After the rewrite the copybook is named by its bare file name, because it sits in
            // the cartridge's own folder.
            assertTrue(written, written.indexOf("<ccb-file>Bare.cpy</ccb-file>") != -1);
        } finally {
            // The cartridge lies in the working directory rather than the temporary folder, so it
            // is removed here.
            car.delete();
        }
    }
}
