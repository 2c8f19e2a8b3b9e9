/*
 * Stand-in for IBM MQ's JMS topic connection factory (the served client needs a real queue
 * manager, which can't run here): see MQConnectionFactory.
 */
package com.ibm.mq.jms;

public class MQTopicConnectionFactory extends MQConnectionFactory {
}
