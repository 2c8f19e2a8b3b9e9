/*
 * Stand-in for IBM MQ's JMS connection factory (the served client needs a real queue manager,
 * which can't run here): the queue manager is an ActiveMQ broker, and the factory hands on to
 * ActiveMQ's own, pointed at tcp://host:port. The broker is its own queue manager over its one
 * transport, so the queue manager's name, the transport and the channel are not needed to reach
 * it.
 */
package com.ibm.mq.jms;

import com.ibm.mq.MQQueueManager;

import org.apache.activemq.ActiveMQConnectionFactory;

public class MQConnectionFactory extends ActiveMQConnectionFactory {

    private String hostName = "localhost";

    private int port = MQQueueManager.DEFAULT_PORT;

    public MQConnectionFactory() {
        pointAtBroker();
    }

    public void setQueueManager(String queueManager) {
    }

    /**
     * Any value is dropped here; IBM MQ's factory throws a JMSException for a transport type it
     * does not know.
     */
    public void setTransportType(int transportType) {
    }

    public void setChannel(String channel) {
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
        pointAtBroker();
    }

    public void setPort(int port) {
        this.port = port;
        pointAtBroker();
    }

    private void pointAtBroker() {
        setBrokerURL("tcp://" + hostName + ":" + port);
    }
}
