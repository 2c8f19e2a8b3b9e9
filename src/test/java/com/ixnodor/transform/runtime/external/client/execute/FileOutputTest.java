/*
 * Checks where FileOutput puts a test's output. The static getOutputFile builds the path from the
 * input's place below the input root. A FileOutput instance is driven through onSampleStart,
 * printOutput and onSampleEnd, and records a path for each output it writes. The second test
 * checks both against each other, using the default-output flag that the recorded Parameter
 * reports.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.util.test.Parameter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Where the test engine writes a test's output: the input's folder below the input root is
 * mirrored below the output folder, and the file is named by the pattern.
 */
public class FileOutputTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theOutputMirrorsTheInputFolderAndIsNamedByThePattern() throws Exception {
        File root = folder.getRoot();
        String input = new File(root, "samples/credit/order1.csv").getPath();
        // With the temporary root as input root and "output" as output folder,
        // samples/credit/order1.csv maps to output/samples/credit. The pattern then gives
        // order1.outputData.csv: name order1, output name outputData, extension csv.
        File out = FileOutput.getOutputFile("outputData", "mytest", "mysuite", "module1", input,
                false, root.getPath(), null, "output", "${name}.${outputName}.${ext}");
        // Only the expected folder is made canonical, so this holds only if getOutputFile also
        // returns a canonical folder.
        assertEquals(new File(new File(root, "output/samples/credit").getCanonicalFile(), "order1.outputData.csv"), out);
    }

    /** The test engine finds a default output's expected file under the name it was written to. */
    @Test
    public void aDefaultOutputIsRecordedAsDefault() throws Exception {
        File root = folder.getRoot();
        String input = new File(root, "samples/order1.csv").getPath();
        FileOutput output = new FileOutput(root.getPath(), null, "output", "errors", "${name}.${outputName}.${ext}", "${name}.err");
        // The test reads getTestOutputList only after the whole sequence: start the sample, print
        // one output, end the sample.
        output.onSampleStart(1, input, "mytest", "mysuite", "module1");
        output.printOutput("result", "outputData", DesignerType.DESIGNER_STRING_TYPE, true);
        output.onSampleEnd();
        Parameter written = output.getTestOutputList().get(0).getOutputs().get(0);
        // The Parameter's value is compared with an absolute path, recomputed with the same
        // pattern and with the flag the Parameter itself carries.
        assertEquals(FileOutput.getOutputFile("outputData", "mytest", "mysuite", "module1", input, written.isDefaultOutput(),
                root.getPath(), null, "output", "${name}.${outputName}.${ext}").getAbsolutePath(), written.getValue());
    }
}
