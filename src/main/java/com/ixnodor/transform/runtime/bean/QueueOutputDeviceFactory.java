/*
 * JMS output device factory that sends messages to a queue. init looks up a QueueConnectionFactory
 * and a Queue by name through JNDI, opens a connection and a session into the inherited fields and
 * starts the connection; sendMessage then posts each message on that session. init must run before
 * sendMessage, since sendMessage uses the session and destination that init sets.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class QueueOutputDeviceFactory extends AbstractJMSOutputDeviceFactory {

	public final static String DEFAULT_FACTORY_NAME = "TransformQueueConnectionFactory";
	String factoryName;
	String queueName;

	public QueueOutputDeviceFactory(String queueName, String factoryName, OutputProtocol outputProtocol) {
		super(outputProtocol);
		this.queueName = queueName;
		this.factoryName = factoryName;
	}

	/**
	 * Uses DEFAULT_FACTORY_NAME as the connection factory name.
	 */
	public QueueOutputDeviceFactory(String destinationName, OutputProtocol outputProtocol) {
		this(destinationName, DEFAULT_FACTORY_NAME, outputProtocol);
	}

	public void init() throws NamingException, JMSException {
		InitialContext ic = new InitialContext();
		QueueConnectionFactory connectionFactory = (QueueConnectionFactory)ic.lookup(getLookupName(factoryName));
		connection = connectionFactory.createQueueConnection();
		destination = (Queue)new InitialContext().lookup(getLookupName(queueName));
		
        // Non-transacted with automatic acknowledgement, so each send takes effect immediately
        // rather than waiting for a commit.
        session = ((QueueConnection)connection).createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
	    connection.start();
	}

	protected void sendMessage(Object message, String deviceName) throws JMSException, TransformException {
		Message jmsMsg = createMessage(message);
		jmsMsg.setStringProperty("device", deviceName);
		QueueSender sender = ((QueueSession) session).createSender((Queue)destination);
		sender.send(jmsMsg);
		sender.close();
	}

}
