/*
 * Reads a binary latency file laid out for DataInputStream: an int version, an int slot count, one
 * modified-UTF slot name per slot, then records of one long per slot. The constructor consumes the
 * header, and each read returns the next record as a MessageLatency, or null at end of file.
 */
package com.ixnodor.transform.runtime.external.client.performance;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

public class MessageLatencyReader
{
	long[] times;
	int version;
	int timeSlots;
	DataInputStream inputStream;
	int dataPoints;
	private int ignoreStartDataPoints;
	String[] slotNames;
	
	MessageLatencyReader(String fileName,int ignoreStartDataPoints) throws IOException
	{
		this.ignoreStartDataPoints=ignoreStartDataPoints;
		inputStream=new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
		version=inputStream.readInt();
		readSlotInfo();
		times=new long[timeSlots]; 
	}
	
	private void readSlotInfo() throws IOException
	{
		timeSlots=inputStream.readInt();
		slotNames=new String[timeSlots];
		for (int i=0;i<timeSlots;i++)
		{
			slotNames[i]=inputStream.readUTF();
		}
	}
	
	public void close() throws IOException
	{
		inputStream.close();
	}
	
	public String[] getSlotNames()
	{
		return slotNames;
	}
	
	/**
	 * dataPoints counts every record read across calls, so only the first call skips. With
	 * ignoreStartDataPoints 3, records 1 and 2 are discarded and record 3 is returned; with 0 or 1
	 * nothing is skipped.
	 */
	MessageLatency read() throws IOException
	{
		MessageLatency messageLatency=null;
		do
		{
			messageLatency=readImpl();
			dataPoints++;
		}while (messageLatency!=null && dataPoints<ignoreStartDataPoints);
		return messageLatency;
		
	}
	/**
	 * An end of file anywhere inside a record, not only at its start, yields null, so a trailing
	 * partial record is dropped.
	 */
	MessageLatency readImpl() throws IOException
	{
		try
		{
			MessageLatencySlots messageLatency=new MessageLatencySlots(timeSlots);
			for (int i=0;i<timeSlots;i++)
			{
				long time=inputStream.readLong();
				messageLatency.setTime(time,i);
			}
			return messageLatency;
		}
		catch (EOFException e)
		{
			return null;
		}
	}
}
