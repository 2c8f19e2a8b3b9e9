/*
 * Runs the diff tool's main on two small temporary files and checks that an HTML report appears
 * only when they differ. A helper writes each file into a per-test temporary folder, which JUnit
 * creates before each test and deletes after it.
 */
package com.ixnodor.transform.util.diff;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a new file of that name in the temporary folder and returns
     * its path; newFile fails if the name is already taken.
     */
    private String write(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * main writes diff.html beside the first file when the two differ, and nothing when they are
     * the same.
     */
    @Test
    public void mainReportsTheChangedLineOnlyWhenTheFilesDiffer() throws Exception {
        String file1 = write("old.txt", "order 1\namount 100\nend\n");
        String file2 = write("new.txt", "order 1\namount 250\nend\n");
        File report = new File(tmp.getRoot(), "diff.html");

        // The identical pair runs first, so the report must not exist yet; run after the differing
        // pair, this check would find the earlier report.
        DiffUtil.main(new String[] { file1, file1 });
        assertFalse(report.exists());

        DiffUtil.main(new String[] { file1, file2 });
        String html = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        // The lines differ only in 100 against 250, and the expected markup shows the change at
        // character level: 10 deleted and 25 inserted, with the shared trailing 0 left outside
        // both tags.
        assertTrue(html, html.contains("<del class='deleted'>10</del>") && html.contains("<ins class='added'>25</ins>"));
        assertTrue(html, html.contains(".tablestyle"));
    }
}
