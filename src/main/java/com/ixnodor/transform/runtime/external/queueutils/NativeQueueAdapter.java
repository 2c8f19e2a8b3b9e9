package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.InitializationException;

import java.util.Properties;

/**
 * A message oriented middle ware (MOM) system which supports messages 
 * passing between remote systems using MQ queues.
 */
public interface NativeQueueAdapter  {
	
	/**
	 * Initializes the adapter.
	 * 
	 * @param props A Properties file containing configuration parameters 
	 * for this adapter
	 */
	public void init(Properties props) throws InitializationException;

	/**
	 * Creates a connection to the channel
	 * @throws TransformException 
	 *
	 */
	public void start() throws TransformException;

	/**
	 * Sends a message to the MQ destination.
	 * 
	 * @param message
	 * 			The message to be sent across the MQ destination
	 * @throws TransformException 
	 */
	public void send(Object message) throws TransformException;


	/**
	 * Shuts down the connection with the channel and the queue.
	 * 
	 */
	public void stop();
	
}
