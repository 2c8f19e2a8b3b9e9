package com.ixnodor.transform.runtime.external.handler.mq;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.runtime.external.handler.InputHandler;
import com.ixnodor.transform.runtime.external.queueutils.JMSAdapter;
import com.ixnodor.transform.runtime.external.queueutils.QueueUtilities;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;

import java.io.IOException;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueReceiver;

/**
 * This input handler doesn't do monitoring of the messages. It processes the messages 
 * available and exits.
 */
public class OneShotQueueInputHandler extends InputHandler {
    /**
     * Holds the queue connection and receiver from start() to disconnect, reads the queue until it
     * is empty, then schedules exit of the whole JVM.
     */
    public static final int SLEEP_TIME = 500;
 
    String queueName;
    
    boolean stop = false;
    
    private JMSAdapter jmsAdapter;    
    
    QueueReceiver receiver;
    
    JMSMessageTransformer messageTransformer = new JMSMessageTransformer();
    private String backupFolder;
    private String displayString;
    
    @Override
    public void init(Properties props, CommandProcessorContext cxt)
        throws InitializationException {
        super.init(props, cxt);

        backupFolder = HandlerUtils.initBackupFolder(props);
        queueName = getPropertyNoNull(props, "queue.name");
        
        initializeQueue();      
    }

    void initializeQueue() throws InitializationException{        
        QueueUtilities queueUtils = new QueueUtilities(props);

        jmsAdapter = (JMSAdapter)queueUtils.getNativeQueueAdapter();
        
        // Cached so getDisplayString() still has text after doDisconnect() nulls the adapter.
        displayString = getDisplayString();        
    }

    private void updateDetailException(TransformException te, JMSException e) {
        if (e.getLinkedException() != null) {
            te.setDetail(e.getLinkedException());
        } else {
            te.setDetail(e);
        }
    }
    
    /**
     * Uses the cached text when the adapter is null, which is the case after any disconnect.
     */
    public String getDisplayString() {
        if(jmsAdapter != null) {
            return super.getDisplayString()+jmsAdapter.getDisplayString();
        }
        else return displayString;
    }
    

    public void start() {
        stop = false;
        // doDisconnect() nulls the adapter, so a restart rebuilds it from the stored properties.
        if(jmsAdapter == null) {
            try {
                initializeQueue();
            } catch (InitializationException e) {
                setStatus(HandlerStatus.ERROR);
                onCommunicationError(e);
                return;
            }        
        }
        log.info(getDisplayString() + " started.");
        // The status stays RUNNING until the read loop returns, on stop or on a communication
        // error.
        Thread th = new Thread() {
            public void run() {
                setStatus(HandlerStatus.RUNNING);
                processQueueMessages();
                setStatus(HandlerStatus.STOPPED);
            }
        };
        th.start();             
    }
    
    public synchronized void stop() {
        stop = true;
        // Simply stop this application.
        // TODO: Need to fix this. 
        doDisconnect();
        log.info(getDisplayString() + " stopped.");
    }
    
    public void processQueueMessages() {     
        try {
            QueueReceiver activeReceiver;
            synchronized (this) {
                // A stop() that came before this thread got here has already disconnected.
                if (stop || jmsAdapter == null) return;
                jmsAdapter.start();  
            
                activeReceiver = jmsAdapter.createReceiver();
                receiver = activeReceiver;
            }

            while(true) {
                // Checked before each receive. A receiver closed by a concurrent stop() makes the
                // receive throw, which ends the loop.
                if(stop) { 
                    // Close the receiver and connection.
                    doDisconnect();
                    break;
                }
                
                // This returns null at once when the queue is empty. That ends the run through
                // onNoMoreMessages() instead of blocking.
                Message message = activeReceiver.receiveNoWait();

                if(message != null) {
                    // A failure on one message is reported and the loop goes on to the next
                    // message.
                    try {
                        handleMessage(message);
                    }
                    catch (JMSException e) {
                        // TODO: log the error and continue.                        
                        onCommunicationError(e);
                    } 
                    catch (IOException e) {
                        onCommunicationError(e);
                    }
                    catch (TransformException e) {
                        onCommunicationError(e);
                    }
                }
                else {
                    // No more messages in the queue. Stop this application.
                    onNoMoreMessages();
                }
            }
        }
        catch (JMSException e) {
            // Error in queue communication.
            if (!stop) {
                onCommunicationError(e);
            }
        }
        catch (TransformException e) {
            if (!stop) {
                onCommunicationError(e);
            }            
        }
        // The disconnect may already have happened, which does no harm because doDisconnect() is
        // idempotent.
        doDisconnect();
    }

    /**
     * No more messages in this queue.
     */
    protected void onNoMoreMessages(){
     // No more messages in the queue. Stop this application.
        stop();
        
        // Other messages can still be processed and i can still be in memory.
        // Sleep for 20 seconds and then exit.
        Thread th = new Thread(new Runnable() {
            // The delay gives other handlers time to finish messages they are still processing.
            // System.exit then ends the whole JVM, not only this handler.
            public void run() {
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                }
                System.exit(0);
            }
        });
        th.start();
    }
    
    /**
     * Called up to three times per run (stop, loop break, end of run). The finally block nulls
     * both fields so later calls do nothing, and close errors are ignored.
     */
    private void doDisconnect() {
        try{
            if(receiver != null){
                try{
                    receiver.close();
                }catch(JMSException e){
                }
            }
            
            if(jmsAdapter != null) {
                jmsAdapter.stop();
            }
        }finally{
            jmsAdapter = null;
            receiver = null;
        }
    }
    
    protected void handleMessage(Message message) throws JMSException, IOException, TransformException{
        log.info("Received message with id '" + message.getJMSMessageID() + "' in queue " + queueName);

        // TODO: How should the text, byte etc should we be handled?
        // For now it is enough to feed the object into the dispatcher.
        
        RawMessage rawMessage = messageTransformer.createRawMessage(message);
        // Backup comes before dispatch, so a failed backup means the message is not dispatched.
        HandlerUtils.backupMessage(rawMessage, message.getJMSMessageID(), backupFolder);
        handleMessage(rawMessage);
    }

    protected void handleMessage(RawMessage message) {
        super.onMessage(message);
    }
}
