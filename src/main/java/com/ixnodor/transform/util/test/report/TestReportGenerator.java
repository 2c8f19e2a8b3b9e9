/*
 * Picks and runs a report writer from TestReportOptions: JUnit XML, JUnit HTML, or
 * VolanteHTMLReport for the volante type. Both JUnit paths first write one XML file per suite with
 * JUnitXMLReport. The HTML path and the merged XML path write these into a temporary folder,
 * combine or transform them into the destination, and remove the folder afterwards.
 */
package com.ixnodor.transform.util.test.report;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.test.TestResults;
import com.ixnodor.transform.util.test.TestSuite;
import com.ixnodor.transform.util.test.report.volante.VolanteHTMLReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestReportGenerator {

	public String generate(TestResults testResults, TestReportOptions testReportOptions) throws Exception {
		String destinationDirectory = testReportOptions.getToDir();
		// The destination is created, parents included, before any writer runs. A type and format
		// pair that no branch matches returns null with only that folder made.
		new File(destinationDirectory).mkdirs();
		if (TestReportOptions.REPORT_TYPE_JUNIT.equals(testReportOptions.getType())) {
			if (TestReportOptions.REPORT_FORMAT_HTML.equals(testReportOptions.getFormat())) {
				return generateHTMLReport(testResults, testReportOptions);
			} else if (TestReportOptions.REPORT_FORMAT_XML.equals(testReportOptions.getFormat())) {
				return generateXMLReport(testResults, testReportOptions);
			}
		}
		if (TestReportOptions.REPORT_TYPE_VOLANTE.equals(testReportOptions.getType())) {
			VolanteHTMLReport volanteHTMLReport = new VolanteHTMLReport();
			return volanteHTMLReport.generate(destinationDirectory, testResults, testReportOptions);
		}
		return null;
	}


	/**
	 * Each suite's file is the base name of its suite file plus -report.xml. A suite whose write
	 * throws IOException is printed and left out, so the list can be shorter than the suites.
	 */
	private static List<String> prepareXMLReports(TestResults testResults, String destinationDirectory) {
		List<TestSuite> testSuites = testResults.getTestSuites();
		List<String> junitXMLReports = new ArrayList<String>();
		for (int i = 0; i < testSuites.size(); i++) {
			TestSuite suite = testSuites.get(i);
			try {
				File reportFile = new File(destinationDirectory, IOUtil.getBaseName(suite.getFileName()) + "-report" + ".xml");
				JUnitXMLReport jUnitXMLReport = new JUnitXMLReport();
				jUnitXMLReport.prepareReport(suite, testResults, reportFile.getAbsolutePath());
				junitXMLReports.add(reportFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return junitXMLReports;
	}


	public static String generateXMLReport(TestResults testResults, TestReportOptions reportOptions) throws Exception {
		// Only the exact lower-case merged option aggregates into all-tests.xml and returns its
		// path. Any other option, null included, writes per-suite files straight into the
		// destination and returns null.
		if ("merged".equals(reportOptions.getOption())) {
			File tempDirectory = createTempDir();
			List<String> xmlReports = prepareXMLReports(testResults, tempDirectory.getAbsolutePath());
			String outputFile = generateXMLReport(xmlReports, reportOptions);
			IOUtil.delDir(tempDirectory);
			return outputFile;
		} else {
			prepareXMLReports(testResults, reportOptions.getToDir());
		}
		return null;
	}


	public static String generateXMLReport(List<String> xmlReports, TestReportOptions reportOptions) throws Exception {
		// Here the option is compared ignoring case and must not be null. Without merged, each
		// file is copied into the destination and null is returned.
		if (reportOptions.getOption().equalsIgnoreCase("merged")) {
			JUnitXMLReportAggregator jUnitXMLReportAggregator = new JUnitXMLReportAggregator();
			String outputFile = new File(reportOptions.getToDir(), "all-tests" + ".xml").getAbsolutePath();
			jUnitXMLReportAggregator.aggregate(xmlReports, outputFile);
			return outputFile;
		} else {
			for (int i = 0; i < xmlReports.size(); i++) {
				String xmlReport = xmlReports.get(i);
				IOUtil.copyFileToDir(xmlReport, reportOptions.getToDir());
			}
		}
		return null;
	}


	private static File createTempDir() throws IOException {
		return IOUtil.createTempDirectory("test-report");
	}


	private static void deleteFiles(List<String> xmlReports) {
		for (int i = 0; i < xmlReports.size(); i++) {
			String xmlreport = xmlReports.get(i);
			new File(xmlreport).delete();
		}
	}


	public static String generateHTMLReport(TestResults testResults, TestReportOptions reportOptions) throws Exception {
		File tempDirectory = createTempDir();
		List<String> xmlReports = prepareXMLReports(testResults, tempDirectory.getAbsolutePath());
		String outputFile = generateHTMLReport(xmlReports, reportOptions);
		IOUtil.delDir(tempDirectory);
		return outputFile;
	}


	public static String generateHTMLReport(List<String> xmlReports, TestReportOptions reportOptions) throws Exception {
		JUnitHTMLReport jUnitHTMLReport = new JUnitHTMLReport();
		// The report option becomes the HTML format, so noframes selects the no-frames stylesheet
		// and any other value the frames one.
		jUnitHTMLReport.setFormat(reportOptions.getOption());
		return jUnitHTMLReport.generate(xmlReports, reportOptions.getToDir());
	}

}
