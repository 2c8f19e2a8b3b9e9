/*
 * Writes metric sessions, settings and reports as single-line XML records to the Stats runtime
 * log. The first report builds and caches a header (declaration, opening tag, session ID and start
 * time) and the matching end tag. Each report then adds the logged time and a tag per enabled item
 * with its count. It stores the timestamp and the total back in the manager as the baselines for
 * the next interval check. Session and config records rebuild the header each time and add the
 * reporting settings. Line separators are replaced by a double underscore so a record stays on one
 * log line.
 */
package com.ixnodor.transform.runtime.metrics;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.CalendarFormatter;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.util.Date;

public class MetricXMLLogger extends AbstractMetricLogger {

    protected static final Log log = LogFactory.getRuntimeLog("Stats");

    private static final String XML = "XML";

    private static final String ESCAPE_STRING = "__";

    private XMLWriterUtil xmlWriterUtil = null;

    private Log.LogLevel level = Log.INFO;

    /**
     * Cached on the first report; null means it has not been built yet.
     */
    private String metricsStartLogData = null;
    
    private String metricsEndLogData = null;

    public MetricXMLLogger() {
        this.reportFormat = XML;

        this.dateTimeFormat = "%Y-%M-%DT%h:%m:%s";
    }

    @Override
    public void logReport() {

        // One timestamp serves both as the manager's new time baseline and as the LoggedTime
        // value.
        Date lastReportedTime = new Date();

        metricManager.setLastReportedTime(lastReportedTime);

        if (metricsStartLogData == null) {
            // This call creates xmlWriterUtil if needed, so it must come before endTag on the next
            // line.
            metricsStartLogData = getMetricsStartLogData("VolanteMetrics-Info");
            metricsEndLogData = xmlWriterUtil.endTag("VolanteMetrics-Info");
            // Done once, together with building the cached header, so it is not repeated on later
            // reports.
            xmlWriterUtil.incrementIndent();
        }
        
        // Use the string builder to get the log data
        StringBuilder buffer = new StringBuilder(metricsStartLogData);

        buffer.append(xmlWriterUtil.tagValue("LoggedTime", CalendarFormatter.format(
                this.dateTimeFormat, lastReportedTime)));

        // Sums only the enabled items, the same set MetricManager.shouldReport adds up, so the
        // stored baseline is comparable.
        long totalMetricCount = 0;

        for (MetricItem metricItem : metricManager.getMetricItemsList()) {
            if (metricItem.isEnabled()) {
                long metricCount = metricItem.getMetricCount();
                totalMetricCount += metricCount;

                buffer.append(xmlWriterUtil.tagValue(metricItem.getName(), Long
                        .toString(metricCount)));
            }
        }

        // set the last reported metric count
        metricManager.setLastReportedMetricCount(totalMetricCount);

        buffer.append(metricsEndLogData);

        String logString = buffer.toString().replaceAll(IOUtil.LINE_SEPARATOR, ESCAPE_STRING);

        // log the data
        log.log(logString, level, null);
    }

    private String getMetricsStartLogData(String parentTag) {

        // Use the string builder to get the log data
        StringBuilder buffer = new StringBuilder(500);

        // Created lazily on first use by either a report or a session or config record.
        if (xmlWriterUtil == null) {
            xmlWriterUtil = new XMLWriterUtil();
        }

        buffer.append(xmlWriterUtil.getXMLDecl());
        buffer.append(xmlWriterUtil.startTag(parentTag));
        buffer.append(xmlWriterUtil.tagValue("ID", metricManager.getSessionId()));
        buffer.append(xmlWriterUtil.tagValue("StartTime", CalendarFormatter.format(
                this.dateTimeFormat, metricManager.getSessionStartTime())));

        return buffer.toString();
    }

    @Override
    public void logSession() {
        log.log(getConfigString("VolanteMetrics-SessionStart"), level, null);
    }

    private String getConfigString(String tag) {
        // Use the string builder to get the log data
        StringBuilder buffer = new StringBuilder(getMetricsStartLogData(tag));

        boolean reportingEnabled = metricManager.isReportingEnabled();

        buffer.append(xmlWriterUtil.tagValue("ReportingEnabled", reportingEnabled));

        // Interval details are only written when reporting is on, since they are not loaded from
        // the properties otherwise.
        if (reportingEnabled) {
            buffer.append(xmlWriterUtil.tagValue("ActivitiesLogEnabled", metricManager
                    .isReportActivities()));

            buffer.append(xmlWriterUtil.tagValue("ReportCountInterval", getReportCountInterval()));

            buffer.append(xmlWriterUtil.tagValue("ReportTimeInterval",
                    getFormattedReportTimeInterval()));
        }

        buffer.append(xmlWriterUtil.endTag(tag));

        return buffer.toString().replaceAll(IOUtil.LINE_SEPARATOR, ESCAPE_STRING);
    }

    @Override
    public void logConfigChange() {
        // log the config change
        log.log(getConfigString("VolanteMetrics-ConfigChanged"), level, null);
    }

}
