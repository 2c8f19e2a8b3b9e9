package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.InitializationException;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;

/**
 * This interface provides basic features required to use a queue.
 */ 
public interface QueueAdapter extends TopicAdapter  {

	/**
	 * Builds the queue connection factory from the given properties. It can fail either in the
	 * adapter's own setup or in JMS.
	 */
	public QueueConnectionFactory createConnectionFactory(Properties props)
			throws InitializationException , JMSException;
	
	/**
	 * Looks up the queue for the given queue manager through the supplied session.
	 */
	public Queue getQueue(String queueManager, QueueSession session, Properties props)
			throws JMSException;

	/**
	 * Creates a message to be sent out over the JMS channel and queue.
	 * 
	 * @param message
	 *            The message which is to be converted to a JMS message
	 * @return The JMS message created from the specified message
	 * @throws TransformException
	 * @throws JMSException
	 */
	public Message createMessage(Object message, QueueSession session)
			throws TransformException, JMSException;

}
