/*
 * Runs the Java code generator the way the console designer runs it on a cartridge file, and
 * checks what lands in the cartridge's jar. The build helper sets up a throwaway designer home,
 * writes a one-message cartridge, starts a separate JVM on the console designer and hands back the
 * jar it produced. Each test then loads classes and resources from that jar through a class loader
 * whose parent is the test's own, so shared interfaces such as InternalMessageBean match. The
 * before-method skips every test when designer.xml does not yet register the Java code generator.
 */
package com.ixnodor.transform.design.codegen.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.runtime.bean.InternalMessageBean;

/**
 * The Java code generator run as the console designer runs it on a cartridge file: the cartridge's
 * Java is generated, compiled and packed into the cartridge's jar, in a process of its own.
 */
public class CartridgeJavaBuildTest {

    /**
     * Fresh for each test, so the designer home folder and the target folder never collide between
     * builds.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The smallest cartridge the build accepts: one internal message, Quote, with an empty
     * normalized format and default validation rules.
     */
    private static final String CARTRIDGE = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
            + "<cartridge version=\"5.1.0\" name=\"Quotes\" type=\"Cartridge\">\n"
            + "  <version>1.0</version>\n"
            + "  <internalmessage name=\"Quote\" type=\"InternalMessage\">\n"
            + "    <version>1.0</version>\n"
            + "    <normalizedformat id=\"quote-format\"><fields></fields></normalizedformat>\n"
            + "    <validationrules name=\"Default\" type=\"ValidationRules\"></validationrules>\n"
            + "  </internalmessage>\n"
            + "</cartridge>\n";

    /** The Java code generator is one of the Designer's code generators (META-INF/designer.xml). */
    @Before
    public void needsTheJavaCodeGenerator() throws Exception {
        // A missing resource becomes an empty string, so the assumption fails and the test is
        // skipped rather than failing.
        try (InputStream in = getClass().getResourceAsStream("/META-INF/designer.xml")) {
            // With the \A delimiter the whole stream is one token, so next() returns the complete
            // file text.
            String designer = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            Assume.assumeTrue("The Java code generator is not in the Designer's designer.xml yet",
                    designer.contains("com.ixnodor.transform.design.codegen.java.JavaCodeGenerator"));
        }
    }

    /**
     * Rebuilds this JVM's class path with every entry made absolute.
     */
    private static String classPath() {
        StringBuilder path = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // Absolute entries are needed because the child process runs in the temporary folder,
            // where relative entries would no longer resolve.
            path.append(path.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
        }
        return path.toString();
    }

    /** Runs the code generator with the given options and returns the cartridge's jar. */
    private File build(String... options) throws Exception {
        // A designer home with the Designer's configuration, and the runtime classes as the
        // generated code's class path.
        File home = tmp.newFolder("designer");
        // Resolved against the test's working directory, which must be the project root.
        Path config = new File("src/main/config").toPath();
        try (Stream<Path> files = Files.walk(config)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Files.walk visits a directory before its contents, so createDirectories has
                // always run before a file is copied into that folder.
                Path copy = home.toPath().resolve("config").resolve(config.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        // Files.write creates or truncates, so this replaces any designer.cfg copied above;
        // backslashes become forward slashes, so C:\lib\a.jar is written as C:/lib/a.jar.
        Files.write(new File(home, "config/designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + classPath().replace("\\", "/") + "\n").getBytes(StandardCharsets.UTF_8));
        // The build names its jar after the cartridge's name, Quotes, as checked below.
        File cartridge = new File(tmp.getRoot(), "Quotes.car");
        Files.write(cartridge.toPath(), CARTRIDGE.getBytes(StandardCharsets.UTF_8));
        File target = new File(tmp.getRoot(), "target");

        // The runtime classes that the beans' jars take in, from the install's redist folder.
        Files.createSymbolicLink(new File(home, "redist").toPath(), new File("target/classes").getAbsoluteFile().toPath());
        // Uses the same Java installation as the running test; the console designer takes the code
        // generator's class name as its first argument.
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Ddesigner.home=" + home.getPath(), "-cp", classPath(),
                "com.ixnodor.transform.design.app.ConsoleDesigner", "com.ixnodor.transform.design.codegen.CartridgeCodeGenerator"));
        // Options go before -targetDir, and the cartridge path always comes last.
        command.addAll(Arrays.asList(options));
        command.addAll(Arrays.asList("-targetDir", target.getPath(), cartridge.getPath()));
        // Standard error is merged into standard output so a single reader drains the child and no
        // pipe fills up and blocks it.
        Process process = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        // The stream is read to its end before waitFor, so the child can never stall on a full
        // output buffer.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                out.append(line).append('\n');
            }
        }
        // The full build log is the failure message, so a non-zero exit shows why.
        assertEquals(out.toString(), 0, process.waitFor());

        File jar = new File(target, "Quotes.jar");
        assertTrue(out.toString(), jar.isFile());
        return jar;
    }

    @Test
    public void theCartridgesJavaIsGeneratedCompiledAndPackedIntoItsJar() throws Exception {
        // -noEjb limits the build to the message classes and the tplus-jar.xml descriptor.
        File jar = build("-noEjb");
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader())) {
            Class message = loader.loadClass("com.evsano.internal.quote.QuoteInternalMessage");
            // The defining loader proves the class came from the jar and not from the test's class
            // path.
            assertEquals(loader, message.getClassLoader());
            assertTrue(loader.getResource("META-INF/tplus-jar.xml") != null);
        }
    }

    /** The cartridge's OSGi export and import lists lose only the version of each package. */
    @Test
    public void everyOsgiPackageIsKeptWithoutItsVersion() {
        // The comma inside the quoted range [1.0,2.0) does not split the list: three entries come
        // back, each with its version clause removed.
        assertArrayEquals(new String[] {"com.a", "com.b", "com.c"},
                DesignElementCG.fixOsgiClasspath("com.a;version=\"[1.0,2.0)\",com.b;version=1.1,com.c"));
    }

    /** Without -noEjb the message's session beans are generated, compiled and packed with the runtime's bean classes. */
    @Test
    public void theMessagesSessionBeanForwardsToTheGeneratedMessage() throws Exception {
        // Without options the session beans and ejb-jar.xml are built as well.
        File jar = build();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader())) {
            assertTrue(loader.getResource("com/ixnodor/transform/runtime/bean/InternalMessageLocalBean.class") != null);
            String descriptor = new Scanner(loader.getResourceAsStream("META-INF/ejb-jar.xml"), "UTF-8").useDelimiter("\\A").next();
            assertTrue(descriptor, descriptor.contains("com.evsano.internal.quote.QuoteInternalMessageLocalBean"));
            // The cast works only because InternalMessageBean is loaded by the parent loader, the
            // same one the test uses.
            InternalMessageBean bean = (InternalMessageBean) loader.loadClass("com.evsano.internal.quote.QuoteInternalMessageBean")
                    .getDeclaredConstructor().newInstance();
            assertEquals("com.evsano.internal.quote.QuoteNormalizedObject", bean.createNormalizedObject().getClass().getName());
        }
    }
}
