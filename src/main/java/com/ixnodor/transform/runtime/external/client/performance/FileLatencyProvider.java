/*
 * Supplies elapsed times from a binary latency file. Each next() pulls one record from a
 * MessageLatencyReader, and getElapsedTime subtracts that record's timeslot1 time from its
 * timeslot2 time. reset closes the reader and opens a new one on the same file, so a second pass
 * skips the same leading records again.
 */
package com.ixnodor.transform.runtime.external.client.performance;

import java.io.IOException;

public class FileLatencyProvider implements LatencyProvider
{
	private String fileName;
	private int timeslot1;
	private int timeslot2;
	private int ignoreStartDataPoints;
	MessageLatencyReader messageLatencyReader;
	MessageLatency messageLatency;
	
	public FileLatencyProvider(String fileName,int timeslot1,int timeslot2
									,int ignoreStartDataPoints) throws IOException
	{
		this.fileName=fileName;
		this.timeslot1=timeslot1;
		this.timeslot2=timeslot2;
		this.ignoreStartDataPoints=ignoreStartDataPoints;
		messageLatencyReader=new MessageLatencyReader(fileName,ignoreStartDataPoints);
	}
	
	public void reset() throws IOException
	{
		messageLatencyReader.close();
		messageLatencyReader=new MessageLatencyReader(fileName,ignoreStartDataPoints);
	}
	
	/**
	 * An IOException while reading is treated as the end of the data.
	 */
	public boolean next()
	{
		try
		{
			messageLatency=messageLatencyReader.read();
			return messageLatency!=null;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Valid only after next() returned true; e.g. slot times 100 and 350 with timeslot1 0 and
	 * timeslot2 1 give 250.
	 */
	public long getElapsedTime()
	{
	    return messageLatency.getTime(timeslot2)-messageLatency.getTime(timeslot1);
	}
	
}
