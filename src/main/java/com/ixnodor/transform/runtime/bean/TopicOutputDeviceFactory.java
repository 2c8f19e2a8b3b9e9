/*
 * Publishes objects as JMS messages to a topic found through JNDI. init must run before
 * sendMessage: it looks up the topic connection factory and the topic, opens a non-transacted
 * auto-acknowledge session and starts the connection, keeping them in inherited fields. Each
 * message is tagged with the device name in its "device" string property.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class TopicOutputDeviceFactory extends AbstractJMSOutputDeviceFactory {

    public static final String DEFAULT_FACTORY_NAME = "TransformTopicConnectionFactory";
    String factoryName;
    String topicName;

    public TopicOutputDeviceFactory(String topicName, String factoryName, OutputProtocol protocol) {
        super(protocol);
        this.topicName = topicName;
        this.factoryName = factoryName;
    }

    public TopicOutputDeviceFactory(String topicName, OutputProtocol protocol) {
        this(topicName, DEFAULT_FACTORY_NAME, protocol);
    }

    public void init() throws NamingException, JMSException {
        // Both names go through getLookupName before lookup, and each lookup uses its own
        // InitialContext.
        connection = ((TopicConnectionFactory)new InitialContext().lookup(getLookupName(factoryName))).createTopicConnection();
        destination = (Topic) new InitialContext().lookup(getLookupName(topicName));
        session = ((TopicConnection)connection).createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        connection.start();
    }

    protected void sendMessage(Object o, String deviceName) throws JMSException, TransformException {
        Message msg = createMessage(o);
        msg.setStringProperty("device", deviceName);
        // A publisher is created and closed for every message, so none is kept between calls.
        TopicPublisher publisher = ((TopicSession)session).createPublisher((Topic)destination);
        publisher.publish(msg);
        publisher.close();
    }

}
