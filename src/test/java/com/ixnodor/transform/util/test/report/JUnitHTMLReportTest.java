/*
 * Runs JUnitHTMLReport.main end to end. The test writes two JUnit XML result files into a
 * temporary folder, runs the command on that folder and reads back the generated pages. It relies
 * on the pages going to a junithtml folder beside the results folder, under the temporary root,
 * and on no aggregate.xml being left in that folder.
 */
package com.ixnodor.transform.util.test.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JUnitHTMLReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads a generated page as UTF-8 text so that the assertions can search it.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void mainTurnsAFolderOfJUnitResultsIntoAnHTMLReport() throws Exception {
        File results = tmp.newFolder("results");
        // This file has a single testsuite root, and one of its two tests fails.
        Files.write(new File(results, "a-report.xml").toPath(), ("<testsuite name='pay.s1' tests='2' failures='1' errors='0' time='1.5'>"
                + "<testcase name='t1' classname='e1' time='0.5'/>"
                + "<testcase name='t2' classname='e1' time='1.0'><failure>expected 1 got 2</failure></testcase>"
                + "</testsuite>").getBytes(StandardCharsets.UTF_8));
        // This file wraps its suite in a testsuites root, so both root forms must be read.
        Files.write(new File(results, "b-report.xml").toPath(), ("<testsuites><testsuite name='s2' tests='1' failures='0' errors='0' time='0.1'>"
                + "<testcase name='u1' classname='e2' time='0.1'/></testsuite></testsuites>").getBytes(StandardCharsets.UTF_8));

        JUnitHTMLReport.main(new String[] { results.getPath() });

        File html = new File(tmp.getRoot(), "junithtml");
        assertTrue(read(new File(html, "index.html")).contains("all-tests.html"));
        String suites = read(new File(html, "suites.html"));
        assertTrue(suites, suites.contains("pay.s1") && suites.contains("s2"));
        String tests = read(new File(html, "all-tests.html"));
        // 66.67% is the pass rate over both files together: 3 tests with 1 failure gives 2/3.
        // Either file alone would give 50% or 100%.
        assertTrue(tests, tests.contains("expected 1 got 2") && tests.contains("66.67%"));
        assertFalse(new File(html, "aggregate.xml").exists());
    }
}
