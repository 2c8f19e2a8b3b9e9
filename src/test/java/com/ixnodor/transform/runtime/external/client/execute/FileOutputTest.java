package com.ixnodor.transform.runtime.external.client.execute;

import static org.junit.Assert.assertEquals;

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
        File out = FileOutput.getOutputFile("outputData", "mytest", "mysuite", "module1", input,
                false, root.getPath(), null, "output", "${name}.${outputName}.${ext}");
        assertEquals(new File(new File(root, "output/samples/credit").getCanonicalFile(), "order1.outputData.csv"), out);
    }
}
