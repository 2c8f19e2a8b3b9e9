/*
 * Publishes messages to a JMS topic and supplies the session and topic for subscribing. It follows
 * the queue adapter's life cycle: init stores the properties and opens the connection, session and
 * topic, start starts the connection, and send makes up to three attempts, tearing down and
 * rebuilding between failures. It differs by creating a new publisher for every message instead of
 * caching one, and by resolving a string reply-to as a topic.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.OutputHandler;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;

import java.util.Properties;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class JMSTopicAdapter implements NativeQueueAdapter, JMSAdapterBase {
    JMSMessageTransformer messageTransformer=new JMSMessageTransformer();	
	public static final int RETRIES = 3;

    String queueName;
	String userName;
	String password;
	protected TopicConnection connection;
	protected Topic topic;
	protected TopicSession session;
	Properties props;
	QueueUtilities queueUtils;

 
	public JMSTopicAdapter() {
	}



	public void init(Properties props) throws InitializationException {
		this.props = props;
		initializeQueue(props);
	}
	void initializeQueue(Properties props) throws InitializationException {
		try {
			// The name comes from topic.name but is kept in queueName, which is what
			// getDisplayString returns.
			queueName = OutputHandler.getPropertyNoNull(props, "topic.name");
			userName = props.getProperty("user.name");
			password = props.getProperty("user.password");
			queueUtils = new QueueUtilities(props);
			TopicConnectionFactory factory = queueUtils.getTopicConnectionFactory();

			if (userName != null) {
				connection = factory.createTopicConnection(userName, password);
			} else {
				connection = factory.createTopicConnection();
			}
			session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			topic = queueUtils.getTopic(session);

		} catch (JMSException e) {
			Exception linkedException = e.getLinkedException();
			if (linkedException != null) {
				linkedException.printStackTrace();
			}
			InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT110", e.getMessage());
			ie.setDetail(e);
			throw ie;
		}
	}



	public String getDisplayString() {
		return queueName;
	}



	public Session getSession() {
		return session;
	}



	public Destination getDestination() {
		return topic;
	}
	public MessageConsumer createMessageConsumer() throws JMSException {
		return createReceiver();
	}
 

	void shutDownQueue() {
		try {
			// Session and connection are closed independently, session first; there is no cached
			// publisher to close.
			if (session != null) {
				session.close();
			}
		} catch (JMSException e) {
			//nothing to do if close fails
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (JMSException e) {
			//nothing to do if close fails
		}
		// A null session is the signal sendMessage uses to reconnect on its next attempt.
		session = null;
		connection = null;
	}
	void reconnect() throws TransformException {
		shutDownQueue();
		try {
			initializeQueue(props);
		} catch (InitializationException e) {
		    throw new TransformException(e.getMessage(), e.getDetail());  
		
		}
	}

	public void start() throws TransformException {
		try {
			// Subscribers made from this session receive messages only after the connection is
			// started.
			connection.start();
		} catch (JMSException e) {
			throw new TransformException("Queue connection error", e);
		} 
	}

	/**
	 * createSubscriber gives a non-durable subscriber, so messages published while it is inactive
	 * are not kept for it.
	 */
	public TopicSubscriber createReceiver() throws JMSException {
		TopicSubscriber receiver = session.createSubscriber(topic);
		return receiver;
	}


	public void send(Object message) throws TransformException {
		try {
			sendMessage(message);
		} catch (JMSException e) {
			TransformException te = ClientResource.createFormatted(TransformException.class,"CLNT111", e.getMessage());
			te.setDetail(e);
			throw te;
		} 	}

	public void stop() {
		shutDownQueue();
	}
	private void sendMessage(Object output) throws JMSException, TransformException {
		int i = 0;
		// Same three-attempt loop as the queue adapter: a JMSException closes everything, the next
		// attempt reconnects, and only the last failure is rethrown.
		while (i < RETRIES) {
			if (session == null) {
				reconnect();
			}
			try {
				Message message = createMessage(output);
				if (output instanceof RawMessage) {
					writeProperties(message, session, (RawMessage) output);
				}
			
				// A publisher is opened and closed per message; if send throws, the publisher is
				// left to be closed along with the session in shutDownQueue.
				TopicPublisher sender = session.createPublisher(topic);
				sender.send(message);
				sender.close();
				
				
				// The provider sets the message ID during send, so it is copied back only
				// afterwards.
				updateMessageId(output, message);
				break;
			} catch (JMSException e) {
				if (i == RETRIES - 1) {
					throw e;
				}
				shutDownQueue();
			}
			++i;
		}
	}
	private void updateMessageId(Object output, Message message) throws JMSException {
		if (output instanceof RawMessage) {
			RawMessage rawMessage=(RawMessage) output;
			PropertyMap headerProperties = rawMessage.getProperties("jmsHeader");

			String messageId = message.getJMSMessageID();
			headerProperties.setStringProperty("MessageID", messageId);
		}
	}
	private static void writeProperties(Message message, Session session, RawMessage rawMessage) {
		PropertyMap headerProperties = rawMessage.getProperties("jmsHeader");
		Object replyToQueueObject = headerProperties.getProperty("ReplyTo");
		// A Destination is used as given, and a string is treated as a topic name; any
		// JMSException is ignored so the message still goes out.
		if (replyToQueueObject != null) {
			try {
				if (replyToQueueObject instanceof Destination) {
					message.setJMSReplyTo((Destination) replyToQueueObject);
				} else {
					Destination replyToQueue = session.createTopic((String) replyToQueueObject);
					message.setJMSReplyTo(replyToQueue);
				}

			} catch (JMSException e) {
			}
		}
		
	}
	private Message createMessage(Object value) throws JMSException, TransformException {
		return queueUtils.createTopicMessage(value, session);

	}

}
