package com.ixnodor.transform.design.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.codegen.CartridgeCodeGenerator;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.serial.xml.CartridgeMetaDataXML;
import com.ixnodor.transform.runtime.AbstractInternalMessage;

/**
 * The cartridge jobs of the console designer, on a cartridge made and saved through its composer:
 * opening the file again, reading its summary, writing its HTML documentation with both
 * publishers, and generating, compiling and packaging its Java code. The designer home is 013_design/src/main, whose config folder the jobs read.
 */
public class CartridgeJobsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static VolanteComposer composer;
    static File car;

    @BeforeClass
    public static void saveCartridge() throws Exception {
        System.setProperty("designer.home", new File("013_design/src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("013_design/src/main/config").getAbsolutePath());
        // The user's settings: generated code compiles against the runtime classes of this build.
        File userConfig = tmp.newFolder("user");
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        composer = (VolanteComposer) ConsoleDesigner.createComposer();
        Cartridge cat = composer.createCartridge("Orders");
        cat.setDescription("Order handling");
        composer.createInternalMessage(cat, "Order");
        car = new File(tmp.getRoot(), "Orders.car");
        composer.saveCartridge(cat, car.getPath());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void savedCartridgeOpensWithTheSameContent() {
        Cartridge back = composer.openCartridge(car.getPath());
        assertEquals("Orders", back.getCartridgeName());
        assertEquals("Order handling", back.getDescription());
        assertEquals(1, back.getElements().size());
        InternalMessage message = (InternalMessage) back.getElements().get(0);
        assertEquals("Order", message.getName());
    }

    @Test
    public void metaDataReaderListsTheServices() throws Exception {
        CartridgeMetaData metaData = new CartridgeMetaData(car.getPath());
        assertTrue(new CartridgeMetaDataXML().readCartridge(metaData, car.getPath()));
        List names = new ArrayList();
        for (Object o : metaData.getDefinedServiceElements()) {
            names.add(((CartridgeMetaData.ServiceElementMetaData) o).getServiceName());
        }
        assertEquals("[Order]", names.toString());
    }

    @Test
    public void publisherWritesLinkedPages() throws Exception {
        File docs = tmp.newFolder("docs");
        ConsoleDesigner.run(new String[] { CartridgePublisher.class.getName(), car.getPath(), docs.getPath() });
        String page = read(new File(docs, "Orders.html"));
        assertTrue(page, page.contains("Order handling"));
        assertTrue(page, page.contains("href='OrderMessage.html'"));
        assertTrue(new File(docs, "OrderMessage.html").isFile());
        assertTrue(read(new File(docs, "index.html")).contains("explorer.html"));
        assertTrue(read(new File(docs, "css/tree.js")).contains("function ShowHide"));
    }

    @Test
    public void consolePublisherWritesIntoTheOutputFolder() throws Exception {
        File out = tmp.newFolder("out");
        assertEquals(0, ConsoleDesigner.run(new String[] { ConsoleCartridgePublisher.class.getName(),
                "-output", out.getPath(), car.getPath() }));
        assertTrue(read(new File(out, "Orders.html")).contains("<TITLE>Orders</TITLE>"));
    }

    @Test
    public void codeGeneratorBuildsAJarOfWorkingClasses() throws Exception {
        assertEquals(0, ConsoleDesigner.run(new String[] { CartridgeCodeGenerator.class.getName(), "-noEjb", car.getPath() }));
        File jar = new File(car.getParentFile(), "java/Orders.jar");
        assertTrue(jar.isFile());
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            Object message = loader.loadClass("com.evsano.internal.order.OrderInternalMessage").getDeclaredConstructor().newInstance();
            assertTrue(message instanceof AbstractInternalMessage);
        }
    }
}
