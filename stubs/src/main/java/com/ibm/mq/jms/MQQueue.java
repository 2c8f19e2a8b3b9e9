/*
 * Stand-in for IBM MQ's JMS queue (the served client needs a real queue manager, which can't run
 * here): see MQDestination.
 */
package com.ibm.mq.jms;

import javax.jms.Queue;

public interface MQQueue extends MQDestination, Queue {
}
