package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.handler.IInvokable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

/**
 * Request and reply: sends a message with ReplyTo set, then waits for a reply whose
 * JMSCorrelationID equals the sent MessageID.
 */
public class SendReceive implements IInvokable{	

	Send send;
	Receive receive;
	
	protected static Log log = LogFactory.getLog(Receive.class);
	
	public SendReceive( )
	{	 
	   send = new Send();
	   receive = new Receive();
	}

	@Override
	public Object run(Object[] args, TransformContext cxt)
			throws TransformException {
		 

		// Accepts 4 or 5 arguments. The fifth is the optional reply-to queue name.
		if(args.length < 4 || args.length >5)
			throw new TransformException ("Incorrect number of parameters > SendReceive sendQueueConfig requestMessage receiveQueueConfig timeout [replyToQueueName]");
		
		String sendQueueConfig = (String)args[0];
		RawMessage rawMessage  = QueueBase.toRawMessage(args[1]);
		String receiveQueueConfig = (String)args[2];
		Object timeOut = args[3];
		String replyToQueueName  = null;
        if (args.length > 4 )  {
        	replyToQueueName  =  (String)args[4];	
        	
        }
        
        //Now insert ReplyTo in rawMessage
		PropertyMap properties = rawMessage.getProperties("jmsHeader");
		
		//Set ReplyTo queue name
		if ( replyToQueueName != null )
		{
			// With a fifth argument, ReplyTo takes that queue name. Without one, the
			// receive connection is initialized first so that its destination can be used.
			properties.setProperty("ReplyTo", replyToQueueName);
		}
		else
		{
			receive.initializeQueueConnection(receiveQueueConfig);
			properties.setProperty("ReplyTo", receive.getDestination());
		}
		//Now send the message
		send.send( sendQueueConfig, rawMessage, cxt );
		
		//Now create a selector
		Object messageID = properties.getProperty("MessageID");
        String selector = "JMSCorrelationID = '" + messageID + "'";
        
        // The timeout is parsed with Receive.toTimeOut. A timeout or a JMS error yields null.
        RawMessage receiveMessage =  (RawMessage)receive.receive( receiveQueueConfig, Receive.toTimeOut(timeOut), selector, cxt );

        return receiveMessage;
	}
}
