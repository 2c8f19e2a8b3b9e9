/*
 * Starts Execute with -dynamicgrids through DynamicFormsDeployerTest.deployAndGet, with the sample
 * lookup folder first on the class path, and checks the status and schema returned for OrderCSV.
 */
package com.ixnodor.transform.runtime.external.client.execute.dynamicgrids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.external.client.execute.dynamicforms.DynamicFormsDeployerTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Execute -dynamicgrids:port deploys the grids servlet, which answers the sample cartridge's CSV
 * message with its schema through the test's own lookup: its repeating records are an array.
 */
public class DynamicGridsDeployerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theGridsServletAnswersAMessagesSchema() throws Exception {
        // With one path, answers[0] is the status, answers[1] the body, and answers[2] the child's
        // printed output.
        String[] answers = DynamicFormsDeployerTest.deployAndGet("-dynamicgrids", DynamicFormsDeployerTest.sampleLookup(folder)
                + File.pathSeparator + System.getProperty("java.class.path"), "/dynamicgridshelper/OrderCSV");
        assertEquals(answers[1], "200", answers[0]);
        // Whitespace is dropped before the substring check. minItems 0 means the record array may
        // be empty.
        String schema = answers[1].replaceAll("\\s", "");
        assertTrue(schema, schema.contains("\"Records\":{\"type\":\"array\",\"minItems\":0,\"items\":{\"type\":\"object\""));
    }
}
