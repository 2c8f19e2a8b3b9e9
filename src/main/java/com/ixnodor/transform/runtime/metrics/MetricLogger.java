/*
 * Writer contract for logging metric sessions, reports and configuration changes in one format.
 */
package com.ixnodor.transform.runtime.metrics;

public interface MetricLogger {

    String getReportFormat();

    void logSession();

    void logReport();

    void logConfigChange();

    void setMetricManager(MetricManager metricManager);
}
