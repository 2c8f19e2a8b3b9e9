/*
 * Exposes a command processor context as a management bean. Handler counts come from the context's
 * input and output handler lists, and message totals are summed from each handler's processed
 * count. setCommandProcessor must be called before any getter, since every getter dereferences the
 * context.
 */
package com.ixnodor.transform.runtime.external.management;

import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.List;

public class CommandProcessorService implements CommandProcessorServiceMBean {

    private static final long serialVersionUID = -4949499389883146363L;

    protected static Log log = LogFactory.getLog(CommandProcessorService.class);

    CommandProcessorContext commandProcessor;

    /**
     * Stores the context reference itself, so later getters read its handler lists as they are at
     * call time.
     */
    public void setCommandProcessor(CommandProcessorContext cp) {
        commandProcessor = cp;
    }

    public String getProperties() {
        // Only the home location is reported, after a label.
        return "Home = " + commandProcessor.getHome();
    }

    /**
     * @return Number of input handlers
     *  
     */
    public int getInputHandlerCount() {
        return commandProcessor.getInputHandlers().size();
    }

    /**
     * @return Number of output handlers
     *  
     */
    public int getOutputHandlerCount() {
        return commandProcessor.getOutputHandlers().size();
    }

    /**
     * @return Total number of messages processed till now from all Input
     *         Handlers
     *  
     */
    public int getMessagesReceived() {
        int rv = 0;
        // Example: handlers with 3 and 5 processed messages give 8; an empty list gives 0.
        List inputHandlers = commandProcessor.getInputHandlers();
        int len = inputHandlers.size();
        for (int i = 0; i < len; i++) {
            InputOutputHandler hndlr = (InputOutputHandler) inputHandlers.get(i);
            rv += hndlr.getMessagesProcessed();
        }
        return rv;
    }

    /**
     * @return Total number of messages sent by this Command Processor using all
     *         Output Handlers
     *  
     */
    public int getMessagesSent() {
        int rv = 0;
        // Output handlers report sends through the same getMessagesProcessed counter, so this
        // total works like getMessagesReceived but over the output list.
        List outputHandlers = commandProcessor.getOutputHandlers();
        int len = outputHandlers.size();
        for (int i = 0; i < len; i++) {
            InputOutputHandler hndlr = (InputOutputHandler) outputHandlers.get(i);
            rv += hndlr.getMessagesProcessed();
        }
        return rv;
    }

}
