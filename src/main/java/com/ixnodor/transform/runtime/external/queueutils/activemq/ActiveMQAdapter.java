/*
 * Builds ActiveMQ connection factories for queues and topics from a single broker URI property,
 * creates destinations by name on a caller's session, and turns arbitrary values into JMS messages
 * through JMSMessageTransformer. The adapter keeps no state between calls, so its methods can be
 * called in any order. The same ActiveMQConnectionFactory class serves both the queue and the
 * topic factory, because it is assigned to both interface types.
 */
package com.ixnodor.transform.runtime.external.queueutils.activemq;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.queueutils.QueueAdapter;
import com.ixnodor.transform.runtime.external.queueutils.TopicAdapter;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ActiveMQAdapter implements QueueAdapter, TopicAdapter {
    /**
     * Both factory methods read this key, so queue and topic connections always go to the same
     * broker URI.
     */
    public static final String QUEUE_ACTIVEMQ_URI = "queue.activemq.uri";
    
    public QueueConnectionFactory createConnectionFactory(Properties props) 
                    throws InitializationException, JMSException {
        String uri = getPropertyNoNull(props, QUEUE_ACTIVEMQ_URI);
        
        QueueConnectionFactory queueConnectionFactory = 
                            new ActiveMQConnectionFactory(uri);
        return queueConnectionFactory;
    }

    public Queue getQueue(String name, QueueSession session, Properties props) throws JMSException {
        Queue queue = session.createQueue(name);
        return queue;
    }

    public Message createMessage(Object value, QueueSession session) throws TransformException, JMSException {
        Message message = JMSMessageTransformer.createJMSMessage(session, value);
        return message;
    }
    
    /**
     * Uses Hashtable.get rather than getProperty, so defaults chained into the Properties object
     * are not consulted. A missing key fails with CLNT135 naming the key. A value that is not a
     * String fails with a ClassCastException.
     */
    protected static String getPropertyNoNull(Properties props, String name) throws InitializationException {
        String value = (String) props.get(name);
        if (value == null) {
            throw InitializationException.createInitializationExceptionFormatted("CLNT135", name);
        }
        return value;
    }

    /**
     * Mirrors createConnectionFactory and reads the same queue URI property, so no topic-specific
     * setting exists.
     */
    public TopicConnectionFactory createTopicConnectionFactory(Properties props) throws InitializationException, JMSException {
        String uri = getPropertyNoNull(props, QUEUE_ACTIVEMQ_URI);
        
        TopicConnectionFactory queueConnectionFactory = 
                            new ActiveMQConnectionFactory(uri);
        return queueConnectionFactory;
    }

    public Message createMessage(Object value, TopicSession session) throws TransformException, JMSException {
        Message message = JMSMessageTransformer.createJMSMessage(session, value);
        return message;
    }

    public Topic getTopic(String name, TopicSession session, Properties props) throws JMSException {
        Topic queue = session.createTopic(name);
        return queue;
    }
}
