/*
 * Sends one RawMessage through the adapter that QueueBase sets up for the queue configuration
 * named in args[0]. run converts args[1] with QueueBase.toRawMessage before send.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.handler.IInvokable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class Send extends QueueBase implements IInvokable{	

	protected static Log log = LogFactory.getLog(Send.class);
	
	public Send()
	{
		super();
	}
	
	/**
	 * Sends args[1] to the queue configured by args[0]
	 */
	public Object run(Object[] args, TransformContext cxt) throws TransformException
	{
		String queueConfigName = (String) args[0];
		RawMessage message = toRawMessage(args[1]);
		return send(queueConfigName, message, cxt);
	}
	
    /**
     * Send the message to the queue 
     * @param queueConfigName
     * @param message
     * @param cxt
     */
	public Object  send(String queueConfigName, RawMessage message, TransformContext cxt ) throws TransformException
	{
		// Must run first, because it sets nativeQueueAdapter, which the send call below uses.
		initializeQueueConnection(queueConfigName);
		try
		{
			// Always returns null on success. A TransformException propagates unchanged.
			nativeQueueAdapter.send(message);
			return null;
			} catch(TransformException e)
			{
				throw e;
			}
	}	
}
