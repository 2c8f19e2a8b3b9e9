/*
 * Sends messages to a JMS queue and supplies the session and queue for receiving from it. init
 * stores the properties and opens the connection, session, queue and a cached sender, and start
 * then starts the connection. send runs a retry loop that tears everything down after a failed
 * attempt and rebuilds it from the stored properties on the next one. Reply-to and message-ID
 * headers move between a RawMessage's jmsHeader properties and the JMS message.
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
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

public class JMSAdapter implements NativeQueueAdapter, JMSAdapterBase {
    JMSMessageTransformer messageTransformer=new JMSMessageTransformer();	
	/**
	 * Total number of send attempts including the first, not the number of extra retries.
	 */
	public static final int RETRIES = 3;

    String queueName;
	String userName;
	String password;
	protected QueueConnection connection;
	protected Queue queue;
	protected QueueSession session;
	QueueSender sender;
	Properties props;
	QueueUtilities queueUtils;

 
	public JMSAdapter() {
	}



	public void init(Properties props) throws InitializationException {
		// Kept so reconnect can rebuild the connection with the same settings.
		this.props = props;
		initializeQueue(props);
	}
	void initializeQueue(Properties props) throws InitializationException {
		try {
			queueName = OutputHandler.getPropertyNoNull(props, "queue.name");
			userName = props.getProperty("user.name");
			password = props.getProperty("user.password");
			queueUtils = new QueueUtilities(props);
			QueueConnectionFactory factory = queueUtils.getQueueConnectionFactory();

			// Credentials are used only when user.name is set; the password may still be null
			// then.
			if (userName != null) {
				connection = factory.createQueueConnection(userName, password);
			} else {
				connection = factory.createQueueConnection();
			}
			// Non-transacted session with automatic acknowledgement, so received messages need no
			// explicit acknowledge call.
			session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			queue = queueUtils.getQueue(session);
			sender = session.createSender(queue);

		} catch (JMSException e) {
			// The provider's underlying cause is printed before the error is converted to CLNT110.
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



	public Queue getQueue() {
		return queue;
	}

	public Destination getDestination() {
		return queue;
	}
	public MessageConsumer createMessageConsumer() throws JMSException {
		return createReceiver();
	}
 

	void shutDownQueue() {
		try {
			// Each close has its own try, so one failing close does not stop the later ones; the
			// order is sender, then session, then connection.
			if (sender != null) {
				sender.close();
			}
		} catch (JMSException e) {
			//nothing to do if close fails
		}
		try {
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
		// Nulling the fields marks the adapter as disconnected: sendMessage reconnects when
		// session is null and recreates the sender when it is null.
		session = null;
		sender = null;
		connection = null;
	}
	void reconnect() throws TransformException {
		shutDownQueue();
		try {
			initializeQueue(props);
		} catch (InitializationException e) {
		    // Converted so callers of send see a TransformException while keeping the JMS detail.
		    throw new TransformException(e.getMessage(), e.getDetail());  
		
		}
	}

	public void start() throws TransformException {
		try {
			// Receivers made from this session get messages only after the connection is started.
			connection.start();
		} catch (JMSException e) {
			throw new TransformException("Queue connection error", e);
		} 
	}

	public QueueReceiver createReceiver() throws JMSException {
		QueueReceiver receiver = session.createReceiver(queue);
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
	private static void writeProperties(Message message, Session session, RawMessage rawMessage) {
		PropertyMap headerProperties = rawMessage.getProperties("jmsHeader");
		Object replyToQueueObject = headerProperties.getProperty("ReplyTo");
		// ReplyTo may hold a Destination, used directly, or a queue name resolved through the
		// session; a JMSException here is dropped and the message goes out without a reply-to.
		if (replyToQueueObject != null) {
			try {
				if (replyToQueueObject instanceof Destination) {
					message.setJMSReplyTo((Destination) replyToQueueObject);
				} else {
					Queue replyToQueue = session.createQueue((String) replyToQueueObject);
					message.setJMSReplyTo(replyToQueue);
				}

			} catch (JMSException e) {
			}
		}
		}
	private void sendMessage(Object output) throws JMSException, TransformException {
		int i = 0;
		// Example with RETRIES 3: attempt 0 fails and shutDownQueue nulls the session; attempt 1
		// reconnects first and breaks on success; if attempt 2 also fails, its JMSException is
		// rethrown. A failure inside reconnect is a TransformException and leaves the loop at
		// once.
		while (i < RETRIES) {
			if (session == null) {
				reconnect();
			}
			try {
				Message message = createMessage(output);
				if (output instanceof RawMessage) {
					writeProperties(message, session, (RawMessage) output);
				}
				if (sender == null) {
					sender = session.createSender(queue);
				}
				sender.send(message);
				// Done after send because the provider assigns the message ID during send.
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
	protected void updateMessageId(Object output, Message message) throws JMSException {
		if (output instanceof RawMessage) {
			RawMessage rawMessage=(RawMessage) output;
			PropertyMap headerProperties = rawMessage.getProperties("jmsHeader");

			String messageId = message.getJMSMessageID();
			headerProperties.setStringProperty("MessageID", messageId);
		}
	}
	private Message createMessage(Object value) throws JMSException, TransformException {
		return queueUtils.createMessage(value, session);

	}

}
