/*
 * Base for metric loggers: holds the shared tag names, the timestamp pattern and the
 * MetricManager, and turns the manager's report granularities into display strings.
 * setMetricManager must be called before either interval helper, since both read from the manager.
 */
package com.ixnodor.transform.runtime.metrics;

public abstract  class AbstractMetricLogger implements MetricLogger {
	static final String METRICS_TAG = "VolanteMetrics-Info";
	static final String METRICS_START_TAG = "VolanteMetrics-SessionStart";
	static final String METRICS_CONFIG_CHANGED_TAG = "VolanteMetrics-ConfigChanged";

	static final String LAST_LOGGED_TAG = "LoggedTime";
	static final String SESSION_ID_TAG = "ID";
	static final String SESSION_START_TAG = "StartTime";

	static final String REPORTING_ENABLED_TAG = "ReportingEnabled";
	static final String METRICS_LOG_ACTIVITIES_TAG = "ActivitiesLogEnabled";
	static final String REPORT_COUNT_INTERVAL_TAG = "ReportCountInterval";
	static final String REPORT_TIME_INTERVAL_TAG = "ReportTimeInterval";

	String dateTimeFormat = "yyyyMMdd-HH:mm:ss";
	MetricManager metricManager;

	String reportFormat = "";

	public String getReportFormat() {
		return reportFormat;
	}

	public void setMetricManager(MetricManager metricManager) {
		this.metricManager = metricManager;
	}

	/**
	 * Converts milliseconds to whole minutes and splits off hours, e.g. 5400000 ms gives 90
	 * minutes, so "1H 30M"; 1800000 gives "30M"; anything under 60000 gives "OFF".
	 */
	protected String getFormattedReportTimeInterval() {
		long reportIntervalMillis = metricManager.getReportTimeGranularity();
		long minutes = reportIntervalMillis / 60000;
		if (minutes <= 0) {
			return "OFF";
		}
		long hour = minutes / 60;
		String repTime = "";
		if (hour > 0) {
			minutes = minutes % 60;
			repTime = repTime + hour + "H ";
		}
		repTime = repTime + minutes + "M";
		return repTime;
	}

	protected String getReportCountInterval() {
		String reportCountGranularityStr = "OFF";
		long reportCountGranularity = metricManager.getReportCountGranularity();
		// A granularity of zero or below reports "OFF".
		if (reportCountGranularity > 0) {	
			reportCountGranularityStr = Long.toString(reportCountGranularity);
		}
		return reportCountGranularityStr;
	}
	
}
