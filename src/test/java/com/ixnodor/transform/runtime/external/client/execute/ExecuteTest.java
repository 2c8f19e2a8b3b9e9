package com.ixnodor.transform.runtime.external.client.execute;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.RuntimeLicenseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Execute runs the sample cartridge's order flow on an input file through the runtime server,
 * which the first lookup starts; without a runtime licence the server refuses, and Execute
 * reports the failure.
 */
public class ExecuteTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSampleFlowIsRefusedWithoutARuntimeLicence() throws Exception {
        File input = folder.newFile("order.csv");
        try (FileWriter w = new FileWriter(input)) {
            w.write("1,Widget,2\n");
        }
        String[] args = {"OrderFlowString", input.getPath()};
        try {
            new Execute().run(args[0], new CommandLineArguments(new String[] {input.getPath()}, null),
                    new CommandLineOutput(new PrintStream(new ByteArrayOutputStream())));
            fail("the runtime must not run without a licence");
        } catch (RuntimeLicenseException e) {
            assertTrue(e.getMessage().contains("License"));
        }
        assertFalse(new Execute().runCommandLine(args, new PrintStream(new ByteArrayOutputStream())));
    }
}
