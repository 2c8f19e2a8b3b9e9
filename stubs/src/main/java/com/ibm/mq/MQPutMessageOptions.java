/*
 * Stand-in for IBM MQ's put message options (the served client needs a real queue manager, which
 * can't run here). The ActiveMQ broker behind the stand-in queue manager takes every message field
 * as given, so the options asked for change nothing.
 */
package com.ibm.mq;

public class MQPutMessageOptions {

    public int options;
}
