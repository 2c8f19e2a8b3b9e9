/*
 * Writes slot times for three messages with MessageLatencyWriter, then reads the file back through
 * FileLatencyProvider and LatencyAnalyzer. It checks the count, average, maximum and minimum of
 * the gap between slot 0 and slot 2.
 */
package com.ixnodor.transform.runtime.external.client.performance;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Latencies written by MessageLatencyWriter are read back by the latency analyzer, which measures
 * the time between two of the slots of each message.
 */
public class MessageLatencyWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenLatenciesAreAnalyzedBetweenTwoSlots() throws Exception {
        String file = new File(folder.getRoot(), "run.latency").getPath();
        MessageLatencyWriter writer = new MessageLatencyWriter(file);
        writer.writeSlotInfo(new String[] {"send", "parse", "receive"});
        // The gaps from slot 0 to slot 2 are 110−100=10, 230−200=30 and 320−300=20. That gives an
        // average of 20, a maximum of 30 and a minimum of 10, as asserted below.
        long[][] messages = {{100, 104, 110}, {200, 201, 230}, {300, 302, 320}};
        for (long[] times : messages) {
            MessageLatencySlots latency = new MessageLatencySlots(3);
            for (int i = 0; i < times.length; i++) {
                // setTime takes the time first and the slot index second.
                latency.setTime(times[i], i);
            }
            writer.writeLatency(latency);
        }
        // The writer is closed before the analyzer opens the same file.
        writer.close();

        LatencyInfo info = new LatencyAnalyzer(new FileLatencyProvider(file, 0, 2, 0)).compute(2);
        assertEquals(3, info.totalCount);
        assertEquals((10 + 30 + 20) / 3.0, info.average, 1e-9);
        assertEquals(30, info.maxLatency, 1e-9);
        assertEquals(10, info.minLatency, 1e-9);
    }
}
