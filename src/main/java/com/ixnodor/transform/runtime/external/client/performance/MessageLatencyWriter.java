/*
 * Writes message latency records to a binary file through a buffered DataOutputStream. The
 * constructor opens the file and writes a version header. writeSlotInfo writes a slot count
 * followed by each slot name. writeLatency appends one long per slot, and a record carries no slot
 * count of its own. After close the stream is null, so writeLatency then writes nothing. main
 * times 100000 writes of generated five-slot records.
 */
package com.ixnodor.transform.runtime.external.client.performance;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * This receives event and writes it to a file.
 */
public class MessageLatencyWriter {
	String fileName;
	private DataOutputStream writer;
	private static final int VERSION = 1;

	public MessageLatencyWriter(String fileName) throws IOException {
		this.fileName = fileName;
		this.writer =  new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));

		// The version int fills the first four bytes of the file, ahead of any slot info or
		// latency records.
		writer.writeInt(VERSION);
	}

	public void writeSlotInfo(String strings[]) throws IOException {
		// The name count comes first, and each name follows as length-prefixed modified UTF-8 from
		// writeUTF.
		writer.writeInt(strings.length);
		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			writer.writeUTF(string);

		}
	}

	/**
	 * Being synchronized with close, a record is written either wholly before the stream is closed
	 * or not at all.
	 */
	public synchronized void writeLatency(MessageLatency messageLatency) throws IOException {
		if ( writer != null) {
			// Each slot time is written as a long
			int slots = messageLatency.getSlots();
			for (int i = 0; i < slots; i++) {
				writer.writeLong( messageLatency.getTime(i));
			}
		}
	}

	public synchronized void close() throws IOException {
		writer.flush();
		writer.close();
		// Clearing the field makes later writeLatency calls do nothing.
		writer = null;
	}

	public static void main(String[] args) throws IOException {
		MessageLatencyWriter w = new MessageLatencyWriter("latency.out");
		MessageLatency latency = prepareLatencyDataTest();
		long t1 = System.currentTimeMillis();
		for ( int i = 0; i < 100000; i++) {
			latency = prepareLatencyDataTest();
			w.writeLatency(latency);
		}
		long t2 = System.currentTimeMillis();
		System.out.println("Time taken =" + (t2-t1));
		w.close();
	}

	static Random rand = new Random(); 
	private static MessageLatency prepareLatencyDataTest() {
		MessageLatencySlots l1 = new MessageLatencySlots(5);
		long currentTimeMillis = System.currentTimeMillis();
		l1.setTime(currentTimeMillis, 0);
		l1.setTime(currentTimeMillis+1, 1);
		l1.setTime(currentTimeMillis+2, 2);
		l1.setTime(currentTimeMillis+3, 3);
		// nextInt(5) returns 0 to 4, so slot 4 is 0 to 4 ms after slot 0.
		l1.setTime(currentTimeMillis+ rand.nextInt(5), 4);
		return l1;
	}
}
