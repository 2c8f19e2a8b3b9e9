/*
 * Base for rule sets that run triggers. onNewMessage wraps each message in setup and teardown of
 * the transform context, and subclasses supply the per-message work and the batch start and end
 * handling. Trigger objects are built lazily from a TriggerInfo's class name. Each one gets a
 * context from the injected factory, carrying the info's identity and properties, and is cached
 * back on the TriggerInfo, so later calls reuse the same instance. The factory must be set before
 * the first uncached trigger is requested.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.ITrigger;
import com.ixnodor.transform.runtime.handler.TriggerContext;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Abstract implementation of trigger methods.
 */
public abstract class Triggers extends AbstractRules
{
    /**
     * Set through setTriggerContextFactory. getTriggerObject dereferences it whenever a trigger is
     * not yet cached, so it must be set by then.
     */
    private TriggerContextFactory contextFactory;

    public Triggers() {
        super(null);
    }

    public void setTriggerContextFactory(TriggerContextFactory contextFactory) {
        this.contextFactory = contextFactory;
    }

    protected TriggerContextFactory getTriggerContextFactory() {
        return contextFactory;
    }

    /**
     * Invokes a specified trigger by name.
     */
    public Object invokeTrigger(Properties props) throws TransformException {
        // At this level it always throws the formatted SRT650 error.
        throw TransformException.createFormatted("SRT650");
    }


    public final void onNewMessage(NormalizedObject inputObj, TransformContext cxt) throws TransformException
    {
        try
        {
            setup(cxt);
            onNewMessage0(inputObj, cxt);
        }
        finally
        {
            // Runs even when setup or the subclass hook throws, so every call reaches teardown.
            teardown(cxt);
        }

    }

    protected abstract void onNewMessage0(NormalizedObject inputObj, TransformContext cxt) throws TransformException;

    public abstract void onBatchStart(TransformContext cxt) throws TransformException, RemoteException;

    public abstract void onBatchEnd(TransformContext cxt) throws TransformException, RemoteException;

    protected ITrigger getTriggerObject(TriggerInfo triggerInfo) throws TransformException {
        ITrigger trigger;
        trigger = triggerInfo.getTriggerObject();
        if (trigger == null) {
            trigger = createTriggerInstance(triggerInfo.getTriggerClassName());
            TriggerContext cxt = contextFactory.createTriggerContext();
            // The cast requires the factory to return an AbstractTriggerContext subclass, as
            // TriggerContextImpl is; any other context type throws ClassCastException.
            AbstractTriggerContext absCxt = (AbstractTriggerContext) cxt;
            absCxt.setIdentity(triggerInfo.getIdentity());
            absCxt.setProperties(triggerInfo.getProperties());

            trigger.setContext(cxt);

            triggerInfo.setTriggerObject(trigger);
        }
        return trigger;
    }

    private ITrigger createTriggerInstance(String triggerClass) throws TransformException {
        try {
            Class cls = Class.forName(triggerClass, true, getClass().getClassLoader());
            if (!ITrigger.class.isAssignableFrom(cls)) {
                throw TransformException.createFormatted("SRT100", triggerClass);
            }
            return (ITrigger) cls.newInstance();
        } catch (ClassNotFoundException e) {
            TransformException te = TransformException.createFormatted("SRT101");
            te.setDetail(e);
            throw te;
        } catch (InstantiationException
                | IllegalAccessException e) {
            TransformException te = TransformException.createFormatted("SRT102");
            te.setDetail(e);
            throw te;
        }

    }

}
