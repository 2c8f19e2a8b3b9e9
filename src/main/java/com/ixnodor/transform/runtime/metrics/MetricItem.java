package com.ixnodor.transform.runtime.metrics;

/**
 * Abstraction of a metric item. Volante runtime can choose to create these in two broad categories
 * of metrics.
 * <ul>
 * <li>Activity (For ex. number of records transformed)</li>
 * <li>Flow Complete (The number of times a flow has been completed - successfully or not)</li>
 * </ul>
 * The metric items can come and go over time. If the underlying Volante flow are being modified at
 * runtime.
 */
public class MetricItem {

    private String name;
    private MetricType metricType;
    private long metricCount;
    private MetricManager metricManager;
    private boolean enabled;

    /**
     * Constructs a Metric Item object.
     *
     * @param name Name of the metric. For ex. Activity FlowX.Branch1.Rule4
     * @param type Type of the metric
     */
    public MetricItem(String name, MetricType type) {
        // Name and type must be set before registering, because addMetricItem reads the type to
        // decide whether this item is enabled.
        this.name = name;
        this.metricType = type;
        this.metricManager = MetricManager.getInstance();
        metricManager.addMetricItem(this);
    }

    /**
     * Indicates whether the metric item is enabled for metrics reporting. The enablement of a
     * metric item depends on the type of the item and activity reporting configuration.
     *
     * @return boolean <code>true</code> if metric item is enabled.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Only the manager sets this, when the item is added and again whenever activity reporting is
     * reconfigured.
     */
    void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public MetricType getMetricType() {
        return this.metricType;
    }

    public String getName() {
        return this.name;
    }

    public long getMetricCount() {
        return this.metricCount;
    }

    /**
     * Notifies the Metric manager that a metric event has occurred.
     */
    public synchronized void notifyMetricEvent() {
        this.metricCount++;
        this.metricManager.checkAndReport(this);
    }

}
