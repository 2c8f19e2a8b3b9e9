/*
 * Fixed-size MessageLatency backed by a long array with one entry per slot, filled by the reader
 * through setTime; indices outside 0 to nslots-1 throw ArrayIndexOutOfBoundsException.
 */
package com.ixnodor.transform.runtime.external.client.performance;

public class MessageLatencySlots implements MessageLatency
{
	long[] slots;
	public MessageLatencySlots(int nslots)
	{
		slots=new long[nslots];
	}

	public long getTime(int i)
	{
		return slots[i];
	}

	public void setTime(long time,int i)
	{
		slots[i] = time;
	}

	public int getSlots()
	{
		return slots.length;
	}
}
