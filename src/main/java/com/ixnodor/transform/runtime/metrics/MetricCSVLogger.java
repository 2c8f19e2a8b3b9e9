/*
 * Writes metric records to the "Stats" runtime log at INFO, each on one line of comma-separated,
 * quoted key=value pairs. Every line starts with an unquoted tag followed by the session ID and
 * session start time. logReport adds the logged time and the count of each enabled metric, while
 * logSession and logConfigChange add the reporting configuration instead.
 */
package com.ixnodor.transform.runtime.metrics;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.DateUtils;
import com.ixnodor.transform.util.log.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MetricCSVLogger extends AbstractMetricLogger {
	protected static final Log log = LogFactory.getRuntimeLog("Stats");
	protected static final String TAG_SEPARATOR = ","; // Comma separated
	protected static final String VALUE_SEPARATOR = "=";
	private static final char QUOTE = '"';
	private static final String CSV = "CSV";
	private Log.LogLevel level = Log.INFO;
	/**
	 * Prefix is built on the first logReport and reused, so its session ID and start time stay as
	 * they were at that first call.
	 */
	private String metricsStartLogData = null; 
	
	public MetricCSVLogger() {
		this.reportFormat = CSV;
		dateTimeFormat = "yyyyMMdd-HH:mm:ss";
	}

	public void logReport() {
		Date lastReportedTime = new Date();
		// The report time and the summed count are written back to the manager as well as logged.
		metricManager.setLastReportedTime(lastReportedTime);
		if (metricsStartLogData == null) {
			metricsStartLogData = getMetricsStartLogData(METRICS_TAG);
		}

		StringBuilder buffer = new StringBuilder(metricsStartLogData);
		quoteWithSeparator(buffer, MetricCSVLogger.LAST_LOGGED_TAG, DateUtils.formatDate(lastReportedTime, dateTimeFormat));
		List metricList = metricManager.getMetricItemsList();
		Iterator itr = metricList.iterator();
		long totalMetricCount = 0;
		while (itr.hasNext()) {
			MetricItem metricItem = (MetricItem) itr.next();
			// Disabled items are left out of both the line and the total, e.g. enabled counts 3
			// and 4 plus a disabled 10 give a total of 7.
			if (metricItem.isEnabled()) {
				long metricCount = metricItem.getMetricCount();
				totalMetricCount += metricCount;
				quoteWithSeparator(buffer, metricItem.getName(), metricCount);
			}
		}
		metricManager.setLastReportedMetricCount(totalMetricCount);
		String logString = buffer.toString();
		// Remove last Comma
		if( logString.endsWith(TAG_SEPARATOR)) {
			logString = logString.substring(0, logString.length() - TAG_SEPARATOR.length()) ;
		}
		log.log(logString, level, null);
	}

	private String getMetricsStartLogData(String tagName) {
		StringBuilder buffer = new StringBuilder(500);
		buffer.append(tagName).append(TAG_SEPARATOR);	// Quote is not used here
		quoteWithSeparator(buffer, SESSION_ID_TAG, metricManager.getSessionId());
		quoteWithSeparator(buffer, SESSION_START_TAG, DateUtils.formatDate(metricManager.getSessionStartTime(), dateTimeFormat));
		return buffer.toString();
	}

	/**
	 * Variant without a trailing separator, used for the final pair on config lines.
	 */
	private void quote(StringBuilder buffer, String key, Object value) {
		buffer.append(QUOTE).append(key).append(VALUE_SEPARATOR).append(value).append(QUOTE);
	}
	private void quoteWithSeparator(StringBuilder buffer, String key, Object value) {
		buffer.append(QUOTE).append(key).append(VALUE_SEPARATOR).append(value).append(QUOTE).append(TAG_SEPARATOR);
	}

	public void logSession() {
		String sessionStartString = getConfigString(METRICS_START_TAG);
		log.log(sessionStartString, level, null);
	}

	private String getConfigString(String tag) {
		StringBuilder buffer = new StringBuilder(getMetricsStartLogData(tag));
		boolean reportingEnabled = metricManager.isReportingEnabled();
		// When reporting is disabled the line ends right after this pair, e.g.
		// "ReportingEnabled=false"; otherwise a comma is added and three more pairs follow, the
		// last one also without a trailing comma.
		quote(buffer, REPORTING_ENABLED_TAG, reportingEnabled);
		if (reportingEnabled) {
			buffer.append(TAG_SEPARATOR);
			quoteWithSeparator(buffer, METRICS_LOG_ACTIVITIES_TAG, metricManager.isReportActivities());
			quoteWithSeparator(buffer, REPORT_COUNT_INTERVAL_TAG, getReportCountInterval());
			quote(buffer, REPORT_TIME_INTERVAL_TAG, getFormattedReportTimeInterval());
		}
		return buffer.toString();		
	}
	
	/**
	 * Produces the same layout as logSession and differs only in its leading tag.
	 */
	public void logConfigChange() {
		String tag = METRICS_CONFIG_CHANGED_TAG;
		String sessionStartString = getConfigString(tag);
		log.log(sessionStartString, level, null);
	}
}
