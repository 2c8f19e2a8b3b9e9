/*
 * Exercises the console designer's cartridge jobs against one cartridge, Shop, that saveCartridge
 * builds through a composer and saves once before any test. saveCartridge points the designer home
 * and config at src/main and gives the user config a classpath of target/classes, so generated
 * code compiles against this build. It then creates two messages and a mapping with four rules,
 * two of whose formulas MappingHelper generates, and requires validation to return 0. Tests share
 * the static composer, the saved file and the two generated formulas. Some reopen or read the
 * file, some run publisher and code generator jobs through ConsoleDesigner.run and check their
 * exit codes, and others build separate cartridges or project files in the shared temporary
 * folder.
 */
package com.ixnodor.transform.design.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeHolder;
import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DirectoryDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingHelper;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.app.DesignerComponent;
import com.ixnodor.transform.design.codegen.CartridgeCodeGenerator;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.serial.xml.CartridgeMetaDataXML;
import com.ixnodor.transform.runtime.AbstractMessageMapping;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

/**
 * The cartridge jobs of the console designer, on a cartridge made and saved through its composer
 * (two internal messages and a mapping between them, one rule a formula): opening the file again,
 * reading its summary, writing its HTML documentation with both publishers, and generating,
 * compiling and packaging its Java code. The designer home is src/main, whose config
 * folder the jobs read.
 */
public class CartridgeJobsTest {

    /**
     * One folder for the whole class, created before saveCartridge and removed after the last
     * test; since newFolder and newFile fail on a name that already exists, every test uses names
     * of its own.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created once in saveCartridge from the system properties set there and reused by every test
     * that opens, creates or saves a cartridge.
     */
    static VolanteComposer composer;
    /**
     * Shop.car in the temporary root; the code generator test expects java/Shop.jar to appear
     * beside it.
     */
    static File car;
    /**
     * Kept so the reopened rules can be compared with exactly what the designer generated, without
     * repeating the formula text.
     */
    static String toInt;
    static String toBinary;

    @BeforeClass
    public static void saveCartridge() throws Exception {
        // Set before the composer is created and before any job runs, since both home and config
        // are given as absolute paths to src/main.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        // The user's settings: generated code compiles against the runtime classes of this build.
        File userConfig = tmp.newFolder("user");
        // A [JAVA] section whose classpath entry is the absolute target/classes folder, written as
        // UTF-8.
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        composer = (VolanteComposer) ConsoleDesigner.createComposer();

        Cartridge cat = composer.createCartridge("Shop");
        cat.setDescription("Purchases billed");
        NormalizedFormat purchase = ((InternalMessage) composer.createInternalMessage(cat, "Purchase")).getNormalizedFormat();
        purchase.addField(new NormalizedField("Id", DataTypeConstants.DESIGNER_STRING_TYPE));
        purchase.addField(new NormalizedField("Qty", DataTypeConstants.DESIGNER_INT_TYPE));
        purchase.addField(new NormalizedField("Price", DataTypeConstants.DESIGNER_DOUBLE_TYPE));
        purchase.addField(new NormalizedField("Items", DataTypeConstants.DESIGNER_STRING_TYPE));
        NormalizedFormat bill = ((InternalMessage) composer.createInternalMessage(cat, "Bill")).getNormalizedFormat();
        bill.addField(new NormalizedField("Ref", DataTypeConstants.DESIGNER_STRING_TYPE));
        bill.addField(new NormalizedField("Total", DataTypeConstants.DESIGNER_DOUBLE_TYPE));
        bill.addField(new NormalizedField("Count", DataTypeConstants.DESIGNER_INT_TYPE));
        bill.addField(new NormalizedField("Code", DataTypeConstants.DESIGNER_BINARY_TYPE));
        BaseMappingRules rules = ((MessageMapping) composer.createMapping(cat, "PurchaseToBill", "Purchase", "Bill")).getMappingRules();
        // Field indexes follow the addField order: Bill has 0 Ref, 1 Total, 2 Count, 3 Code, and
        // Purchase has 0 Id and 3 Items.
        rules.setMappingRule(bill.getField(0), rules.createMappingRule(bill.getField(0), "Id"));
        // With Qty 3 and Price 2.5, as in generatedMappingRunsItsFormula, this rule yields 7.5.
        rules.setMappingRule(bill.getField(1), rules.createMappingRule(bill.getField(1), "Qty * Price"));
        // the rule the designer writes for a text field mapped to an int field
        toInt = MappingHelper.generateMappingFormula(purchase.getField(3), bill.getField(2));
        rules.setMappingRule(bill.getField(2), rules.createMappingRule(bill.getField(2), toInt));
        // and the one for a text field mapped to a binary field
        toBinary = MappingHelper.generateMappingFormula(purchase.getField(0), bill.getField(3));
        rules.setMappingRule(bill.getField(3), rules.createMappingRule(bill.getField(3), toBinary));
        // If validation does not return 0, the setup fails and no test runs against this
        // cartridge.
        assertEquals(0, composer.validateCartridge(cat));

        // Saved in the temporary root, so the code generator's java folder also lands there.
        car = new File(tmp.getRoot(), "Shop.car");
        composer.saveCartridge(cat, car.getPath());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void savedCartridgeOpensWithTheSameContent() {
        // Opened from the saved file, so the assertions check what was written, not the composer's
        // in-memory cartridge.
        Cartridge back = composer.openCartridge(car.getPath());
        assertEquals("Shop", back.getCartridgeName());
        assertEquals("Purchases billed", back.getDescription());
        // Elements come back in creation order: both messages, then the mapping.
        assertEquals("[Purchase, Bill, PurchaseToBill]", back.getElements().toString());
        assertEquals(4, ((InternalMessage) back.getElements().get(0)).getNormalizedFormat().getFieldCount());
        // Each rule becomes "field=formula"; sorting makes the check independent of the map's
        // order, so Code, Count, Ref and Total come out in that order.
        List rules = new ArrayList();
        for (Map.Entry<DataField, ?> e : ((MessageMapping) back.getElements().get(2)).getMappingRules().getMappingRules().entrySet()) {
            rules.add(e.getKey().getName() + "=" + e.getValue());
        }
        Collections.sort(rules);
        assertEquals("[Code=" + toBinary + ", Count=" + toInt + ", Ref=Id, Total=Qty * Price]", rules.toString());
    }

    /** The cartridge's own file, as a path of its code generation settings names it. */
    @Test
    public void cartridgePathPropertyIsSubstituted() {
        Cartridge back = composer.openCartridge(car.getPath());
        // The reopened cartridge's properties must expand ${cartridge.path} to the file it was
        // opened from.
        assertEquals(back.getFileName(), StringUtils.replacePropertyInString("${cartridge.path}", ComposerCoreUtils.prepareProperties(back)));
    }

    /** Two cartridges that refer to each other, asked for a file that neither of them loaded. */
    @Test(timeout = 60000)
    public void referencesOfEachOtherAreSearchedOnce() throws Exception {
        Cartridge a = composer.createCartridge("A");
        Cartridge b = composer.createCartridge("B");
        // A and B reference each other by absolute paths in the temporary folder; neither file is
        // written, so the search finds nothing loaded.
        Reference toB = new Reference("B.car", new CartridgeHolder(b));
        toB.setAbsolutePath(new File(tmp.getRoot(), "B.car").getPath());
        a.addReference(toB);
        Reference toA = new Reference("A.car", new CartridgeHolder(a));
        toA.setAbsolutePath(new File(tmp.getRoot(), "A.car").getPath());
        b.addReference(toA);
        // The lookup must end with null for C, and the 60 second timeout fails the test if it
        // keeps going around the A to B to A cycle.
        assertNull(a.findLoadedReference(new File(tmp.getRoot(), "C.car").getPath()));
    }

    /** Formula rules reading two optional fields, guarded by an Or of their null checks. */
    @Test
    public void optionalFieldGuardedOnlyByAnOrIsReported() throws Exception {
        Cartridge cat = composer.createCartridge("Guards");
        NormalizedFormat in = ((InternalMessage) composer.createInternalMessage(cat, "In")).getNormalizedFormat();
        for (String name : new String[] { "A", "B" }) {
            NormalizedField fld = new NormalizedField(name, DataTypeConstants.DESIGNER_STRING_TYPE);
            fld.setOptional(true);
            in.addField(fld);
        }
        NormalizedFormat out = ((InternalMessage) composer.createInternalMessage(cat, "Out")).getNormalizedFormat();
        out.addField(new NormalizedField("Both", DataTypeConstants.DESIGNER_STRING_TYPE));
        out.addField(new NormalizedField("Neither", DataTypeConstants.DESIGNER_STRING_TYPE));
        BaseMappingRules rules = ((MessageMapping) composer.createMapping(cat, "InToOut", "In", "Out")).getMappingRules();
        // The Or is true when only one field is set, so A + B can still read a null field; this
        // rule is expected to warn for both A and B.
        rules.setMappingRule(out.getField(0), rules.createMappingRule(out.getField(0), "If(Or(IsNotNull(A), IsNotNull(B)), A + B, \"\")"));
        // The Or of the negations is false only when both are non-null, so A + B runs only with
        // both set, and this rule is expected to give no warning.
        rules.setMappingRule(out.getField(1), rules.createMappingRule(out.getField(1), "If(Or(Not(IsNotNull(A)), Not(IsNotNull(B))), \"\", A + B)"));
        StringWriter written = new StringWriter();
        // Both writers go to one StringWriter with auto flush, so every message from validateAll
        // is in warnings when it is read.
        cat.validateAll(new ValidationMessageListenerImpl(cat, new PrintWriter(written, true), new PrintWriter(written, true)));
        String warnings = written.toString();
        // each field once, for the first rule only: either may be null where it is read
        assertEquals(warnings, 2, warnings.split("is accessed without", -1).length - 1);
        assertTrue(warnings, warnings.contains("'A' is accessed without") && warnings.contains("'B' is accessed without"));
    }

    /** A function, a folder and a mounted directory, as the window's Save writes them and its Open reads them. */
    @Test
    public void cartridgeWithAFunctionAFolderAndAMountedDirectoryOpensAgain() throws Exception {
        Cartridge cat = composer.createCartridge("Notes");
        // The function goes into the cartridge's function folder, which getOrCreateFunctionFolder
        // creates if the cartridge has none yet.
        FormulaFunctionDef twice = composer.addFunction(composer.getOrCreateFunctionFolder(cat), "Twice");
        twice.setFunctionReturnType(DataTypeConstants.DESIGNER_INT_TYPE);
        twice.setCode("2 * 21");
        composer.addFolder(cat, "Docs");
        File mounted = tmp.newFolder("mounted");
        Files.write(new File(mounted, "readme.txt").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        // Mounts a real folder holding one file, readme.txt, so the reopened element can be
        // checked against that file.
        cat.addElement(new DirectoryDesignElement(mounted.getPath()));
        File file = new File(tmp.getRoot(), "Notes.car");
        composer.saveCartridge(cat, file.getPath());

        Cartridge back = composer.openCartridge(file.getPath());
        List found = new ArrayList();
        for (Object o : back.getElements()) {
            // Records each element's class and name, so an element read back as a different type
            // shows up in the comparison.
            found.add(o.getClass().getSimpleName() + " " + ((IDesignElement) o).getName());
        }
        // none of them an UnresolvedElement, the element of an unknown type
        assertEquals("[FunctionDefFolder Function Definitions, FolderDesignElement Docs, DirectoryDesignElement mounted]",
                found.toString());
        // The function is the first child of the first element, the function folder.
        FormulaFunctionDef function = (FormulaFunctionDef) ((IDesignElement) back.getElements().get(0)).getChild(0);
        assertEquals("Twice", function.getName());
        assertEquals("2 * 21", function.getCode());
        DirectoryDesignElement directory = (DirectoryDesignElement) back.getElements().get(2);
        // The reopened directory element keeps the mounted path and lists readme.txt as its first
        // child.
        assertEquals(mounted.getPath(), directory.getFileName());
        assertEquals("readme.txt", directory.getChild(0).getName());
    }

    @Test
    public void metaDataReaderListsTheServices() throws Exception {
        // Reads only the cartridge's summary metadata from Shop.car, not the full cartridge
        // through the composer.
        CartridgeMetaData metaData = new CartridgeMetaData(car.getPath());
        // readCartridge must report success on the saved file.
        assertTrue(new CartridgeMetaDataXML().readCartridge(metaData, car.getPath()));
        List names = new ArrayList();
        for (Object o : metaData.getDefinedServiceElements()) {
            names.add(((CartridgeMetaData.ServiceElementMetaData) o).getServiceName());
        }
        // Sorted because the order in which services are listed is not part of the check.
        Collections.sort(names);
        // Each message and the mapping appear as a service under its own name.
        assertEquals("[Bill, Purchase, PurchaseToBill]", names.toString());
    }

    /** A summary written without line breaks, each end tag followed at once by the next tag. */
    @Test
    public void metaDataReaderReadsACompactSummary() throws Exception {
        CartridgeMetaData metaData = new CartridgeMetaData(car.getPath());
        // Inline XML with no whitespace between tags, read from a stream instead of the saved
        // file.
        new CartridgeMetaDataXML().readCartridge(metaData, new ByteArrayInputStream(("<cartridge name='Shop'>"
                + "<version>2.1</version><description>Purchases billed</description><private><summary>"
                + "<service name='Bill' version='1.0' type='Mapping'><description>Bills</description></service>"
                + "<service name='Purchase' version='1.0' type='Mapping'><description>Buys</description></service>"
                + "</summary></private></cartridge>").getBytes(StandardCharsets.UTF_8)));
        assertEquals("Purchases billed", metaData.getDescription());
        List read = new ArrayList();
        for (Object o : metaData.getDefinedServiceElements()) {
            CartridgeMetaData.ServiceElementMetaData service = (CartridgeMetaData.ServiceElementMetaData) o;
            read.add(service.getServiceName() + "=" + service.getDescription());
        }
        // Not sorted: the services must come back in input order, Bill then Purchase, each with
        // its own description.
        assertEquals("[Bill=Bills, Purchase=Buys]", read.toString());
    }

    @Test
    public void publisherWritesLinkedPages() throws Exception {
        File docs = tmp.newFolder("docs");
        // The first argument names the job class; the cartridge and the output folder follow.
        ConsoleDesigner.run(new String[] { CartridgePublisher.class.getName(), car.getPath(), docs.getPath() });
        String page = read(new File(docs, "Shop.html"));
        assertTrue(page, page.contains("Purchases billed"));
        // The cartridge page links each message to a page named after it with a Message suffix.
        assertTrue(page, page.contains("href='PurchaseMessage.html'"));
        assertTrue(new File(docs, "PurchaseMessage.html").isFile());
        // the formula of a mapping rule links each field it reads to its page
        assertTrue(read(new File(docs, "Purchase2BillMapping.html")).contains("href='PurchaseFormat.html#Qty'>Qty</A> * "));
        // Besides the element pages, the publisher writes an index page and the tree script it
        // uses.
        assertTrue(read(new File(docs, "index.html")).contains("explorer.html"));
        assertTrue(read(new File(docs, "css/tree.js")).contains("function ShowHide"));
    }

    @Test
    public void consolePublisherWritesIntoTheOutputFolder() throws Exception {
        File out = tmp.newFolder("out");
        // The output folder is given with -output before the cartridge path; success is exit code
        // 0.
        assertEquals(0, ConsoleDesigner.run(new String[] { ConsoleCartridgePublisher.class.getName(),
                "-output", out.getPath(), car.getPath() }));
        assertTrue(read(new File(out, "Shop.html")).contains("<TITLE>Shop</TITLE>"));
    }

    /** Without -output, each cartridge is published into the docs folder beside it. */
    @Test
    public void consolePublisherWritesEachCartridgeBesideItself() throws Exception {
        // Two copies with the same file name in different folders, published in one run without
        // -output.
        File one = new File(tmp.newFolder("one"), "Shop.car");
        File two = new File(tmp.newFolder("two"), "Shop.car");
        Files.copy(car.toPath(), one.toPath());
        Files.copy(car.toPath(), two.toPath());
        assertEquals(0, ConsoleDesigner.run(new String[] { ConsoleCartridgePublisher.class.getName(),
                one.getPath(), two.getPath() }));
        // The second cartridge's own folder gets docs/Shop.html, so output is not written only
        // beside the first.
        assertTrue(new File(two.getParentFile(), "docs/Shop.html").isFile());
    }

    /** A project file that can't be read fails the run, as a cartridge that can't be opened does. */
    @Test
    public void consolePublisherFailsOnAnUnreadableProject() throws Exception {
        File bad = tmp.newFile("Broken.vpj");
        // A truncated XML file that cannot be parsed.
        Files.write(bad.toPath(), "<project".getBytes(StandardCharsets.UTF_8));
        // Exit code 1, the failure result, instead of 0.
        assertEquals(1, ConsoleDesigner.run(new String[] { ConsoleCartridgePublisher.class.getName(),
                "-output", tmp.newFolder("unread").getPath(), bad.getPath() }));
    }

    /** Two projects that refer to each other, published from one of them. */
    @Test(timeout = 60000)
    public void consolePublisherReadsProjectsThatReferToEachOther() throws Exception {
        File a = new File(tmp.newFolder("a"), "A.vpj");
        // A.vpj and B.vpj in sibling folders, each referencing the other; the timeout fails the
        // test if the reference cycle is followed without end.
        writeProjectsReferringToEachOther(a, new File(tmp.newFolder("b"), "B.vpj"));
        assertEquals(0, ConsoleDesigner.run(new String[] { ConsoleCartridgePublisher.class.getName(),
                "-output", tmp.newFolder("ab").getPath(), a.getPath() }));
    }

    /** Two projects that refer to each other, exported with their dependencies. */
    @Test(timeout = 60000)
    public void projectsThatReferToEachOtherAreZippedOnce() throws Exception {
        File a = new File(tmp.newFolder("za"), "A.vpj");
        writeProjectsReferringToEachOther(a, new File(tmp.newFolder("zb"), "B.vpj"));
        DesignerComponent designer = ConsoleDesigner.getConsoleDesigner();
        // The Project perspective of the designer's own instance, which provides reading and
        // zipping of project files.
        VolanteProjectPerspective projects = (VolanteProjectPerspective) designer.getDesigner().getPerspectiveInstance("Project");
        File zip = new File(tmp.getRoot(), "AB.zip");
        // Read from the canonical path; with the third argument true, the zip is expected to
        // include B, which only A's reference leads to.
        projects.zipProject(projects.readProjectFile(a.getCanonicalPath()), zip.getPath(), true, designer.getMessageListener());
        List names = new ArrayList();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        // Each project appears once, whatever the cycle, beside META-INF/project.xml, with paths
        // za and zb relative to their common parent.
        assertEquals("[META-INF/project.xml, za/A.vpj, zb/B.vpj]", names.toString());
    }

    private static void writeProjectsReferringToEachOther(File a, File b) throws Exception {
        // First A gets a reference to B, then B gets one to A, each as the relative path from the
        // file being written to the other.
        for (File[] p : new File[][] { { a, b }, { b, a } }) {
            Files.write(p[0].toPath(), ("<project name='" + p[0].getName() + "' type='VolanteProject'><version>1.0</version>"
                    + "<references type='VolanteProjectReferences'><reference><relative-path>"
                    + IOUtil.getRelativePath(p[0].getPath(), p[1].getPath()) + "</relative-path></reference></references>"
                    + "<folder-set root='.'/></project>").getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void generatedMappingRunsItsFormula() throws Exception {
        // -noEjb is passed with the cartridge path; exit code 0 is required before the jar beside
        // the cartridge is loaded.
        assertEquals(0, ConsoleDesigner.run(new String[] { CartridgeCodeGenerator.class.getName(), "-noEjb", car.getPath() }));
        File jar = new File(car.getParentFile(), "java/Shop.jar");
        // The test's class loader is the parent, so runtime types such as AbstractMessageMapping
        // and DataObject resolve to the same classes the test casts to.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            AbstractMessageMapping mapping = (AbstractMessageMapping) loader
                    .loadClass("com.evsano.mapping.purchasetobill.PurchaseToBillMessageMapping").getDeclaredConstructor().newInstance();
            DataObject purchase = (DataObject) loader.loadClass("com.evsano.internal.purchase.PurchaseNormalizedObject")
                    .getDeclaredConstructor().newInstance();
            purchase.setField("Id", "A-7");
            purchase.setField("Qty", Integer.valueOf(3));
            purchase.setField("Price", Double.valueOf(2.5));
            purchase.setField("Items", "12");
            DataObject bill = (DataObject) loader.loadClass("com.evsano.internal.bill.BillNormalizedObject")
                    .getDeclaredConstructor().newInstance();
            // With Id "A-7", Qty 3, Price 2.5 and Items "12", the rules give Ref "A-7", Total 3 ×
            // 2.5 = 7.5, Count 12, and Code the bytes of "A-7".
            mapping.map(purchase, bill, new TransformContextImpl());
            assertEquals("A-7", bill.getField("Ref"));
            assertEquals(Double.valueOf(7.5), bill.getField("Total"));
            // the text field converted by ToInt
            assertEquals(Integer.valueOf(12), bill.getField("Count"));
            // the text field converted by StringToBinary
            assertArrayEquals("A-7".getBytes(), (byte[]) bill.getField("Code"));
        }
    }

    @Test
    public void fileThatIsNoCartridgeIsNotOpened() throws Exception {
        File bad = tmp.newFile("Broken.car");
        // Cut off after the opening tag, so the file is not valid XML.
        Files.write(bad.toPath(), "<cartridge".getBytes(StandardCharsets.UTF_8));
        // openCartridge returns null for such a file instead of throwing.
        assertNull(composer.openCartridge(bad.getPath()));
    }

    @Test
    public void codeGeneratorWithoutArgumentsShowsItsUsage() throws Exception {
        // Without a cartridge argument, the run returns -1, unlike the 0 of a successful job.
        assertEquals(-1, ConsoleDesigner.run(new String[] { CartridgeCodeGenerator.class.getName() }));
    }
}
