/*
 * Stand-in for IBM MQ's base-class exception (the served client needs a real queue manager, which
 * can't run here): an error of the stand-in queue manager, with the broker's error as its cause.
 */
package com.ibm.mq;

public class MQException extends Exception {

    /**
     * This exception holds only a message and a cause; IBM MQ's MQException carries completion and
     * reason codes.
     */
    public MQException(String message, Throwable cause) {
        super(message, cause);
    }
}
