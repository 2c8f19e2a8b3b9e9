/*
 * Prints every message that arrives on a configured JMS destination. The queue settings come from
 * mq.properties, or from the path given after a leading -config. QueueUtilities builds the
 * adapter, which is stored in the static jmsAdapter field and started. processQueueMessages then
 * blocks on receive and passes each message to handleMessage, so the field must be set before that
 * call.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.TextMessage;

/**
 * Utility that reads a queue configuration file, monitors the configured MQ destination
 * and displays any messages it receives in a text form.
 */
public class MQReceive {
	public static JMSAdapterBase jmsAdapter;
	public MQReceive() {
	}
	
	public static void main(String[] args) throws Exception {
		
		String mqFileName = "mq.properties";
		// -config is recognised only as the first argument, so "-config q.properties" reads
		// q.properties and any later arguments are ignored.
		if (args.length>0 && args[0].equals("-config")) {
			mqFileName = args[1];
		}

		// This call sits outside the try, so a missing or unreadable file propagates out of main
		// instead of being printed as a communication error.
		Properties props = loadProperties(mqFileName);
		
		try  {
			QueueUtilities queueUtils = new QueueUtilities(props);
			// The cast needs a JMSAdapterBase, since processQueueMessages calls
			// createMessageConsumer on it; any other adapter type fails here and is reported by
			// the catch below.
			jmsAdapter = (JMSAdapterBase) queueUtils.getNativeQueueAdapter();
			jmsAdapter.start();
			
			processQueueMessages();
		} catch (Exception e)  {
			System.err.println("Communication error: " + e.getMessage());
			e.printStackTrace(System.err);
		}
	}
	
	private static Properties loadProperties(String mqFileName) throws IOException
	{
		Properties props = new Properties();
		FileInputStream propsStream = new FileInputStream(mqFileName);
		try {
			props.load(propsStream);
		}
		finally
		{
			// Closing in finally releases the file handle even when load throws.
			propsStream.close();
		}		
		return props;
	}

	private static  void  processQueueMessages()  {
		try  {
			MessageConsumer receiver = jmsAdapter.createMessageConsumer();
		
			System.out.println("Waiting to receive queue requests");
			
			// The loop has no exit condition; it ends only when a JMSException leaves receive or
			// handleMessage.
			while (true)  {
				Message mes = receiver.receive();
				handleMessage(mes);
			}
		
		}
		catch (JMSException e)  {
			System.err.println("JMS error "+e.getMessage());
			// The provider's linked cause is printed before the JMSException's own trace, when one
			// is present.
			Exception linkedException = e.getLinkedException();
			if (linkedException!=null) {
				linkedException.printStackTrace(System.err);
			}
			e.printStackTrace(System.err);
		}
	}
	
	/*************************************************************************************
	 * The message is examined to determine if its a text or binary message and the 
	 * content of the message is written to the screen.
	 */
	static void handleMessage(Message mes) throws JMSException  {
		if (mes instanceof TextMessage)  {
			System.out.println("Received text message over queue ");
		}
		else if (mes instanceof BytesMessage) {
 
			System.out.println("Received byte message over queue ");
		}
		else  {
			// Messages that are neither text nor bytes are reported by class name and skipped
			// without conversion.
			System.err.println("Received unregonized message of type "+mes.getClass().getName());
			return;
		}
		
		// A new transformer is created for each message and turns it into a RawMessage whose
		// toString output is what gets printed.
		JMSMessageTransformer trans = new JMSMessageTransformer();
		RawMessage rawMessage = trans.createRawMessage(mes);
		System.out.println(rawMessage.toString());
	}
}
