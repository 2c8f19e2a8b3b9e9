/*
 * Resolves names through the runtime lookup context and wraps each result in an MFlowImpl or a
 * MesImpl. A name that resolves to null returns null. A NamingException is logged at error level
 * and also returns null, so callers cannot tell a missing entry from a failed lookup.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.naming.NamingException;

public class LookupScopeImpl implements LookupScope {
    static Log logger = LogFactory.getLog(LookupScopeImpl.class);

    @Override
    public MFlow getMessageFlow(String messageFlowName) {
        try {
            MessageFlow messageFlow = LookupContextFactory.getLookupContext().lookupMessageFlow(messageFlowName);
            // No wrapper is built for a missing entry.
            if(messageFlow == null) return null;
            return new MFlowImpl(messageFlow);
        } catch (NamingException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
        }
            return null;
        }

    @Override
    public Mes getMessage(String messageName) {
        try {
            Message message = LookupContextFactory.getLookupContext().lookupMessage(messageName);
            if(message == null) return null;
            return new MesImpl(message);
        } catch (NamingException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
        }
        return null;
    }
}
