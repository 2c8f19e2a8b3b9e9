/*
 * Writes each incoming message straight to the output format named by the output.format property
 * of the trigger's effective transform context; batch start and batch end do nothing.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.TriggerContext;

import java.rmi.RemoteException;

/**
 * This is an example trigger class which will un-batch the batch file.
 *
 */
public class UnBatchRouterTrigger extends AbstractTrigger
{
    @Override
    public void setContext(TriggerContext cxt)
    {

        super.setContext(cxt);
        // Must follow super.setContext, which has to initialize overridingContext; it then sets
        // the input.batch.context property to null there.
        overridingContext.setProperty("input.batch.context",null);
    }

    @Override
    public void onBatchStart(TransformContext tcxt) throws TransformException
    {

    }

    @Override
    public void onNewMessage(NormalizedObject obj, TransformContext tcxt) throws TransformException
    {
        try {
            tcxt = getTransformContext(tcxt);
            String outputFormatName = (String) tcxt.getProperty("output.format");
            OutputFormat outputFormat = getOutputFormat(outputFormatName);
            outputFormat.write(obj, tcxt);
        }
        catch (RemoteException e)
        {
            // A RemoteException from the lookup or the write is rethrown as an unchecked
            // TransformRuntimeException, with the original kept as its detail.
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT450", e.getMessage());
            tre.setDetail(e);
            throw tre;
        }
    }

    @Override
    public void onBatchEnd(TransformContext tcxt) throws TransformException
    {

    }

}
