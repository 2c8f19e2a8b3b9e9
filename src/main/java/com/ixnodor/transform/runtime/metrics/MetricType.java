package com.ixnodor.transform.runtime.metrics;

/**
 * Enumeration of the different types of metrics.
 */
public enum MetricType {
    /**
     * Type of metric which measures if a particular part of a Flow has been executed .
     */
    ACTIVITY,
    /**
     * Type of metric which measures the execution count of a flow.
     */
    FLOW;
}
