/*
 * Receives at most one message from the queue configuration named in args[0] and converts it to a
 * RawMessage. Optional arguments give a timeout and a JMS selector. receive relies on
 * QueueBase.initializeQueueConnection to set nativeQueueAdapter, and that adapter must be a
 * JMSAdapter. Each call opens a consumer, waits once, closes it and stops the connection.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.handler.IInvokable;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

/**
 * The Receive object is responsible for receiving the message from the queue
 * and transforming it to a RawMessage.
 *
 */
public class Receive extends QueueBase implements IInvokable{
    protected static Log log = LogFactory.getLog(Receive.class);
	
	JMSMessageTransformer jmsMessageTransformer = new JMSMessageTransformer();
	
	public Receive() {
		super();
	}
	
	
	/**
	 * Run the method
	 */
	public Object run(Object[] args, TransformContext cxt) throws TransformException
	{
		// Zero when no timeout argument is given. A JMS receive with 0 blocks until a message
		// arrives.
		long timeout = 0;
		String queueConfigName = (String) args[0];
		if ( args.length > 1 ) {
			timeout =  toTimeOut(args[1]);
		}
		
		String selector = null;
		// args[2], when present, must be a String and is passed as the message selector.
		if( args.length > 2 ) { //use selector
			selector = (String) args[2];
		}
			
		 return receive(queueConfigName, timeout, selector, cxt);
	}
	
	/**
	 * Accepts an Integer or a decimal String, for example "5000" gives 5000. Any other type throws
	 * ClassCastException, and a non-numeric string throws NumberFormatException.
	 */
	static long toTimeOut( Object arg ) {
		Object timeOutObj = arg;
		long timeout;
		if ( timeOutObj instanceof Integer ) {
			timeout =  ((Integer)timeOutObj).intValue();
		} else {
			String timeOutStr =  (String) timeOutObj;
			timeout = Integer.parseInt(timeOutStr);
		}
		return timeout;
	}
	
    /**
     * Receive a message from the queue. 
     * @param queueConfigName
     * @param timeOutMilliseconds
     * @param selector
     * @param cxt
     */
	public Object receive(String queueConfigName, long timeOutMilliseconds, String selector,  TransformContext cxt) throws TransformException
    {
		initializeQueueConnection(queueConfigName);
		

		JMSAdapter jmsAdapterBase;
		MessageConsumer consumer;
		Session session;  
		try {
			// A ClassCastException here is not caught, because only JMSException is handled below.
			jmsAdapterBase = (JMSAdapter)nativeQueueAdapter;
			session = jmsAdapterBase.getSession();
			// A null selector passed to createConsumer means no filtering, so both branches create
			// the same consumer shape.
			if (selector == null) {
				consumer =  session.createConsumer( jmsAdapterBase.getQueue(), selector);
			}
			else {
				consumer =  session.createConsumer( jmsAdapterBase.getQueue(), selector);
			}
			// Returns null if the timeout passes with no matching message.
			Message message =  consumer.receive(timeOutMilliseconds);
			consumer.close();		
			
			
			RawMessage outputMessage = null;
			if ( message != null  )  
			{
				// A null message skips conversion, so the method returns null after the timeout.
				outputMessage =  jmsMessageTransformer.createRawMessage(message);
			}
	        
			//stop the connection
			stopQueueConnection(consumer);
			return outputMessage;
			
	    } catch (JMSException e) {
	        e.printStackTrace();
	    }
	    return null;
	}





	/**
	 * The consumer argument is not used. It simply delegates to QueueBase.stopQueueConnection.
	 */
	protected void stopQueueConnection(MessageConsumer consumer)throws JMSException {
		super.stopQueueConnection();
	}
    
	

}
