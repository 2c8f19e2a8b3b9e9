/*
 * Provides a base for triggers. It caches output formats and business transactions by name after
 * the first lookup through the trigger context. It also keeps a context wrapper seeded from the
 * trigger's properties, with output.destination set to the trigger identity. setContext must run
 * before getTransformContext or any lookup, since both depend on the state it sets. execute is
 * unsupported by default and fails with SRT114.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.ITrigger;
import com.ixnodor.transform.runtime.handler.TriggerContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

public abstract class AbstractTrigger implements ITrigger {
    protected TriggerContext cxt;
    /**
     * Name-to-instance caches, filled lazily on first lookup and never cleared.
     */
    protected Map outputFormats = new HashMap();
    protected Map businessTransactions = new HashMap();
    protected TransformContextWrapper overridingContext;
    protected AbstractTrigger() {
    }
    protected TriggerContext getTriggerContext() {
        return cxt;
    }
    public void setContext(TriggerContext cxt) {
        this.cxt = cxt;
        // setContext builds a fresh wrapper each time: trigger properties are copied first, then
        // output.destination overrides any property of that name with the identity.
        overridingContext = new TransformContextWrapper();

        overridingContext.putAll(cxt.getProperties());

        overridingContext.setProperty(
            "output.destination",
            cxt.getIdentity());
    }
    /**
     * The same wrapper instance is rebound to each given context and returned, so callers share it
     * and each call replaces the previously bound context.
     */
    protected TransformContext getTransformContext(TransformContext tcxt) {
        overridingContext.setTransformContext(tcxt);
        return overridingContext;
    }
    public Object execute(Properties props) throws TransformException {
        throw TransformException.createFormatted("SRT114");
    }

    /**
     * A null name fails with SRT210. A cache hit returns without a lookup. A miss asks the trigger
     * context and caches the result. A NamingException becomes SRT211 carrying the name, with the
     * naming exception as detail.
     */
    protected OutputFormat getOutputFormat(String name) throws TransformException {
        if (name == null) {
            throw TransformException.createFormatted("SRT210");
        }
        try {
            OutputFormat outputFormat = (OutputFormat) outputFormats.get(name);
            if (outputFormat == null) {
                outputFormat = cxt.lookupOutputFormat (name);
                // If the lookup returns null, the null is stored, but the next get still sees null
                // and looks up again.
                outputFormats.put (name, outputFormat);
            }
            return outputFormat;
        } catch (NamingException e) {
            TransformException te =
                TransformException.createFormatted(
                    "SRT211",
                    new Object[] { name });
            te.setDetail(e);
            throw te;
        }
    }

    /**
     * Same lookup-and-cache pattern as output formats, with SRT212 when the name is not found.
     */
    protected BusinessTransaction getBusinessTransaction(String name) throws TransformException {
        if (name == null) {
            throw TransformException.createFormatted("SRT210");
        }
        try {
            BusinessTransaction bt = (BusinessTransaction) businessTransactions.get(name);
            if (bt == null) {
                bt = cxt.lookupBusinessTransaction(name);
                businessTransactions.put(name,bt);
            }
            return bt;
        } catch (NamingException e) {
            TransformException te =
                TransformException.createFormatted(
                    "SRT212",
                    new Object[] { name });
            te.setDetail(e);
            throw te;
        }
    }

}
