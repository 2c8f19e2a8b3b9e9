/*
 * Runs JavacExecutableCommand and JarExecutableCommand on files in a temporary folder and judges
 * them by the exit code that execute returns. The first test compiles a generated class, packs the
 * classes folder into a jar and loads the class back from that jar alone. The second checks that a
 * compile error gives a non-zero code and puts the compiler's message on the error writer.
 */
package com.volante.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompileAndJarCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Standard output is thrown away and only the error writer is kept, so a failure can show the
     * command's messages.
     */
    private int run(com.ixnodor.transform.util.AbstractExecutableCommand command, StringWriter err) {
        return command.execute(new PrintWriter(new StringWriter()), new PrintWriter(err));
    }

    @Test
    public void generatedSourceIsCompiledAndPackedIntoARunnableJar() throws Exception {
        File src = tmp.newFolder("src");
        File classes = tmp.newFolder("classes");
        File source = new File(src, "gen/Hello.java");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "package gen; public class Hello { public String toString() { return \"hi\"; } }".getBytes("UTF-8"));

        JavacExecutableCommand javac = new JavacExecutableCommand();
        javac.setVersion("1.8");
        javac.setDebug(true);
        javac.addArgs(new String[] {"-nowarn", "-d", classes.getAbsolutePath(), source.getAbsolutePath()});
        StringWriter err = new StringWriter();
        // The error text is the assertion message, so a failed compile shows the compiler's
        // messages.
        assertEquals(err.toString(), 0, run(javac, err));
        assertTrue(new File(classes, "gen/Hello.class").isFile());

        File jar = new File(tmp.getRoot(), "app.jar");
        JarExecutableCommand jarCmd = new JarExecutableCommand();
        // The jar command runs in the classes folder, so "." packs that folder's contents with
        // gen/ at the root of the jar.
        jarCmd.setInitialDir(classes.getAbsolutePath());
        jarCmd.setCommand("Default");
        // In the jar tool's flags, c creates an archive, M leaves out the manifest and f names the
        // output file.
        jarCmd.addArgs(new String[] {"-cMf", jar.getAbsolutePath(), "."});
        assertEquals(err.toString(), 0, run(jarCmd, err));

        // With a null parent the loader cannot fall back to the test's class path, so gen.Hello
        // can only come from the jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)) {
            assertEquals("hi", loader.loadClass("gen.Hello").getDeclaredConstructor().newInstance().toString());
        }
    }

    @Test
    public void aCompileErrorGivesANonZeroCodeAndTheCompilersMessage() throws Exception {
        File source = tmp.newFile("Broken.java");
        Files.write(source.toPath(), "class Broken { int x = ; }".getBytes("UTF-8"));
        JavacExecutableCommand javac = new JavacExecutableCommand();
        javac.addArgs(new String[] {"-d", tmp.getRoot().getAbsolutePath(), source.getAbsolutePath()});
        StringWriter err = new StringWriter();
        assertTrue(run(javac, err) != 0);
        // The message names the source file, which shows that the compiler's output reaches the
        // error writer.
        assertTrue(err.toString(), err.toString().contains("Broken.java"));
    }
}
