package com.ixnodor.transform.util.test.report;

/**
 * Holds the choices read by TestReportGenerator. The meaning of option depends on format: frames
 * or noframes for html, single or merged for xml. For xml, any value other than merged behaves as
 * single.
 */
public class TestReportOptions {
	public static final String REPORT_TYPE_JUNIT = "junit";
	public static final String REPORT_TYPE_VOLANTE = "volante";
	public static final String REPORT_FORMAT_HTML = "html";
	public static final String REPORT_FORMAT_XML = "xml";
	public static final String REPORT_HTML_FRAMES_OPTION = "frames";
	public static final String REPORT_HTML_NO_FRAMES_OPTION = "noframes";
	public static final String REPORT_XML_SINGLE_OPTION = "single";
	public static final String REPORT_XML_MERGED_OPTION = "merged";

	/**
	 * Destination directory where the test report has to be written.
	 */
	String toDir;

	/**
	 * Type of the test report.
	 *
	 * @see TestReportOptions#REPORT_TYPE_JUNIT
	 * @see TestReportOptions#REPORT_TYPE_VOLANTE
	 */
	String type;

	/**
	 * Format of the test report.
	 *
	 * @see TestReportOptions#REPORT_FORMAT_HTML
	 * @see TestReportOptions#REPORT_FORMAT_XML
	 */
	String format;

	/**
	 * Option pertaining to the report format.
	 */
	String option;

	/**
	 * Whether an HTML difference of actual and expected output goes with the report.
	 */
	Boolean generateOutputHtml;

	/**
	 * Report type : this can be volante or junit
	 *
	 * @return report type
	 */

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getToDir() {
		return toDir;
	}

	public void setToDir(String toDir) {
		this.toDir = toDir;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setGenerateOutputHtml(Boolean generateOutputHtml) {
		this.generateOutputHtml = generateOutputHtml;
	}

	/**
	 * Overwrites all four settings, including ones set earlier. The relative toDir resolves
	 * against the working directory.
	 */
	public void applyDefaults() {
		setToDir("test-report");
		setType(REPORT_TYPE_JUNIT);
		setFormat(REPORT_FORMAT_HTML);
		setOption(REPORT_HTML_FRAMES_OPTION);
	}
}
