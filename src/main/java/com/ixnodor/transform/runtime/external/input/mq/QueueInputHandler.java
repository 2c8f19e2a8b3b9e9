package com.ixnodor.transform.runtime.external.input.mq;

import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * This class is responsible for receiving messages in JMS queue and invoking
 * the transform service. The messages are incoming messages to Command
 * Processor.
 * 
 */

public class QueueInputHandler
	extends
		com.ixnodor.transform.runtime.external.handler.mq.QueueInputHandler {

    /**
     * This method will consume the message.
     * 
     * @param message
     *            This will contain the message object from the queue.
     * 
     * @throws JMSException
     *             Wraps any IOException or TransformException raised while
     *             handling the message.
     */
	
    @Override
    protected void handleMessage(Message message) throws JMSException {
    	// The override may only throw JMSException, so both checked exceptions are wrapped. The
    	// message text is copied and the original is kept as the linked exception.
    	try {
    		super.handleMessage(message);
    	} catch (IOException ie) {    		
    		JMSException jmse = new JMSException(ie.getMessage());
    		jmse.setLinkedException(ie);
    		throw jmse;
    	} catch (TransformException te) {
    		JMSException jmse = new JMSException(te.getMessage());
    		jmse.setLinkedException(te);
    		throw jmse;
    	}
    	
    }
}
