/*
 * Holds the lookup context and business transaction given at construction, and passes both to a
 * new TriggerContextImpl on each createTriggerContext call, so each trigger gets its own context
 * object.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.TriggerContext;

/**
 * Factory class to create the trigger context
 */
public class TriggerContextFactoryImpl implements TriggerContextFactory
{
    BusinessTransaction businessTransaction;
    LookupContext cxt;

    public TriggerContextFactoryImpl(LookupContext cxt, BusinessTransaction businessTransaction)
    {
        this.cxt = cxt;
        this.businessTransaction = businessTransaction;
    }

    public TriggerContext createTriggerContext()
    {
        return new TriggerContextImpl(cxt, businessTransaction);
    }

}
