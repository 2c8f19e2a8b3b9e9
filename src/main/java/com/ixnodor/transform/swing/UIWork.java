package com.ixnodor.transform.swing;

/**
 * construct runs off the event thread; finished runs on the event-dispatching thread.
 */
public interface UIWork {
    
    /**
     * Called from non-ui thread - Runs some work in the background and returns.
     * 
     * @return if there is any failure , more info sent back as
     *  IllegalStateException of a string.
     */
    Object construct();
    
    /**
     * Runs on the event-dispatching thread.
     */
    void finished();
}
