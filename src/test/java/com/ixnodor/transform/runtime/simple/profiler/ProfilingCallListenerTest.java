/*
 * Drives a ProfilingCallListener by hand with the start and end events of two nested calls, twice
 * over. It then consolidates the Profiler and checks its per-call references and its dump.
 */
package com.ixnodor.transform.runtime.simple.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The profiler of the simple server: nested calls reported by the pooling proxies are counted per
 * element and method, and a call's own time leaves out the calls it made.
 */
public class ProfilingCallListenerTest {

    @Test
    public void nestedCallsAreCountedAndTheirTimeIsNotChargedTwice() throws Exception {
        Profiler profiler = new Profiler();
        ProfilingCallListener listener = new ProfilingCallListener(profiler);
        // Each pass nests map inside run, so run's own time leaves out the sleep, while map's own
        // time includes it.
        for (int i = 0; i < 2; i++) {
            listener.onCallStart("OrderFlow", "flow", "run");
            listener.onCallStart("OrderMapping", "mapping", "map");
            Thread.sleep(20);
            listener.onCallEnd("OrderMapping", "mapping", "map");
            listener.onCallEnd("OrderFlow", "flow", "run");
        }
        // The checks below read totals only after consolidation.
        profiler.consolidate();

        CallReference run = profiler.getCallReference("OrderFlow", "run");
        CallReference map = profiler.getCallReference("OrderMapping", "map");
        assertEquals(2, run.getTotalCalls());
        assertEquals(2, map.getTotalCalls());
        // Two sleeps of 20 ms give at least 40 ms, written as 40e6, so times are held in
        // nanoseconds.
        assertTrue(map.getTotalElapsedTime() >= 40e6);
        assertTrue(run.getTotalElapsedTime() >= map.getTotalElapsedTime());
        assertTrue(run.getTotalElapsedTimeWithoutChild() < map.getTotalElapsedTimeWithoutChild());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        profiler.dump(new PrintStream(out, true));
        String[] lines = out.toString().trim().split("\\R");
        // The first line is not checked. The other two each start with element, method and call
        // count.
        assertEquals(3, lines.length);
        assertTrue(lines[1].startsWith("OrderFlow,run,2,"));
        assertTrue(lines[2].startsWith("OrderMapping,map,2,"));
    }
}
