/*
 * Starts the designer's main classes in child JVMs that share this JVM's class path, each with a
 * fresh designer home as both its working directory and its designer.home, and checks what they
 * print, answer or return. Most tests go through WindowProbe, which runs a main in the child,
 * waits for a window with a given title and prints its texts one per line; the assertions then
 * match those lines. One test talks to a running instance over a local socket, and one reads a
 * console tool's output and exit code. Every test is skipped when the JVM has no display.
 */
package com.ixnodor.transform.design.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.ui.diff.DiffApp;
import com.ixnodor.transform.design.ui.lic.Register;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Designer's programs as a user starts them, each in a process of its own with a designer
 * home in a temporary folder. The windows need a display: run under Xvfb (xvfb-run).
 */
public class DesignerProgramsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Made anew for each test inside the rule's temporary folder, so no state carries over between
     * tests; it is removed with that folder.
     */
    private File home;

    private static final String DESIGNER_MAIN = DesignerMain.class.getName();

    @Before
    public void needsDisplayAndHome() throws Exception {
        // Assume makes each test count as skipped, not failed, on a headless JVM, because the
        // children open windows.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        home = tmp.newFolder("designer");
        new File(home, "config").mkdirs();
        // The Designer's configuration (exception, formula and report settings).
        Path config = new File("src/main/config").toPath();
        // Files.walk yields the root and every directory as well as the files; only files are
        // copied, and each copy's parent directories are created first, so empty directories are
        // not reproduced. The try closes the stream and the directory handles behind it.
        try (Stream<Path> files = Files.walk(config)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The path relative to the source root is rebuilt under home/config, so for
                // example src/main/config/a/b.xml becomes home/config/a/b.xml.
                Path copy = home.toPath().resolve("config").resolve(config.relativize(file).toString());
                if (!Files.isDirectory(file)) {
                    Files.createDirectories(copy.getParent());
                    Files.copy(file, copy);
                }
            }
        }
    }

    /** A cartridge named Quotes that holds one internal message. */
    private File cartridge(String fileName, String message) throws Exception {
        File file = tmp.newFile(fileName + ".car");
        // The message name goes both into the internal message's name and into its format id, so
        // for example "Quote" gives the id "Quote-format".
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                + "<cartridge version=\"5.1.0\" name=\"Quotes\" type=\"Cartridge\">\n"
                + "  <version>1.0</version>\n"
                + "  <internalmessage name=\"" + message + "\" type=\"InternalMessage\">\n"
                + "    <version>1.0</version>\n"
                + "    <normalizedformat id=\"" + message + "-format\"><fields></fields></normalizedformat>\n"
                + "    <validationrules name=\"Default\" type=\"ValidationRules\"></validationrules>\n"
                + "  </internalmessage>\n"
                + "</cartridge>\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** This JVM's class path with absolute entries, since the process runs in the home folder. */
    private static String classPath() {
        StringBuilder path = new StringBuilder();
        // Every entry is made absolute against this JVM's current directory, since the child runs
        // in the home folder where relative entries would not resolve; the separator is written
        // only between entries.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            path.append(path.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
        }
        return path.toString();
    }

    private Process start(String... args) throws Exception {
        // The child runs on the same runtime as this JVM, taken from java.home, with user.dir
        // pointing at the home folder as well.
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Ddesigner.home=" + home.getPath(), "-Duser.dir=" + home.getPath(),
                "-cp", classPath()));
        command.addAll(Arrays.asList(args));
        // Error output is merged into standard output, so output() also sees stack traces, such as
        // the ClassNotFoundException the console test looks for.
        return new ProcessBuilder(command).directory(home).redirectErrorStream(true).start();
    }

    private static String output(Process process) throws Exception {
        StringBuilder out = new StringBuilder();
        // The child's output is read to its end before waiting, so the child never blocks on a
        // full pipe; the loop ends when the child closes its output, normally by exiting.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                out.append(line).append('\n');
            }
        }
        process.waitFor();
        return out.toString();
    }

    /** The texts of the window with this title that the main shows, as WindowProbe prints them. */
    private String window(String mainClass, String title, String... args) throws Exception {
        // The order matches what WindowProbe expects: main class, title, a 60000 ms wait, then
        // "exit" so the probe ends the child after printing; any further args are the main's own.
        List<String> probe = new ArrayList<>(Arrays.asList(WindowProbe.class.getName(), mainClass, title, "60000", "exit"));
        probe.addAll(Arrays.asList(args));
        return output(start(probe.toArray(new String[0])));
    }

    @Test
    public void theDesignerStartsIntoItsLicenceCheckAndShowsTheLicenceError() throws Exception {
        String out = window(DESIGNER_MAIN, "License Error");
        assertTrue(out, out.contains("WINDOW License Error\n"));
        // The check's own message (no licence key is installed) and the button that ends the program.
        assertTrue(out, out.contains("error\nOK\n"));
    }

    @Test
    public void aSecondStartTalksToTheFirstOverTheLocalPort() throws Exception {
        // With "stay", the probe keeps the first instance alive after it prints the window, so
        // that instance can still answer on the port.
        Process first = start(WindowProbe.class.getName(), DESIGNER_MAIN, "License Error", "60000", "stay");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8));
            // Output is read up to the probe's WINDOW line, so the socket opens only once the
            // first instance has reached its licence dialog.
            for (String line = reader.readLine(); line != null && !line.startsWith("WINDOW"); line = reader.readLine()) {
            }
            // Each request is one writeUTF string, flushed before its reply is read as a UTF
            // string or a boolean; "open" is followed by a second string, the path of the file to
            // open.
            try (Socket socket = new Socket("localhost", 1996)) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out.writeUTF("application");
                out.flush();
                assertEquals(DesignerMain.THIS_APP_NAME, in.readUTF());
                out.writeUTF("USER");
                out.flush();
                assertEquals(System.getProperty("user.name"), in.readUTF());
                // The first instance stopped at its licence check and has no designer window, so
                // it opens nothing, and a second start goes on with its own.
                out.writeUTF("open");
                out.writeUTF(tmp.newFile("order.cart").getPath());
                out.flush();
                assertFalse(in.readBoolean());
            }
        } finally {
            // The child is killed and waited for in every outcome, so it does not outlive the test
            // or hold the port for the next one.
            first.destroyForcibly().waitFor();
        }
    }

    @Test
    public void theConsoleDesignerReportsAToolClassThatDoesNotExist() throws Exception {
        // Two cases, a tool class that does not exist and no arguments at all; both are expected
        // to exit with status 1, with the cause printed.
        Process process = start(ConsoleDesigner.class.getName(), "no.such.Tool", "order.cart");
        String out = output(process);
        assertEquals(out, 1, process.exitValue());
        assertTrue(out, out.contains("ClassNotFoundException: no.such.Tool"));

        process = start(ConsoleDesigner.class.getName());
        out = output(process);
        assertEquals(out, 1, process.exitValue());
        assertTrue(out, out.contains("Syntax: java ConsoleDesigner className"));
    }

    @Test
    public void theLauncherOpensTheDesignerWindow() throws Exception {
        String out = window(Launcher.class.getName(), "Acme Studio");
        assertTrue(out, out.contains("File\nEdit\n"));
    }

    @Test
    public void theUIDesignerShowsTheDiffOfTwoCartridges() throws Exception {
        // The two cartridges differ only in their single message, Quote against Trade, so the diff
        // is expected to report one removal and one addition.
        String out = window(UIDesigner.class.getName(), "Diff",
                DiffApp.class.getName(), cartridge("before", "Quote").getPath(),
                cartridge("after", "Trade").getPath());
        assertTrue(out, out.contains("1 removal, 1 additions, 0 modifications"));
    }

    @Test
    public void registerOpensTheRegistrationWizard() throws Exception {
        String out = window(Register.class.getName(), "Register");
        assertTrue(out, out.contains("I have a product key") && out.contains("Next"));
    }
}
