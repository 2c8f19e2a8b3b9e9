package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.AbstractMessageFlow;

/**
 * An implementation of a MessageFlow as a session bean using 
 * EJB 2.0 Local Interfaces. 
 */

public class MessageFlowLocalBean extends MessageFlowBean
{
    /**
     * Like the base class, but registers the local EJB object. It is wrapped in MessageFlowProxy
     * because setThisObject takes a MessageFlow.
     */
    protected void initialize()
    {
        MessageFlowLocal mfl = (MessageFlowLocal) sc.getEJBLocalObject();
        // Wrap the local MessageFlow interface so it can be used as a MessageFlow
        ((AbstractMessageFlow) messageFlow).setThisObject(new MessageFlowProxy(mfl));
    }
}
