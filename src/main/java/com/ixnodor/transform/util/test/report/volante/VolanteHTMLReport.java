package com.ixnodor.transform.util.test.report.volante;

import com.ixnodor.transform.util.test.TestResults;
import com.ixnodor.transform.util.test.report.TestReportOptions;

/**
 * Volante HTML report
 */
public class VolanteHTMLReport {

    public VolanteHTMLReport() {
    }

    /**
     * Creates the HTML report and returns the index file for it
     * @param outputDir base output directory
     * @param testResults Test results
     * @param testReportOptions Test report options
     * @return index file location
     * @throws Exception
     */
    public String generate(String outputDir, TestResults testResults, TestReportOptions testReportOptions)
            throws Exception {
        // A fresh AllTestHTML is made per call. The returned value is the absolute path of
        // index.html.
        AllTestHTML allTestHTML = new AllTestHTML();
        return allTestHTML.generate(outputDir, testResults);
    }


}
