/*
 * Common contract for the queue and topic JMS adapters, letting callers start, stop, name the
 * destination and create consumers without knowing which kind they hold.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.TransformException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

public interface JMSAdapterBase {
    public void start() throws TransformException;
    public MessageConsumer createMessageConsumer() throws JMSException;
    public void stop();
    public String getDisplayString();
    public Session getSession();
    public Destination getDestination();
}
