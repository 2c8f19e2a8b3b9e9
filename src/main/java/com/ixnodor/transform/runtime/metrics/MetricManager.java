/*
 * Holds the process-wide metrics settings and the registered metric items, and decides when the
 * current metric logger should write a report. The single instance is built when the class loads.
 * It records the session start, derives a session ID, installs a CSV logger, reads the settings
 * from system properties and then has the logger write a session record. Items register through
 * addMetricItem, which enables or disables them by the activity setting. checkAndReport is then
 * called per item and, under the instance lock, asks shouldReport whether the time or count
 * interval has passed. Package-level setters let a logger record the last reported time and count
 * that the next check compares against.
 */
package com.ixnodor.transform.runtime.metrics;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MetricManager {
    /**
     * Names of system properties read once by the constructor; the count interval is a plain
     * number and the time interval is minutes, optionally written as hours and minutes such as
     * 1h30m (see parseReportTime).
     */
    public static final String METRICS_REPORT_ENABLED = "volante.metrics.report.enabled";
    public static final String METRICS_REPORT_ACTIVITIES = "volante.metrics.report.logActivities";
    public static final String METRICS_REPORT_COUNT_INTERVAL = "volante.metrics.report.countInterval";
    public static final String METRICS_REPORT_TIME_INTERVAL = "volante.metrics.report.timeInterval";
    public static final String METRICS_REPORT_FORMAT = "volante.metrics.report.format";

    protected static final Log log = LogFactory.getRuntimeLog("Stats");

    /**
     * Created during class initialization, after log above, so the constructor can already use
     * log; every caller shares this one object.
     */
    private static final MetricManager instance = new MetricManager();

    // Default values

    // disabled by default
    private static final boolean DEFAULT_METRICS_REPORT_ENABLED = false;

    /**
     * Only consulted when reporting is enabled; with reporting off, activity reporting is forced
     * off too (see loadMetricConfig).
     */
    private static final boolean DEFAULT_METRICS_REPORT_ACTIVITY = true;

    /**
     * Number of newly counted events, summed over enabled items, that triggers a count-based
     * report.
     */
    private static final long DEFAULT_METRICS_REPORT_COUNT_INTERVAL = 1000;

    // in minutes
    private static final long DEFAULT_METRICS_REPORT_TIME_INTERVAL = 60;

    /**
     * Also the first lastReportedTime, so the first time-based report is due one interval after
     * startup.
     */
    private final Date sessionStartTime;

    /**
     * Host name hash and start time in milliseconds, joined by a colon.
     */
    private final String sessionId;

    /**
     * Zero or less turns the count-based check in shouldReport off.
     */
    private long reportCountGranularity;

    /**
     * Held in milliseconds; zero or less turns the time-based check off.
     */
    private long reportTimeGranularity;

    /**
     * Changed only under this object's lock in addMetricItem and setReportActivities;
     * getMetricItemsList hands out this live list.
     */
    private ArrayList<MetricItem> metricItemsList = new ArrayList<MetricItem>();

    /**
     * Baseline for the time check, moved forward through setLastReportedTime when a report is
     * written.
     */
    private Date lastReportedTime;

    /**
     * Sum of enabled item counts at the last report, the baseline for the count check.
     */
    private long lastReportedMetricCount;

    private boolean reportingEnabled;

    private boolean reportActivities;

    /**
     * Starts as a CSV logger and is linked back to this manager in the constructor.
     */
    private MetricLogger metricLogger;

    /**
     * private constructor
     */
    private MetricManager() {
        // The same Date object serves as session start and as the first report baseline.
        this.lastReportedTime = this.sessionStartTime = new Date();

        String hostName = "localhost";
        // If the local host name can't be resolved, localhost is kept and its hash is used.
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // ignore
        }
        // For example a host name hashing to 12345 with a start time of 5000 ms gives 12345:5000.
        this.sessionId = (hostName == null ? "9999999999" : hostName.hashCode()) + ":"
                + sessionStartTime.getTime();

        // set default metric logger
        metricLogger = new MetricCSVLogger();
        metricLogger.setMetricManager(this);

        // load the metric config
        loadMetricConfig();

        // Runs after the config is loaded so the session record can reflect the settings just
        // applied.
        metricLogger.logSession();
    }

    /**
     * Returns the singleton instance of <code>MetricManager</code>
     * 
     * @return the shared <code>MetricManager</code>
     */
    public static MetricManager getInstance() {
        return instance;
    }

    /*
     * default visibility for these methods
     */
    boolean isReportActivities() {
        return reportActivities;
    }

    /**
     * Re-applies the enable rule to every registered item, so a runtime change reaches existing
     * items as well as later ones.
     */
    private synchronized void setReportActivities(boolean reportActivities) {
        this.reportActivities = reportActivities;

        // iterate over all metric item and change the enabled state
        for (MetricItem metricItem : metricItemsList) {
            configureReportingItem(metricItem);
        }
    }

    /**
     * When reporting is disabled the other properties are not read: activity reporting becomes
     * false, the count interval 0, and the null time string falls back to the 60-minute default.
     */
    private void loadMetricConfig() {
        boolean report, reportActivity;
        long reportCount = 0;
        String reportTime = null;

        // get the configured values
        report = getReportingEnabledConfig();
        reportActivity = report;

        if (report) {
            reportCount = getReportCountConfig();
            reportTime = getReportTimeConfig();
            reportActivity = getActivityReportingConfig();
        }

        // apply these boolean properties
        configMetrics(report, reportActivity, reportCount, reportTime, false);
    }

    /**
     * Entry point for changing settings at runtime; unlike the startup path it asks the logger to
     * record the change. The time string uses the format parseReportTime accepts.
     */
    public void configMetrics(boolean reportingEnabled, boolean activityReportingEnabled,
            long reportCountGranularity, String reportTimeStr) {
        configMetrics(reportingEnabled, activityReportingEnabled, reportCountGranularity,
                reportTimeStr, true);
    }

    private void configMetrics(boolean reportingEnabled, boolean activityReportingEnabled,
            long reportCountGranularity, String reportTimeStr, boolean logConfigChange) {
        // Only setReportActivities takes the lock; the other fields are written without it.
        setReportingEnabled(reportingEnabled);

        setReportActivities(activityReportingEnabled);

        setReportCountGranularity(reportCountGranularity);

        setReportTimeGranularity(parseReportTime(reportTimeStr));

        if (logConfigChange) {
            metricLogger.logConfigChange();
        }
    }

    /**
     * @return Returns the sessionStartTime.
     */
    Date getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * @return Returns the metricLogger.
     */
    MetricLogger getMetricLogger() {
        return metricLogger;
    }

    /**
     * @param reportFormat
     *            The reportFormat to set.
     */
    private void setMetricLogger(String reportFormat) {

        if (metricLogger == null || !metricLogger.getReportFormat().equalsIgnoreCase(reportFormat)) {
            setMetricLogger(MetricLogFactory.getMetricLogger(reportFormat));
        }
    }

    /**
     * @param metricLogger
     *            The metricLogger to set.
     */
    private void setMetricLogger(MetricLogger metricLogger) {
        this.metricLogger = metricLogger;
        this.metricLogger.setMetricManager(this);
    }

    /**
     * @return Returns the metricItemsList.
     */
    List<MetricItem> getMetricItemsList() {
        return metricItemsList;
    }

    /**
     * @return Returns the sessionId.
     */
    String getSessionId() {
        return sessionId;
    }

    /**
     * @return Returns the lastReportedTime.
     */
    Date getLastReportedTime() {
        return lastReportedTime;
    }

    /**
     * @param lastReportedTime
     *            The lastReportedTime to set.
     */
    void setLastReportedTime(Date lastReportedTime) {
        this.lastReportedTime = lastReportedTime;
    }

    /**
     * @return Returns the lastReportedMetricCount.
     */
    long getLastReportedMetricCount() {
        return lastReportedMetricCount;
    }

    /**
     * @param lastReportedMetricCount
     *            The lastReportedMetricCount to set.
     */
    void setLastReportedMetricCount(long lastReportedMetricCount) {
        this.lastReportedMetricCount = lastReportedMetricCount;
    }

    /**
     * @return Returns the reportingEnabled.
     */
    boolean isReportingEnabled() {
        return reportingEnabled;
    }

    /**
     * @param reportingEnabled
     *            The reportingEnabled to set.
     */
    private void setReportingEnabled(boolean reportingEnabled) {
        this.reportingEnabled = reportingEnabled;
    }

    /**
     * New items get the current activity setting before they become visible in the list.
     */
    synchronized void addMetricItem(MetricItem metricItem) {
        // apply the current reportActivities setting to the new metricItem
        configureReportingItem(metricItem);

        metricItemsList.add(metricItem);
    }

    private void configureReportingItem(MetricItem metricItem) {
        // FLOW items are always enabled; other types only when activity reporting is on.
        boolean enabled = (metricItem.getMetricType() == MetricType.FLOW || reportActivities);
        metricItem.setEnabled(enabled);
    }

    /**
     * @return Returns the reportTimeGranularity.
     */
    long getReportTimeGranularity() {
        return reportTimeGranularity;
    }

    /**
     * @param reportTimeGranularity
     *            The reportTimeGranularity to set.
     */
    private void setReportTimeGranularity(long reportTimeGranularity) {
        // multiply it with 60 * 1000 to get the milliseconds
        this.reportTimeGranularity = reportTimeGranularity * 60 * 1000;
    }

    /**
     * @return Returns the reportCountGranularity.
     */
    long getReportCountGranularity() {
        return reportCountGranularity;
    }

    /**
     * @param reportCountGranularity
     *            The reportCountGranularity to set.
     */
    private void setReportCountGranularity(long reportCountGranularity) {
        this.reportCountGranularity = reportCountGranularity;
    }

    void checkAndReport(MetricItem metricItem) {

        // These checks run without the lock so disabled items never contend; the interval check
        // and the report then run under the lock so two callers cannot check and report at the
        // same time.
        if (reportingEnabled && metricItem.isEnabled()) {
            synchronized (this) {
                if (shouldReport()) {
                    metricLogger.logReport();
                }
            }
        }
    }

    /**
     * Writes a report on demand, regardless of the enabled flag or the intervals.
     */
    public synchronized void printMetricsData() {
        metricLogger.logReport();
    }

    /*
     * Getting metric config values
     */

    // reporting enabled

    private boolean getReportingEnabledConfig() {
        return getBooleanValue(METRICS_REPORT_ENABLED, DEFAULT_METRICS_REPORT_ENABLED);
    }

    // activities to report

    private boolean getActivityReportingConfig() {
        return getBooleanValue(METRICS_REPORT_ACTIVITIES, DEFAULT_METRICS_REPORT_ACTIVITY);
    }

    private boolean getBooleanValue(String propertyName, boolean defaultValue) {
        String boolValueStr = System.getProperty(propertyName);
        boolean boolValue;
        if (boolValueStr != null) {
            // Only true or false, in any letter case, are accepted; any other value, such as yes,
            // yields the default.
            boolValue = ("true".equalsIgnoreCase(boolValueStr) ? true : ("false"
                    .equalsIgnoreCase(boolValueStr) ? false : defaultValue));
        } else {
            boolValue = defaultValue;
        }
        return boolValue;
    }

    // report time granularity

    private String getReportTimeConfig() {
        return System.getProperty(METRICS_REPORT_TIME_INTERVAL);
    }

    private long parseReportTime(String reportTimeStr) {
        // Produces minutes, which setReportTimeGranularity turns into milliseconds. Traced: 1h30m
        // becomes 1H30M, the hours are the text before H (1) and the minutes the text between H
        // and M (30), giving 90; 45m gives 45 because hourIndex + 1 is 0; 2h gives 120; a plain 15
        // gives 15; null or an unparsable plain value gives 60. Empty hour or minute parts count
        // as 0.
        long reportTime = DEFAULT_METRICS_REPORT_TIME_INTERVAL;
        if (reportTimeStr != null) {
            reportTimeStr = reportTimeStr.toUpperCase();
            long hour = 0, minutes = 0;
            boolean isParsed = false;
            try {
                int hourIndex = reportTimeStr.indexOf('H');
                if (hourIndex != -1) {
                    String temp = reportTimeStr.substring(0, hourIndex);
                    hour = parseLong(temp.trim(), 0);
                    isParsed = true;
                }

                int minsIndex = reportTimeStr.indexOf('M');
                if (minsIndex != -1) {
                    // When M comes before H the substring bounds are reversed, the exception is
                    // caught below and the default 60 is kept.
                    String temp = reportTimeStr.substring(hourIndex + 1, minsIndex);
                    minutes = parseLong(temp.trim(), 0);
                    isParsed = true;
                }

                // isParsed records whether H or M was found, so only a string with neither is read
                // as plain minutes.
                if (isParsed) {
                    reportTime = hour * 60 + minutes;
                } else {
                    // assume that the whole string represents minutes
                    reportTime = parseLong(reportTimeStr, DEFAULT_METRICS_REPORT_TIME_INTERVAL);
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        return reportTime;
    }

    private long parseLong(String longStrValue, long defaultValue) {
        long longVal;
        try {
            // The value is not trimmed here, so a plain time value with surrounding spaces falls
            // back to the default.
            longVal = Long.parseLong(longStrValue);
        } catch (NumberFormatException e) {
            // ignore
            longVal = defaultValue;
        }
        return longVal;
    }

    // report count granularity

    private long getReportCountConfig() {
        String reportCountStr = System.getProperty(METRICS_REPORT_COUNT_INTERVAL);
        long reportCount = DEFAULT_METRICS_REPORT_COUNT_INTERVAL;
        if (reportCountStr != null) {
            reportCount = parseLong(reportCountStr, DEFAULT_METRICS_REPORT_COUNT_INTERVAL);
        }

        return reportCount;
    }

    // report format

    private String getReportFormatConfig() {
        return System.getProperty(METRICS_REPORT_FORMAT);
    }

    private boolean shouldReport() {
        boolean report = false;

        // time based report
        if (this.reportTimeGranularity > 0) {
            report = System.currentTimeMillis() - lastReportedTime.getTime() >= this.reportTimeGranularity;

            if (report) {
                return report;
            }
        }

        // count based report
        if (this.reportCountGranularity > 0) {

            long metricCount = 0;
            // Disabled items are left out, matching the total the XML logger stores as
            // lastReportedMetricCount.
            for (MetricItem metricItem : metricItemsList) {
                if (metricItem.isEnabled()) {
                    metricCount += metricItem.getMetricCount();
                }
            }

            report = (metricCount - lastReportedMetricCount) >= this.reportCountGranularity;
        }
        return report;
    }

}
