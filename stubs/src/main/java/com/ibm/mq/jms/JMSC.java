/*
 * Stand-in for IBM MQ's JMS constants (the served client needs a real queue manager, which can't
 * run here): only those the project reads.
 */
package com.ibm.mq.jms;

public interface JMSC {

    /** Client transport over TCP/IP, the only one the stand-in's factories take. */
    int MQJMS_TP_CLIENT_MQ_TCPIP = 1;

    /** Target client that reads the plain message, without JMS headers. */
    int MQJMS_CLIENT_NONJMS_MQ = 1;
}
