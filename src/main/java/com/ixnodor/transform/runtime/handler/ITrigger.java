/*
 * setContext hands the trigger its TriggerContext. onNewMessage and the batch callbacks get the
 * transform context of the current run. execute works only from the properties passed to it, which
 * name the trigger under NAME_PROPERTY, and returns an arbitrary result.
 */
package com.ixnodor.transform.runtime.handler;

import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

/**
 * A trigger of a business transaction: told of each new message and of batch start and end, and
 * executed on demand with properties.
 */
public interface ITrigger {
    /**
     * The property that names the trigger in the properties passed to execute.
     */
    public static final String NAME_PROPERTY = "name";

    public void setContext(TriggerContext cxt);

    public void onNewMessage(NormalizedObject obj, TransformContext cxt) throws TransformException;

    public void onBatchStart(TransformContext cxt) throws TransformException;

    public void onBatchEnd(TransformContext cxt) throws TransformException;

    public Object execute(Properties props) throws TransformException;
}
