/*
 * One record from a latency file: a fixed number of timestamps indexed by slot. The constants name
 * slots 0 to 4.
 */
package com.ixnodor.transform.util.performance;

public class MessageLatency {
	
	public static final int SENT_TIME = 0;
	public static final int RECEIVE_TIME = 1;
	public static final int PARSE_TIME = 2;
	public static final int PROCESS_TIME = 3;
	public static final int PUBLISH_TIME = 4;
	
	long[] slots;
	public MessageLatency(int nslots) {
		this.slots = new long[nslots];
	}
	/**
	 * An index outside 0 to getSlots() minus one throws ArrayIndexOutOfBoundsException.
	 */
	public long getTime(int slot) {
		return slots[slot];
	}
	public void setTime(long time, int slot) {
		this.slots[slot] = time;
	}
	public int getSlots() {
		return slots.length;
	}
}
