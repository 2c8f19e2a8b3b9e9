/*
 * Routes batch events to an OutputFormat chosen per call by the context's output.format property.
 * Each callback first resolves the context through getTransformContext, then passes the batch
 * start, a message or the batch end to that format. A RemoteException from the lookup or the write
 * becomes a TransformRuntimeException with code SRT450. That exception takes the remote message as
 * its argument and the original exception as its detail.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

public class RouterTrigger extends AbstractTrigger {

    @Override
    public void onBatchStart( TransformContext tcxt ) throws TransformException {
        try {
            tcxt = getTransformContext( tcxt );
            // The property is read again on every event, so a context whose output.format changes
            // mid-batch sends later events to a different format.
            String outputFormatName = (String)tcxt.getProperty( "output.format" );
            OutputFormat outputFormat = getOutputFormat( outputFormatName );
            outputFormat.writeBatchStart( tcxt );
        }
        catch( RemoteException e ) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted( "SRT450", e.getMessage() );
            tre.setDetail( e );
            throw tre;
        }
        
    }
    
    @Override
    public void onNewMessage( NormalizedObject obj, TransformContext tcxt ) throws TransformException {
        try {
            tcxt = getTransformContext( tcxt );
            String outputFormatName = (String)tcxt.getProperty( "output.format" );
            OutputFormat outputFormat = getOutputFormat( outputFormatName );
            outputFormat.write( obj, tcxt );
        }
        catch( RemoteException e ) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted( "SRT450", e.getMessage() );
            tre.setDetail( e );
            throw tre;
        }
    }
    
    @Override
    public void onBatchEnd( TransformContext tcxt ) throws TransformException {
        try {
            tcxt = getTransformContext( tcxt );
            OutputFormat outputFormat = getOutputFormat( (String)tcxt.getProperty( "output.format" ) );
            outputFormat.writeBatchEnd( tcxt );
        }
        catch( RemoteException e ) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted( "SRT450", e.getMessage() );
            tre.setDetail( e );
            throw tre;
        }
    }

}
