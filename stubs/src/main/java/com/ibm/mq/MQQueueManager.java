/*
 * Stand-in for IBM MQ's base-class queue manager connection (the served client needs a real queue
 * manager, which can't run here). The queue manager is an ActiveMQ broker, reached at the
 * "hostname" and "port" of the properties as tcp://hostname:port, with the "userID" and
 * "password" given; queues opened on it put their messages to the broker's queue of that name.
 */
package com.ibm.mq;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class MQQueueManager {

    /** The port a queue manager's listener takes when none is given. */
    public static final int DEFAULT_PORT = 1414;

    private final String name;

    private final Connection connection;

    public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException {
        name = queueManagerName;
        Object host = properties.get("hostname");
        Object port = properties.get("port");
        // The "channel" property and the queue manager name play no part in the connection, while
        // IBM MQ connects through that channel to the queue manager of that name.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://"
                + (host == null ? "localhost" : host) + ":" + (port == null ? DEFAULT_PORT : port));
        try {
            connection = factory.createConnection((String) properties.get("userID"),
                    (String) properties.get("password"));
        } catch (JMSException e) {
            throw new MQException(name + ": " + e.getMessage(), e);
        }
    }

    /** Opens the named queue for putting; the other arguments name nothing the broker has. */
    public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
            String dynamicQueueName, String alternateUserId) throws MQException {
        try {
            return new MQQueue(queueName,
                    connection.createSession(false, Session.AUTO_ACKNOWLEDGE));
        } catch (JMSException e) {
            throw new MQException(name + ": " + e.getMessage(), e);
        }
    }

    /** Closes the connection and every queue opened on it. */
    public void disconnect() throws MQException {
        try {
            connection.close();
        } catch (JMSException e) {
            throw new MQException(name + ": " + e.getMessage(), e);
        }
    }
}
