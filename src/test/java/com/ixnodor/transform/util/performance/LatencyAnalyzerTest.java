/*
 * Writes small latency files with MessageLatencyWriter and reads them back with LatencyAnalyzer to
 * check the statistics it computes. Each record holds one time per slot, and the analyzer is told
 * which slot starts a gap and which ends it. The writer is closed before the analyzer opens the
 * file.
 */
package com.ixnodor.transform.util.performance;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LatencyAnalyzerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A file written by MessageLatencyWriter is read back by the analyzer, which skips the leading
     * records it is told to and measures the gap between the two slots.
     */
    @Test
    public void computeMeasuresTheGapBetweenTwoSlots() throws Exception {
        File file = tmp.newFile("run.latency");
        MessageLatencyWriter writer = new MessageLatencyWriter(file.getPath());
        // Slot names go in before any record, two of them to match the two slots each
        // MessageLatency is created with.
        writer.writeSlotInfo(new String[] { "sent", "received" });
        // Received minus sent gives gaps of 999, 100, 300 and 200.
        long[][] records = { { 0, 999 }, { 1000, 1100 }, { 2000, 2300 }, { 3000, 3200 } };
        for (long[] record : records) {
            MessageLatency latency = new MessageLatency(2);
            latency.setTime(record[0], MessageLatency.SENT_TIME);
            latency.setTime(record[1], MessageLatency.RECEIVE_TIME);
            writer.writeLatency(latency);
        }
        writer.close();

        LatencyAnalyzer analyzer = new LatencyAnalyzer(file.getPath(), MessageLatency.SENT_TIME, MessageLatency.RECEIVE_TIME);
        analyzer.setIgnoreStartDataPoints(2);
        LatencyInfo info = analyzer.compute();

        // The expected figures match the last three gaps, 100, 300 and 200: mean 200, max 300, min
        // 100, and a standard deviation of 100, the square root of the squared deviations 10000 +
        // 10000 + 0 divided by n - 1 = 2.
        assertEquals(3, info.totalCount);
        assertEquals(200.0, info.average, 0.0);
        assertEquals(100.0, info.std, 0.0);
        assertEquals(300.0, info.maxLatency, 0.0);
        assertEquals(100.0, info.minLatency, 0.0);
    }

    /**
     * With the slots given in reverse every gap is negative, and those records count in the first
     * bucket.
     */
    @Test
    public void computeCountsNegativeGapsInTheFirstBucket() throws Exception {
        File file = tmp.newFile("reversed.latency");
        MessageLatencyWriter writer = new MessageLatencyWriter(file.getPath());
        writer.writeSlotInfo(new String[] { "sent", "received" });
        // Three records, sent at 0, 1000 and 2000, each received 100 later.
        for (long sent = 0; sent < 3000; sent += 1000) {
            MessageLatency latency = new MessageLatency(2);
            latency.setTime(sent, MessageLatency.SENT_TIME);
            latency.setTime(sent + 100, MessageLatency.RECEIVE_TIME);
            writer.writeLatency(latency);
        }
        writer.close();

        // With the slots swapped, each gap is sent minus received, -100.
        LatencyAnalyzer analyzer = new LatencyAnalyzer(file.getPath(), MessageLatency.RECEIVE_TIME, MessageLatency.SENT_TIME);
        analyzer.setIgnoreStartDataPoints(0);
        LatencyInfo info = analyzer.compute();

        // All three negative gaps land in bucket 0, which therefore holds 100 percent.
        assertEquals(100.0, info.distributionPercentage[0], 0.0);
    }
}
