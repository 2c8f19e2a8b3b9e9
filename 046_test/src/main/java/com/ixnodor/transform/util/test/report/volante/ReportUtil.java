package com.ixnodor.transform.util.test.report.volante;

/**
 * The helper object that AllTestHTML and TestSuiteHTML hand to the report templates under the
 * name "util". No member of it is called from Java code; the templates it serves (vm/*.html) are
 * not part of the sources.
 */
public class ReportUtil {
}
