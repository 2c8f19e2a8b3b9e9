/*
 * Builds a small jar holding a class entry and a Maven pom.xml. It then checks that POMUtil.main
 * writes that pom beside the jar, at the jar path plus ".pom", and that readPOMFromJar parses the
 * project's coordinates and its single dependency.
 */
package com.ixnodor.transform.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class POMUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainExtractsThePomOfAJarBesideIt() throws Exception {
        String pom = "<project><groupId>org.example</groupId><artifactId>orders</artifactId>"
                + "<version>2.1</version><packaging>jar</packaging><dependencies><dependency><groupId>org.example</groupId>"
                + "<artifactId>items</artifactId><version>1.0</version></dependency></dependencies></project>";
        File jar = tmp.newFile("orders.jar");
        // try-with-resources closes the zip, which finishes the archive before POMUtil reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
            zip.putNextEntry(new ZipEntry("com/example/Order.class"));
            zip.write(new byte[] { 1, 2, 3 });
            // The entry follows the Maven layout META-INF/maven/groupId/artifactId/pom.xml,
            // matching the coordinates inside the pom text.
            zip.putNextEntry(new ZipEntry("META-INF/maven/org.example/orders/pom.xml"));
            zip.write(pom.getBytes("UTF-8"));
        }

        POMUtil.main(new String[] { jar.getPath() });

        // The extracted file must match the pom text byte for byte, not just contain the same
        // data.
        assertEquals(pom, new String(Files.readAllBytes(new File(jar.getPath() + ".pom").toPath()), "UTF-8"));
        POMInfo info = POMUtil.readPOMFromJar(jar.getPath());
        assertEquals("org.example:orders:2.1:jar",
                info.getGroupId() + ":" + info.getArtifactId() + ":" + info.getVersion() + ":" + info.getPackaging());
        // getDependencies returns a raw list whose elements are POMInfo objects, hence the cast.
        POMInfo dep = (POMInfo) info.getDependencies().get(0);
        assertEquals("1 org.example:items:1.0", info.getDependencies().size() + " " + dep.getGroupId() + ":" + dep.getArtifactId() + ":" + dep.getVersion());
    }
}
