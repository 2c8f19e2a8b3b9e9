/*
 * Trigger that persists each incoming normalized object through the persistence manager of the
 * current business transaction; setContext must be called first, the batch hooks do nothing and
 * execute is not supported.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.ITrigger;
import com.ixnodor.transform.runtime.handler.TriggerContext;

import java.util.Properties;

public class PersistenceTrigger implements ITrigger {
    private TriggerContext cxt;
    
    
    public void setContext(TriggerContext cxt) {
        this.cxt = cxt;
    }

    public void onNewMessage(NormalizedObject obj, TransformContext tcxt)  throws TransformException {
        // TransformExceptions, including the one raised when there is no persistence manager, pass
        // through unchanged; any other exception is wrapped in a TransformRuntimeException with
        // the original as detail.
        try {
            PersistenceManager pm = cxt.getBusinessTransaction().getPersistenceManager();
            if (pm == null) {
                throw TransformException.createFormatted("SRT113");
            }
            pm.persist(obj);
        } catch (TransformException e) {
            throw e;
        } catch (Exception e) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT450", e.getMessage());
            tre.setDetail(e);
            throw tre;
        }
    }

    public void onBatchStart(TransformContext tcxt) throws TransformException {
    }

    public void onBatchEnd(TransformContext tcxt) throws TransformException {
    }

    public Object execute(Properties props) throws TransformException {
        throw TransformException.createFormatted("SRT114");
    }
}
