package com.ixnodor.transform.runtime.external.management;

import com.ixnodor.transform.runtime.external.CommandProcessor;
import com.ixnodor.transform.runtime.external.CommandProcessorConfigurations;
import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;

import java.util.List;

/**
 * Wraps a CommandProcessor. Counts and totals are recomputed on every call, with nothing cached
 * here.
 */
public class CommandProcessorFacade {

    CommandProcessor commandProcessor;

    public CommandProcessorFacade(CommandProcessor commandProcessor) {
        this.commandProcessor = commandProcessor;
    }

    public CommandProcessorConfigurations getCommandProcessorConfigurations() {
        // Callers get the result of clone(), not the processor's own configuration object.
        CommandProcessorConfigurations cpConfig = (CommandProcessorConfigurations) (commandProcessor.getCommandProcessorConfigurations())
                .clone();
        return cpConfig;
    }

    /**
     * @return List of Input Handlers under this Comamnd Processor
     */
    public List getInputHandlers() {
        // The processor's list is handed back without copying.
        List hWrappers = commandProcessor.getInputHandlerWrappers();
        return hWrappers;
    }

    /**
     * @return List of Output Handlers under this Comamnd Processor
     *  
     */
    public List getOutputHandlers() {
        List hWrappers = commandProcessor.getOutputHandlerWrappers();
        return hWrappers;
    }

    /**
     * @return Number of input handlers
     *  
     */
    public int getInputHandlerCount() {
        return commandProcessor.getInputHandlerWrappers().size();
    }

    /**
     * @return Number of output handlers
     *  
     */
    public int getOutputHandlerCount() {
        return commandProcessor.getOutputHandlerWrappers().size();
    }

    /**
     * @return Total number of messages processed till now from all Input
     *         Handlers
     *  
     */
    public int getMessagesReceived() {
        // Totals come from getInputHandlers, not the wrapper list used by getInputHandlerCount.
        // Every element must be an InputOutputHandler or the cast fails. An empty list gives 0,
        // and the int sum wraps past Integer.MAX_VALUE.
        int rv = 0;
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
        // Same rules as getMessagesReceived, over getOutputHandlers.
        int rv = 0;
        List outputHandlers = commandProcessor.getOutputHandlers();
        int len = outputHandlers.size();
        for (int i = 0; i < len; i++) {
            InputOutputHandler hndlr = (InputOutputHandler) outputHandlers.get(i);
            rv += hndlr.getMessagesProcessed();
        }
        return rv;
    }
}
