/*
 * Resolves message flows and messages through the shared lookup context, and wraps each hit in
 * MFlowImpl or in whatever Mes the subclass builds in getMesImpl. A miss and a NamingException
 * both return null, the exception being logged first, so callers cannot tell the two apart.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.TransformExceptionInternalMessage;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.naming.NamingException;

 public abstract class LookupScopeImpl implements LookupScope{


    static Log logger = LogFactory.getLog(LookupScopeImpl.class);

    @Override
   public MFlow getMessageFlow(String messageFlow) {
        try {
            MessageFlow mf = LookupContextFactory.getLookupContext().lookupMessageFlow(messageFlow);
            if(mf == null) {
                return null;
            }
            return new MFlowImpl(mf);
        } catch (NamingException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            return null;
        }
    }

    @Override
    public Mes getMessage(String  messageName) {
        try {
            Message message = null;
            // The name TransformException, in any letter case, skips the lookup and uses a fresh
            // TransformExceptionInternalMessage; a null name throws NullPointerException here.
            if(messageName.equalsIgnoreCase("TransformException")){
                message = new TransformExceptionInternalMessage();
            }else {
                message = LookupContextFactory.getLookupContext().lookupMessage(messageName);
            }
            if(message == null) {
                return null;
            }
            return getMesImpl(message);
        } catch (NamingException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            return null;
        }
    }

    /**
     * Called only with a non-null message; the subclass decides which Mes implementation renders
     * it.
     */
    protected abstract Mes getMesImpl(Message message);



}
