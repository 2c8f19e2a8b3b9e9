/*
 * Sends messages to a queue through an adapter built from the properties, optionally writing each
 * message to a backup folder first. init must run before start, stop or send, because they all use
 * the adapter it creates. start reports failures through status ERROR and onCommunicationError
 * instead of throwing. send reports and rethrows its failures.
 */
package com.ixnodor.transform.runtime.external.handler.mq;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.AbstractOutputDeviceFactory;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.runtime.external.queueutils.NativeQueueAdapter;
import com.ixnodor.transform.runtime.external.queueutils.QueueUtilities;

import java.io.IOException;
import java.util.Properties;

public class QueueOutputDeviceWriterFactory extends AbstractOutputDeviceFactory {
    public static final int RETRIES = 3;

    String queueName;

    Properties props;
    
    NativeQueueAdapter nativeQueueAdapter;
    
    String backupFolder;
    
    public QueueOutputDeviceWriterFactory(){
        setHandlerType("Queue");
    }

    public void init(Properties props, CommandProcessorContext cxt) throws InitializationException{
        super.init(props, cxt);
        this.props = props;
        initializeQueue(props);        
        // May be null, and then send skips the backup step.
        backupFolder = HandlerUtils.initBackupFolder(props);
    }

    void initializeQueue(Properties props) throws InitializationException {
        QueueUtilities utilities = new QueueUtilities(props);
        nativeQueueAdapter = utilities.getNativeQueueAdapter();
    }
    
    public void start(){
        try{
            nativeQueueAdapter.start();
            setStatus(HandlerStatus.RUNNING);
        }catch(Exception e){
            setStatus(HandlerStatus.ERROR);
            // Start failures are not thrown. The caller sees status ERROR, and listeners get the
            // error as a TransformException.
            onCommunicationError(toTransformException(e));
        }
    }
    
    /**
     * A TransformException is returned as it is. Any other exception is wrapped, with the original
     * kept as the cause.
     */
    private TransformException toTransformException(Exception e){
        if(e instanceof TransformException)
            return (TransformException)e;
        
        return new TransformException("Error starting queue writer ", e);
    }

    public void stop(){
        nativeQueueAdapter.stop();
        setStatus(HandlerStatus.STOPPED);
    }
    
    public void send(RawMessage rawMessage) throws TransformException{
        if(backupFolder != null){
            // The backup file is named after the message's unique id.
            String backupFilename = rawMessage.getUniqueId();
            try {
                HandlerUtils.backupMessage(rawMessage, backupFilename, backupFolder);                
            } catch (IOException e) {
                // A failed backup is reported and rethrown: the message is not sent.
                onCommunicationError(e);
                // Nothing reaches the queue when the backup fails.
                throw new TransformException("Error backing up message ", e);
            } 
        }
        try{
            nativeQueueAdapter.send(rawMessage);
        }catch(TransformException e){
            // Send failures go to onCommunicationError and are also rethrown, so the caller can
            // react.
            onCommunicationError(e);
            throw e;
        }
    }

}
