/*
 * Builds a whole HTML test report in one output directory. For each suite in the results,
 * TestSuiteHTML writes that suite's page, and one TestResultPair per suite goes into a single list
 * that feeds the overview, tree and index templates. The images and stylesheet the pages name by
 * "resources/..." paths are copied into a resources subfolder beside them.
 */
package com.ixnodor.transform.util.test.report.volante;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.template.TemplateUtil;
import com.ixnodor.transform.util.test.TestResults;
import com.ixnodor.transform.util.test.TestSuite;
import com.ixnodor.transform.util.test.TestSuiteResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllTestHTML {
    /**
     * Returns the absolute path of index.html. Nothing here is caught, so an exception from a
     * suite page or a template ends the run before the later files are written.
     */
    String generate(String outputDir, TestResults testResults) throws Exception {

        List<TestSuite> testSuites = testResults.getTestSuites();

        List pairs = new ArrayList();

        for (int i = 0; i < testSuites.size(); i++) {
            TestSuite testSuite = testSuites.get(i);
            TestSuiteHTML testSuiteHTML = new TestSuiteHTML();
            TestSuiteResult testSuiteResult = testResults.getTestSuiteResult(testSuite);
            testSuiteHTML.generate(outputDir, testSuite, testSuiteResult);
            // The pair takes the suite-level result from testResults. Since a TestSuite is a
            // TestGroup, the pair also prepares that suite's summary for the count columns.
            pairs.add(new TestResultPair(testSuite, testSuiteResult, testResults.getResult(testSuite)));
        }

        File overviewFile = new File(outputDir, "overview.html");
        Map overviewProps = new HashMap();
        overviewProps.put("items", pairs);
        // Totals over all suites sit next to the per-suite rows.
        overviewProps.put("summary", testResults.prepareSummary());
        overviewProps.put("util", new ReportUtil());
        // Templates are classpath resources under getBaseName(), e.g.
        // "/com/ixnodor/transform/util/test/report/volante/vm/overview.html".
        TemplateUtil.mergeResourceTemplate(getBaseName() + '/' + "vm/overview.html", overviewFile.getAbsolutePath(),
                overviewProps);

        File treeFile = new File(outputDir, "tree.html");
        Map treeProps = new HashMap();
        treeProps.put("title", "Test Suites");
        treeProps.put("items", pairs);
        treeProps.put("util", new ReportUtil());
        TemplateUtil.mergeResourceTemplate(getBaseName() + '/' + "vm/tree.html", treeFile.getAbsolutePath(), treeProps);

        copyResources(outputDir);

        File indexFile = new File(outputDir, "index.html");
        Map indexProps = new HashMap();
        indexProps.put("title", "Index");
        indexProps.put("items", pairs);
        indexProps.put("util", new ReportUtil());
        TemplateUtil.mergeResourceTemplate(getBaseName() + '/' + "vm/index.html", indexFile.getAbsolutePath(),
                indexProps);

        return indexFile.getAbsolutePath();
    }

    private void copyResources(String outputDir) throws IOException {
        File resources = new File(outputDir, "resources");
        // The result of mkdir is not checked, so an existing resources folder is reused.
        resources.mkdir();
        copyResourceToFolder(getBaseName() + '/' + "vm/report.css", resources.getAbsolutePath());
        copyResourceToFolder(getBaseName() + '/' + "vm/testcase.gif", resources.getAbsolutePath());
        copyResourceToFolder(getBaseName() + '/' + "vm/testgroup.gif", resources.getAbsolutePath());
        copyResourceToFolder(getBaseName() + '/' + "vm/testsuite.gif", resources.getAbsolutePath());
        copyResourceToFolder(getBaseName() + '/' + "vm/error.gif", resources.getAbsolutePath());
        copyResourceToFolder(getBaseName() + '/' + "vm/success.gif", resources.getAbsolutePath());
        copyResourceToFolder(getBaseName() + '/' + "vm/skipped.gif", resources.getAbsolutePath());

    }

    private void copyResourceToFolder(String resource, String outputFolder) throws IOException {
        // The copy keeps the resource's own file name, e.g. "vm/report.css" lands as
        // resources/report.css, the form of path TestResultPair's image getters return.
        String fileName = StringUtils.lastRightStr(resource, "/");
        BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(new File(outputFolder, fileName)));
        // The path starts with '/', so Class.getResourceAsStream looks it up from the classpath
        // root, not relative to TemplateUtil's package.
        InputStream resourceAsStream = TemplateUtil.class.getResourceAsStream(resource);

        IOUtil.copyStreams(resourceAsStream, writer, true);
    }

    /**
     * Classpath folder of this package, e.g. "/com/ixnodor/transform/util/test/report/volante". The
     * templates and images live under its "vm" subfolder.
     */
    static String getBaseName() {
        return '/' + StringUtils.lastLeftStr(TestSuiteHTML.class.getName(), ".").replace('.', '/');
    }

}
