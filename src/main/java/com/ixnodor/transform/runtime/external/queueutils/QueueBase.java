/*
 * Holds at most one started queue adapter per instance, built lazily from a named configuration
 * that QueueConfigManager supplies. When initializeQueueConnection is asked for a different name,
 * the current adapter is stopped and a new one is opened. While connected, the props field holds
 * the configuration that getQueueName reads.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

import javax.jms.Destination;

public class QueueBase  {

	NativeQueueAdapter nativeQueueAdapter;
	
	private String cachedQueueConfigName;
	Properties props;

	public String getQueueName()  {
		
		String queueName = null;
		// Before initialisation or after stopQueueConnection, props is null and no name is
		// returned.
		if (props != null)  {
			
			queueName = props.getProperty("queue.name");
			if (queueName == null) {
				// Topic configurations are supported by falling back to topic.name when queue.name
				// is absent.
				queueName =  props.getProperty("topic.name");
			}
		}
		return queueName;
	} 
	
	public Destination getDestination()  {
		
		// This needs an initialised adapter that is a JMSAdapterBase.
		Destination destination = ((JMSAdapterBase) nativeQueueAdapter).getDestination();
		return destination;
	}

	void initializeQueueConnection(String queueConfigName) throws TransformException  {
		
		// Repeating the cached name keeps the existing connection; a different name stops it so
		// the block below rebuilds it.
		if (nativeQueueAdapter != null && ! queueConfigName.equals(cachedQueueConfigName))  {
			stopQueueConnection();
		}
		if (nativeQueueAdapter == null)  {
			props = QueueConfigManager.getInstance().getQueueConfiguration(queueConfigName);
			// The name is cached before the null check, so it is recorded even when the lookup
			// fails and an exception is thrown.
			cachedQueueConfigName = queueConfigName;
			if (props == null)  {
				throw new TransformException("No queue configuration with name " + queueConfigName + " defined");
			}
			QueueUtilities utilities = new QueueUtilities(props);
			nativeQueueAdapter = utilities.getNativeQueueAdapter();
			nativeQueueAdapter.start();
		}
	}
	
	protected void stopQueueConnection()  {	
		if (nativeQueueAdapter != null)  {
			nativeQueueAdapter.stop();
			// Clearing the adapter makes the next initializeQueueConnection create and start a
			// fresh one.
			nativeQueueAdapter = null;
			props = null;
		}
	}
	
	protected static RawMessage toRawMessage(Object message)  {
		
		if (message instanceof RawMessage)  {
			return (RawMessage) message;
		} else if (message instanceof String)  {
			return new StringInputSource((String) message);
		} else if (message instanceof byte[])  {
			return new ByteArrayInputSource((byte[]) message);
		}
		// Any other type is sent as its toString text; for example, Integer 42 becomes the string
		// "42".
		return new StringInputSource(message.toString());
	}
}
