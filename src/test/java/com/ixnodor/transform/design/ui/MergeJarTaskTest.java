/*
 * Drives the Ant MergeJarTask in process over jars the test writes itself, then opens the result
 * with JarFile to check its entries, the merged descriptor and the manifest's Class-Path. newTask
 * wires the task as an Ant build would: an initialised project, task init, the output path, and a
 * fileset of every *.jar in one folder. The tests either run that task as it is or change it
 * before running.
 */
package com.ixnodor.transform.design.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeJarTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Placed between the XML declaration and the root element of each descriptor the test writes.
     */
    private static final String DOCTYPE =
            "<!DOCTYPE tplus-jar PUBLIC \"-//X//DTD TPlusBeans 1.0//EN\" \"http://dtds.invalid/tplus-jar.dtd\">";

    @Test
    public void mergesJarsOfTheFilesetIntoOneJar() throws Exception {
        File lib = tmp.newFolder("lib");
        // Entries alternate name and content; a.jar names b.jar and other.jar in its Class-Path,
        // while b.jar has no Class-Path at all.
        writeJar(new File(lib, "a.jar"), "b.jar other.jar", "A", new String[] {"x/One.class", "first", "shared.txt", "from a"});
        writeJar(new File(lib, "b.jar"), null, "B", new String[] {"x/Two.class", "second", "shared.txt", "from b"});
        File out = new File(tmp.getRoot(), "out/app.jar");

        runTask(lib, out);

        JarFile merged = new JarFile(out);
        try {
            assertEquals("first", read(merged, "x/One.class"));
            assertEquals("second", read(merged, "x/Two.class"));
            // shared.txt is in both jars, and the test expects a's copy in the merged jar.
            assertEquals("from a", read(merged, "shared.txt"));
            String tplus = read(merged, "META-INF/tplus-jar.xml");
            // The merged descriptor must hold the runtime element of each input jar, A and B.
            assertTrue(tplus, tplus.contains("<name>A</name>") && tplus.contains("<name>B</name>"));
            Manifest manifest = merged.getManifest();
            assertNotNull(manifest);
            // The expected Class-Path keeps other.jar but drops b.jar, which is itself one of the
            // jars merged in.
            assertEquals("other.jar", manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH));
        } finally {
            merged.close();
        }
    }

    @Test
    public void withoutAnOutputJarTheBuildFails() throws Exception {
        File lib = tmp.newFolder("lib");
        File out = new File(tmp.getRoot(), "app.jar");
        MergeJarTask task = newTask(lib, out);
        // This clears the output path that newTask set, so execute must fail with a BuildException
        // and write no file, which the check on out afterwards confirms.
        task.setJarfile(null);
        try {
            task.execute();
            fail("no output jar was given");
        } catch (BuildException expected) {
        }
        assertFalse(out.exists());
    }

    private void runTask(File lib, File out) {
        newTask(lib, out).execute();
    }

    private MergeJarTask newTask(File lib, File out) {
        // Project.init loads Ant's default definitions; setProject has to come before task.init so
        // the task is bound to that project when it initialises.
        Project project = new Project();
        project.init();
        MergeJarTask task = new MergeJarTask();
        task.setProject(project);
        task.init();
        task.setJarfile(out.getAbsolutePath());
        FileSet fs = new FileSet();
        fs.setProject(project);
        fs.setDir(lib);
        fs.setIncludes("*.jar");
        task.addFileset(fs);
        return task;
    }

    private static void writeJar(File file, String classPath, String element, String[] entries) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (classPath != null) {
            manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
        }
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(file), manifest);
        try {
            // Steps by two over the name/content pairs; an odd-length array would fail on
            // entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                jos.putNextEntry(new JarEntry(entries[i]));
                jos.write(entries[i + 1].getBytes("UTF-8"));
                jos.closeEntry();
            }
            // Each jar gets its descriptor after its own entries, holding one runtime element with
            // the given name.
            jos.putNextEntry(new JarEntry("META-INF/tplus-jar.xml"));
            jos.write(("<?xml version=\"1.0\"?>" + DOCTYPE + "<tplus-jar><RuntimeElement><name>" + element
                    + "</name></RuntimeElement></tplus-jar>").getBytes("UTF-8"));
            jos.closeEntry();
        } finally {
            jos.close();
        }
    }

    private static String read(JarFile jar, String name) throws Exception {
        JarEntry entry = jar.getJarEntry(name);
        assertNotNull(name, entry);
        InputStream is = jar.getInputStream(entry);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // read returns -1 at end of entry; with a non-empty buffer a blocking stream never returns
        // 0, so the test of > 0 ends only there.
        while ((n = is.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        is.close();
        return bytes.toString("UTF-8");
    }
}
