/*
 * Contract for user-written topic adapters: building a topic connection factory from properties,
 * turning a value into a JMS message for a TopicSession, and resolving a topic by name.
 * QueueUtilities calls methods with these signatures on its adapter for the topic path.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.InitializationException;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

/**
 * An interface that users can use to write adapters 
 * for Topics
 *
 */
public interface TopicAdapter
{
	public TopicConnectionFactory createTopicConnectionFactory(Properties queueProps) throws InitializationException, JMSException ;
	public Message createMessage(Object value, TopicSession session) throws TransformException, JMSException;
	public Topic getTopic(String name, TopicSession session, Properties props) throws JMSException;
}
