/*
 * Stand-in for IBM MQ's JMS destination (the served client needs a real queue manager, which
 * can't run here). The stand-in's sessions are ActiveMQ's, whose queues and topics are the
 * broker's own and never of this type.
 */
package com.ibm.mq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;

public interface MQDestination extends Destination {

    void setTargetClient(int targetClient) throws JMSException;
}
