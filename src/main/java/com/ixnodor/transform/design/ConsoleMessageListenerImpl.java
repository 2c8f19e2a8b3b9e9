/*
 * Reports messages on the console. Errors are recorded and printed to the error writer with an
 * "[ERROR]" prefix. Info, display and plain messages all go to the output writer with an "[INFO]"
 * prefix, and status updates are dropped.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.MessageListener;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageListener for console mode
 */
public class ConsoleMessageListenerImpl implements MessageListener {
    
    /** Creates new ConsoleMessageListenerImpl */
    public ConsoleMessageListenerImpl() {
    }
    
    /**
     * Error texts are kept only so getErrorCount can count them.
     */
    List errors = new ArrayList();
    /**
     * Both writers are taken from SystemUtil when the listener is created.
     */
    PrintWriter out = SystemUtil.out;
    PrintWriter err = SystemUtil.err;
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.util.MessageListener#getErrorWriter()
     */
    public PrintWriter getErrorWriter() {
        return err;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.util.MessageListener#getOutputWriter()
     */
    public PrintWriter getOutputWriter() {
        return out;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.util.MessageListener#getInfoWriter()
     */
    public PrintWriter getInfoWriter() {
        // Info shares the output writer, so info and normal output appear in one stream.
        return out;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.util.MessageListener#onError(java.lang.String)
     */
    public void onError(String error) {
        // Each call adds one entry, so repeated identical errors are counted separately.
        errors.add(error);
        err.println("[ERROR] " + error);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.util.MessageListener#onInfo(java.lang.String)
     */
    public void onInfo(String message) {
        out.println("[INFO] " + message);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.util.MessageListener#onDisplay(java.lang.String)
     */
    public void onDisplay(String message) {
        out.println("[INFO] " + message);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.util.MessageListener#onMessage(java.lang.String)
     */
    public void onMessage(String message) {
        out.println("[INFO] " + message);
    }
    
    /**
     * Console mode shows no status line, so both status overloads do nothing.
     */
    public void onStatus(String statusText) {
    }

    public void onStatus(String statusText, Object identifier) {
    }

    /**
     * Get the number of errors issued so far 
     */
    public int getErrorCount() {
        return errors.size();
    }

}
