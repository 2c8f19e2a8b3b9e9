/*
 * Stand-in for IBM MQ's base-class queue (the served client needs a real queue manager, which
 * can't run here): a queue of the ActiveMQ broker behind MQQueueManager. A put sends the message's
 * body as a JMS text message, with its format and user id as the JMS_IBM_Format and JMSXUserID
 * properties and its reply-to queue as the JMS reply-to.
 */
package com.ibm.mq;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MQQueue {

    private final String name;

    private final Session session;

    private final MessageProducer producer;

    MQQueue(String name, Session session) throws JMSException {
        this.name = name;
        this.session = session;
        producer = session.createProducer(session.createQueue(name));
    }

    public void put(MQMessage message, MQPutMessageOptions options) throws MQException {
        try {
            TextMessage sent = session.createTextMessage(message.getBody());
            if (message.format != null) {
                sent.setStringProperty("JMS_IBM_Format", message.format);
            }
            if (message.userId != null) {
                sent.setStringProperty("JMSXUserID", message.userId);
            }
            if (message.replyToQueueName != null) {
                sent.setJMSReplyTo(session.createQueue(message.replyToQueueName));
            }
            producer.send(sent);
        } catch (JMSException e) {
            throw new MQException(name + ": " + e.getMessage(), e);
        }
    }

    public void close() throws MQException {
        try {
            session.close();
        } catch (JMSException e) {
            throw new MQException(name + ": " + e.getMessage(), e);
        }
    }
}
