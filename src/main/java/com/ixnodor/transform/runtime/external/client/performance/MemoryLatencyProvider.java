/*
 * Serves elapsed times from an in-memory long array through a cursor that starts before the first
 * element. next pre-increments the cursor, reset puts it back to -1, and add builds a larger array
 * holding the old values followed by the new ones.
 */
package com.ixnodor.transform.runtime.external.client.performance;

import java.io.IOException;

public class MemoryLatencyProvider implements LatencyProvider
{
	private long[] elapsedTime=new long[0];
	int currentIndex=-1;
	
	public MemoryLatencyProvider()
	{
		
	}
	
	public MemoryLatencyProvider(long[] elapsedTime)
	{
		this.elapsedTime=elapsedTime;
	}
	
	public void add(long[] data)
	{
		long[] newElapsedTime=new long[elapsedTime.length+data.length];
		System.arraycopy(elapsedTime,0,newElapsedTime,0,elapsedTime.length);
		System.arraycopy(data,0,newElapsedTime,elapsedTime.length,data.length);		
		elapsedTime=newElapsedTime;
	}
	
	public void reset() throws IOException
	{
		currentIndex=-1;
	}
	
	public boolean next()
	{
		currentIndex++;
		return currentIndex<elapsedTime.length;
	}
	
	/**
	 * Valid only after next returned true.
	 */
	public long getElapsedTime()
	{
		return elapsedTime[currentIndex];
	}
}
