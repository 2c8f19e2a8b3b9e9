/*
 * Reads a binary latency file in order through DataInputStream. The file holds an int version, an
 * int slot count and one modified-UTF name per slot, then records of that many longs each. The
 * constructor consumes the header, so read returns only records. Each reader goes through the file
 * once from start to end.
 */
package com.ixnodor.transform.util.performance;

import com.ixnodor.transform.io.SafeFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

public class MessageLatencyReader {
	long[] times;
	int version;
	int timeSlots;
	DataInputStream inputStream;
	int dataPoints;
	private int ignoreStartDataPoints;
	String[] slotNames;
	
	MessageLatencyReader(String fileName, int ignoreStartDataPoints) throws IOException {
		this.ignoreStartDataPoints = ignoreStartDataPoints;
		SafeFile.doFileCheck(fileName);
		inputStream = new DataInputStream( new BufferedInputStream(new FileInputStream(fileName)));
		version = inputStream.readInt();
		readSlotInfo();
		this.times = new long[timeSlots];
	}
	
	private void readSlotInfo() throws IOException {
		timeSlots = inputStream.readInt();
		slotNames = new String[timeSlots];
		for (int i = 0; i < timeSlots ; i++) {
			slotNames[i] = inputStream.readUTF();
		}
	}
	
	public String[] getSlotNames() {
		return slotNames;
	}
	
	/**
	 * The first call keeps reading until the running record counter reaches ignoreStartDataPoints
	 * and returns the last record read, so with 4000 the first record returned is the 4000th.
	 * Later calls return one record each, and with 0 or 1 nothing is skipped.
	 */
	MessageLatency read() throws IOException {
		MessageLatency messageLatency = null;
		// skip the first ignoreStartDataPoints records
		do {
			messageLatency = readImpl();
			dataPoints++;
		} while (messageLatency != null && dataPoints < ignoreStartDataPoints);
		return messageLatency;
	}
	
	/**
	 * End of file, including a file cut off mid-record, yields null, and any partial record is
	 * dropped.
	 */
	MessageLatency readImpl() throws IOException {
		try {
			MessageLatency messageLatency = new MessageLatency(timeSlots);
			for (int i = 0; i < timeSlots; i++) {
				long time = inputStream.readLong();
				messageLatency.setTime(time, i);
			}
			return messageLatency;
		} catch(EOFException e) {
			return null;
		}
	}
}
