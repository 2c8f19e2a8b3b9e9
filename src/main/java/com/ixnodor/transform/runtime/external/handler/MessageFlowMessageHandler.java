/*
 * Runs each incoming raw message through one named message flow, whose name init reads from the
 * "message.flow" property, so init must come before processMessage. processMessage tags the
 * transform context with an input source name and record input mode, then runs the flow. Flows are
 * fetched through a lookup context that is obtained lazily, and are cached by name. A shared set
 * of transform context properties can be filled in, where the first value given for a name is
 * kept.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.Initializable;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.TransformContextProperties;
import com.ixnodor.transform.runtime.external.client.execute.Execute;
import com.ixnodor.transform.util.UUID;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

public class MessageFlowMessageHandler implements MessageHandler,Execute.LifeCycle,Initializable {

    private TransformContextProperties transformContextProps = new TransformContextProperties();
    /**
     * Flow cache keyed by flow name; entries are added on first lookup and never removed.
     */
    private Map messageFlows = new HashMap();
    private LookupContext lcxt;

    private String messageFlowName;

    public MessageFlowMessageHandler() {
    }
    
    public void init(Properties props,CommandProcessorContext cxt) throws InitializationException {
    	// The name is read once here and used by every later processMessage call.
    	messageFlowName = props.getProperty("message.flow");
    }

    public void start() {
    }
    
    public void end() {
        
    }

    public Object processMessage(RawMessage message, TransformContext transformContext) throws NamingException, RemoteException, TransformException {
        String inputSourceName = message.getName();
        // Unnamed messages get a random UUID, so "input.source" is set on every call.
        if (inputSourceName == null) {
            inputSourceName = UUID.randomUUID().toString();
        }
        transformContext.setProperty("input.source",inputSourceName);
        MessageFlow messageFlow =  getMessageFlow(messageFlowName);
        // Prints the message's own name, which is null for unnamed messages.
        System.out.println("Proessing message " + message.getName());
        return processMessageFlow(message,transformContext,messageFlow);
    }


    private Object processMessageFlow(InputSource is,TransformContext tcxt,MessageFlow messageFlow) throws RemoteException, TransformException {
        tcxt.setProperty("input.mode","record");
        return messageFlow.run(is,tcxt);
    }

    /**
     * Returns the same shared instance on each call, not a fresh one.
     */
    public TransformContextProperties createTransformcontext() {
        return transformContextProps;
    }

    public boolean addContextProperty(String name, String value) {
        // The first value wins: adding "a"="1" then "a"="2" keeps "1", and the second call returns
        // false.
        if (transformContextProps.getProperty(name) == null) {
            transformContextProps.setProperty(name, value);
            return true;
        }
        return false;
    }


    public MessageFlow getMessageFlow(String messageFlowName) throws NamingException {

        MessageFlow messageFlow = (MessageFlow)messageFlows.get(messageFlowName);
        if (messageFlow == null) {
            // If the lookup throws NamingException, nothing is cached and the next call tries
            // again.
            messageFlow =  getLookupContext().lookupMessageFlow(messageFlowName);
            messageFlows.put(messageFlowName, messageFlow);
        }
        return messageFlow;
    }




    private LookupContext getLookupContext() throws NamingException {
        if (lcxt == null) {
            lcxt = LookupContextFactory.getLookupContext();
        }
        return lcxt;
    }



}
