/*
 * Records message latency samples in a binary file through a buffered DataOutputStream. The
 * constructor opens the file and writes an int version header, writeLatency appends one long per
 * slot of each MessageLatency, and writeSlotInfo writes a count followed by UTF strings. close
 * flushes, closes and nulls the stream, so later writeLatency calls write nothing.
 */
package com.ixnodor.transform.util.performance;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MessageLatencyWriter {
    String fileName;
    private DataOutputStream writer;
    private static final int VERSION = 1; 

    public MessageLatencyWriter(String fileName) throws IOException {
        this.fileName = fileName;
        writer = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
        writer.writeInt(VERSION);
    }

    public synchronized void writeLatency(MessageLatency messageLatency) throws IOException {
        if (writer != null) {
            int slots = messageLatency.getSlots();
            for (int i = 0; i < slots; ++i) {
                writer.writeLong(messageLatency.getTime(i));
            }
        }
    }
    
    public void writeSlotInfo(String[] strings) throws IOException {
        writer.writeInt(strings.length);
        for (String string : strings) {
            writer.writeUTF(string);
        }
    }
    
    public synchronized void close() throws IOException {
        writer.flush();
        writer.close();
        writer = null;
    }

}
