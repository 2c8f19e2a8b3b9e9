/*
 * Runs the template tool's main with a template path, an output path and NAME=value pairs, and
 * checks that the output file holds the filled text.
 */
package com.ixnodor.transform.util.template;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainFillsTheTemplateFileWithTheGivenValues() throws Exception {
        File template = tmp.newFile("jndi.properties.vm");
        // The braced ${APPNAME} and bare $PORT reference forms are both used, and both must be
        // replaced.
        Files.write(template.toPath(),
                "app=${APPNAME}\nport=$PORT\n".getBytes(StandardCharsets.UTF_8));
        File output = new File(tmp.getRoot(), "jndi.properties");

        // Each argument after the two paths gives a variable name and its value, split at "=".
        TemplateUtil.main(new String[] { template.getPath(), output.getPath(), "APPNAME=Transform", "PORT=8080" });

        assertEquals("app=Transform\nport=8080\n", new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
    }
}
