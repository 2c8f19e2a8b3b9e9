/*
 * Checks how a tplus-jar.xml descriptor merges another one and writes the result: the merged
 * runtime elements appear in insertion order, optional tags are written only when set, and merging
 * any other kind of package file is refused.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TPlusJarXMLFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mergedFileListsBothRuntimeElementsInOrder() throws Exception {
        TPlusJarXMLFile tplusJar = new TPlusJarXMLFile();
        // Namespace and version are null and the five-argument form is used, so this element
        // carries no optional tags.
        tplusJar.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement("RuleName", "a.InputFormat", "a.Interface", null, null));
        TPlusJarXMLFile other = new TPlusJarXMLFile();
        // The extra true argument is what makes the always-pool tag appear in the written file.
        other.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement("RuleName1", "b.InputFormat", "b.Interface", "urn:b", "2", true));
        // The cast picks merge(PackageFile), the general overload that must check the argument's
        // type itself.
        tplusJar.merge((com.ixnodor.transform.design.codegen.java.PackageFile) other);

        File file = new File(tmp.getRoot(), "tplus-jar.xml");
        tplusJar.write(file.getAbsolutePath());
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");

        // Both indexes are greater than zero because the XML declaration and root element come
        // before the first name.
        int first = xml.indexOf("<name>RuleName</name>");
        int second = xml.indexOf("<name>RuleName1</name>");
        assertTrue(xml, first > 0 && second > first);
        assertTrue(xml, xml.contains("<namespace>urn:b</namespace>") && xml.contains("always-pool"));
        // The first element has no namespace, version or pooling: those tags are left out.
        assertFalse(xml, xml.substring(first, second).contains("namespace") || xml.substring(first, second).contains("always-pool"));
        assertTrue(xml, xml.trim().endsWith("</tplus-jar>"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyAnotherTPlusFileCanBeMerged() {
        // A ProjectInfoFile is also a PackageFile but not a TPlusJarXMLFile, so merge rejects it
        // with IllegalArgumentException.
        new TPlusJarXMLFile().merge(new com.ixnodor.transform.design.codegen.java.ProjectInfoFile("a.jar", "g", "a", "1"));
    }
}
