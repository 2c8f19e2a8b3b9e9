/*
 * Receives JMS messages and runs a named message flow on each. setMessageDrivenContext reads the
 * flow name from the bean's environment. onMessage turns each JMS Message into a RawMessage
 * through the JMS transformer. getMessageFlow looks the flow up by that name on first use and
 * caches it. Any failure while handling a message is logged and rethrown as EJBException.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.MessageTransformer;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.io.IOException;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * An EJB MessageDrivenBean, which receives JMS messages and runs a message flow on them.
 * The name of the message flow to be run is looked up from the environment entry
 * <code>java:comp/env/messageflow</code>.
*/
public class MessageFlowMDB implements MessageDrivenBean, MessageListener {
	
	private MessageDrivenContext m_context;
    /**
     * Stays null if the environment lookup fails; that failure is only logged, and the bean is
     * still created.
     */
    String messageFlowName;
    /**
     * Cached after the first lookup. The container hands an instance one message at a time, so the
     * lazy check needs no locking.
     */
    private MessageFlow messageFlow;
    private Log log;
    MessageTransformer messageTransformer = new JMSMessageTransformer();
    /**
     * default constructor
     */
	public MessageFlowMDB() {
        // The log is built here because setMessageDrivenContext, which the container calls after
        // construction, already writes to it.
        log = LogFactory.getRuntimeLog("mdb");
		log.trace("Creating MessageFlowMDB");
    }

    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbCreate() {
    }

    public void setMessageDrivenContext(MessageDrivenContext mdc) {
		this.m_context = mdc;
        InitialContext jndiContext = null;
        try {
            jndiContext = new InitialContext();
            String jndiName = "java:comp/env/messageflow";
            messageFlowName =(String) jndiContext.lookup(jndiName);
            log.trace("Message Flow name "+messageFlowName);
        } catch (NamingException ne) {
            log.unexpectedError(ne);
         }
    }

    /**
     * Every exception is logged and rethrown as an EJBException, so processing failures reach the
     * container from this method.
     */
    public void onMessage(Message message) {
        try
        {
            RawMessage rawMessage = messageTransformer.createRawMessage(message);
            // The flow's output is discarded; a message counts as handled once run returns without
            // throwing.
            getMessageFlow().run(rawMessage,new TransformContextImpl());
        }catch(TransformException te)
        {
            log.error("Error processing message ",te);
            throw new EJBException(te);
        }catch(IOException ioe)
        {
            log.error("Error processing message ",ioe);
            throw new EJBException(ioe);
        }catch(Exception e)
        {
            log.error("Error processing message ",e);
            throw new EJBException(e);
        }
	}
    private MessageFlow getMessageFlow() throws NamingException
    {
        if(messageFlow == null)
        { 
            // A NamingException from this lookup is not caught here and reaches the generic catch
            // in onMessage.
            messageFlow = LookupContextFactory.getLookupContext().lookupMessageFlow(messageFlowName);
        }
        return messageFlow;
        
    }
}
