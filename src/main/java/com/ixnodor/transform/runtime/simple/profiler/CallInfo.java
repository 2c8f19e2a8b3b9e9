/*
 * Timing record for one call, filled by ProfilingCallListener through the package-private start,
 * end and addChildTime.
 */
package com.ixnodor.transform.runtime.simple.profiler;

/**
 * One profiled call: its start and end in nanoseconds, and the time spent in the calls it made
 * itself, so that the time without children can be told apart.
 */
public class CallInfo {

    private CallReference callReference;
    private Object instance;
    private long startTime;
    private long endTime;
    private long childTime;

    public CallInfo(CallReference callReference, Object instance) {
        this.callReference = callReference;
        this.instance = instance;
    }

    public CallReference getCallReference() {
        return callReference;
    }

    public Object getInstance() {
        return instance;
    }

    void start() {
        startTime = System.nanoTime();
    }

    void end() {
        endTime = System.nanoTime();
    }

    void addChildTime(double time) {
        // The child's elapsed nanoseconds arrive as a double and are truncated to whole
        // nanoseconds before they are added.
        childTime += (long) time;
    }

    public double getElapsedTime() {
        return endTime - startTime;
    }

    public double getElapsedTimeWithOutChild() {
        // Example: a call from 0 to 10000 ns whose children took 3000 ns gives 7000 ns without
        // children.
        return getElapsedTime() - childTime;
    }
}
