/*
 * Chooses a metric logger implementation from a report format name, creating a new instance on
 * each call.
 */
package com.ixnodor.transform.runtime.metrics;

public class MetricLogFactory {

    private MetricLogFactory() {
    }

    static MetricLogger getMetricLogger(String reportFormat) {
        MetricLogger metricLogger;
        if ("xml".equalsIgnoreCase(reportFormat)) {
            metricLogger = new MetricXMLLogger();
        } else {
            // Any other value, including null, falls back to CSV.
            metricLogger = new MetricCSVLogger();
        }
        return metricLogger;
    }

}
