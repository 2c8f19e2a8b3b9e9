/*
 * Builds JMS connection factories, destinations and messages for the com.sun.messaging provider,
 * for both point-to-point queues and publish/subscribe topics. Both factory methods read the
 * queue.jmq.args property through getPropertyNoNull and pass the whole string to the provider's
 * factory constructor. getPropertyNoNull throws an InitializationException when the property is
 * absent. Destinations are created by name on the caller's session, and JMSMessageTransformer
 * builds messages from the given object and session.
 */
package com.ixnodor.transform.runtime.external.queueutils.jmq;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.queueutils.QueueAdapter;
import com.ixnodor.transform.runtime.external.queueutils.TopicAdapter;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;

import java.util.Properties;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

public class JMQAdapter implements QueueAdapter, TopicAdapter {
    /**
     * Property key whose value goes unchanged to both provider connection factory constructors.
     */
    public static final String JMQ_ARGS					= "queue.jmq.args";

    public QueueConnectionFactory createConnectionFactory(Properties props) throws InitializationException {
        String jmqArgs;
        jmqArgs = getPropertyNoNull(props, JMQ_ARGS);
        tokenizeString(jmqArgs, ",");

        QueueConnectionFactory queueConnectionFactory = new com.sun.messaging.QueueConnectionFactory(jmqArgs);
        return queueConnectionFactory;
    }

    public Queue getQueue(String name, QueueSession session, Properties props) throws JMSException {
        return session.createQueue(name);
    }

    public Message createMessage(Object object, QueueSession session) throws TransformException, JMSException {
        return JMSMessageTransformer.createJMSMessage(session, object);
    }

    /**
     * Splits on commas and trims each piece: "a, b ,c" gives a, b and c, and an empty string gives
     * an empty array.
     */
    static String[] tokenizeString(String str, String delim) {
        StringTokenizer stk = new StringTokenizer(str, ",");
        String[] tokens = new String[stk.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = stk.nextToken().trim();
        }
        return tokens;
    }

    /**
     * Uses Properties.get, so only entries in the table itself are found and not defaults; a
     * missing key throws before any factory is built.
     */
    protected static String getPropertyNoNull(Properties props, String key) throws InitializationException {
        String value = (String) props.get(key);
        if (value == null) {
            throw InitializationException.createInitializationExceptionFormatted("CLNT134", key);
        }
        return value;
    }

	/**
	 * Works like createConnectionFactory but for topics, reading the same queue.jmq.args property.
	 */
	public TopicConnectionFactory createTopicConnectionFactory(Properties props)
			throws InitializationException, JMSException {
        String jmqArgs;
        jmqArgs = getPropertyNoNull(props, JMQ_ARGS);
        tokenizeString(jmqArgs, ",");

        TopicConnectionFactory queueConnectionFactory = new com.sun.messaging.TopicConnectionFactory(jmqArgs);
        return queueConnectionFactory;
	}

	public Message createMessage(Object object, TopicSession session) throws TransformException, JMSException {
        return JMSMessageTransformer.createJMSMessage(session, object);
	}

	public Topic getTopic(String name, TopicSession session, Properties props) throws JMSException {
        return session.createTopic(name);
	}
}
