/*
 * Stand-in for IBM MQ's base-class message (the served client needs a real queue manager, which
 * can't run here): the descriptor fields that are set on it, and the text written to its body.
 * MQQueue.put hands it on to the broker as a JMS text message.
 */
package com.ibm.mq;

import java.io.IOException;

public class MQMessage {

    /**
     * MQQueue.put never sends report, applicationIdData or replyToQueueManagerName; IBM MQ carries
     * them in the message descriptor.
     */
    public int report;

    public String applicationIdData;

    public String replyToQueueManagerName;

    public String replyToQueueName;

    public String userId;

    public String format;

    private final StringBuilder body = new StringBuilder();

    /** Appends the text to the body. */
    public void writeString(String text) throws IOException {
        body.append(text);
    }

    String getBody() {
        return body.toString();
    }
}
