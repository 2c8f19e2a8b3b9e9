/*
 * Reads messages from a JMS destination on a background thread, backs each one up and passes it to
 * the base handler's onMessage. init builds the adapter from the properties through
 * QueueUtilities. start rebuilds the adapter if a disconnect has cleared it, then starts a thread
 * that runs processQueueMessages, with status RUNNING during the loop and STOPPED after it. The
 * worker and stop() share jmsAdapter, receiver and stop under the object lock. The worker keeps a
 * local copy of the adapter it started, so if a later start installs a new adapter, the old worker
 * exits without closing the new one.
 */
package com.ixnodor.transform.runtime.external.handler.mq;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.runtime.external.handler.InputHandler;
import com.ixnodor.transform.runtime.external.queueutils.JMSAdapterBase;
import com.ixnodor.transform.runtime.external.queueutils.QueueUtilities;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;

import java.io.IOException;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;

/**
 * QueueInputHandler
 *
 */
public class QueueInputHandler extends InputHandler {
    public static final int SLEEP_TIME = 500;
 
    String queueName;
    
    /**
     * Volatile because the worker's catch blocks read this flag outside the lock while stop() sets
     * it from another thread.
     */
    volatile boolean stop = false;
    
    private JMSAdapterBase jmsAdapter;    
    
    MessageConsumer receiver;
    
    JMSMessageTransformer messageTransformer = new JMSMessageTransformer();
    private String backupFolder;
    /**
     * Cached while the adapter exists, so getDisplayString can still return a name after
     * doDisconnect has set the adapter to null.
     */
    private String displayString;

    public QueueInputHandler() {
        super();
    }

    protected void resetVariables() {
        super.resetVariables();
        queueName = null;
        backupFolder = null;
        receiver = null;
        jmsAdapter = null;
    }
    
    /**
     * @see com.ixnodor.transform.runtime.external.handler.InputHandler#init(java.util.Properties, com.ixnodor.transform.runtime.external.CommandProcessorContext)
     */
    public void init(Properties props, CommandProcessorContext cxt)
        throws InitializationException {
        super.init(props, cxt);

        backupFolder = HandlerUtils.initBackupFolder(props);
        // A queue name takes precedence and a topic name is the fallback. If both are missing,
        // queueName stays null, and it is only used in the debug log line.
        queueName = props.getProperty("queue.name");
        if(queueName == null) queueName = props.getProperty("topic.name");
        
        initializeQueue();      
    }

    void initializeQueue() throws InitializationException{        
        QueueUtilities queueUtils = new QueueUtilities(props);

        jmsAdapter = (JMSAdapterBase)queueUtils.getNativeQueueAdapter();
        
        // Runs after jmsAdapter is set, so the cached string includes the adapter's own
        // description.
        displayString = getDisplayString();        
    }

    private void updateDetailException(TransformException te, JMSException e) {
        if (e.getLinkedException() != null) {
            te.setDetail(e.getLinkedException());
        } else {
            te.setDetail(e);
        }
    }
    
    public String getDisplayString() {
        if(jmsAdapter != null) {
            return super.getDisplayString()+jmsAdapter.getDisplayString();
        }
        else return displayString;
    }
    

    public void start() {
        // Cleared first so that a new worker does not exit at once on a flag left by an earlier
        // stop.
        stop = false;
        // Every disconnect sets jmsAdapter to null, so a restart after stop reads the properties
        // again and builds a fresh adapter.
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
        Thread th = new Thread() {
            public void run() {
                setStatus(HandlerStatus.RUNNING);
                processQueueMessages();
                setStatus(HandlerStatus.STOPPED);
            }
        };
        th.start();             
    }
    
    public void stop() {
        // Disconnecting under the lock keeps it from running in the middle of the worker's setup
        // block or its per-iteration check.
        synchronized (this) {
            stop = true;
            // Simply stop this application.
            // TODO: Need to fix this. 
            doDisconnect();
        }
        log.info(getDisplayString() + " stopped.");
    }
    
    public void processQueueMessages() {     
        JMSAdapterBase adapter = null;
        MessageConsumer consumer = null;
        try {
            synchronized (this) {
                adapter = jmsAdapter;
                // If stop() has already run, or no adapter exists, there is nothing to start and
                // nothing to clean up.
                if (stop || adapter == null) return;
                adapter.start();  
            
                consumer = adapter.createMessageConsumer();
                receiver = consumer;
            }

            while(true) {
                synchronized (this) {
                    // The loop also ends when the field no longer holds the captured adapter, for
                    // example after stop followed by start. It only disconnects if the adapter is
                    // still its own.
                    if(stop || jmsAdapter != adapter) { 
                        // Close the receiver and connection.
                        if (jmsAdapter == adapter) doDisconnect();
                        break;
                    }
                }
                
                // Blocks with no timeout. When stop() closes the consumer, a blocked JMS receive
                // returns null, and the next pass sees the stop flag.
                Message message = consumer.receive();

                // A null message does nothing and loops back to the stop check.
                if(message != null) {
                    try {
                        handleMessage(message);
                    }
                    catch (JMSException e) {
                        // TODO: log the error and continue.                        
                        onCommunicationError(e);
                    } 
                    catch (IOException e) {
                        // Failures on a single message are reported and the loop continues with
                        // the next receive.
                        onCommunicationError(e);
                    }
                    catch (TransformException e) {
                        onCommunicationError(e);
                    }
                }
            }
        }
        catch (JMSException e) {
            // Error in queue communication.
            if (!stop && jmsAdapter == adapter) {
                // Errors caused by this handler's own shutdown or replacement are not reported.
                onCommunicationError(e);
            }
        }
        catch (TransformException e) {
            if (!stop && jmsAdapter == adapter) {
                onCommunicationError(e);
            }            
        }
        synchronized (this) {
            // Final cleanup only touches the fields if they still belong to this worker.
            if (jmsAdapter == adapter) doDisconnect();
        }
    }
    
    /**
     * Callers hold the lock. An error on close is ignored, and the finally block sets both fields
     * to null even if stop throws, so the next start initialises again.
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
        if(log.isDebugEnabled()) log.debug("Received message with id '" + message.getJMSMessageID() + "' in queue " + queueName);

        // TODO: How should the text, byte etc should we be handled?
        // For now it is enough to feed the object into the dispatcher.

        RawMessage rawMessage = messageTransformer.createRawMessage(message);
        // The backup is keyed by JMS message ID and made before dispatch. If it throws
        // IOException, dispatch is skipped and the loop reports the error.
        HandlerUtils.backupMessage(rawMessage, message.getJMSMessageID(), backupFolder);
        handleMessage(rawMessage);
    }

    protected void handleMessage(RawMessage message) {
        super.onMessage(message);
    }
}
