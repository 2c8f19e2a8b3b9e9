/*
 * Publishes the command processor and each of its handlers as management beans through the shared
 * management factory. init registers one service bean for the processor, then one HandlerService
 * per input and per output handler, recording each returned object name. start and stop do
 * nothing, so the beans are live from init onward.
 */
package com.ixnodor.transform.runtime.external.management;

import com.ixnodor.transform.lang.management.ManagementException;
import com.ixnodor.transform.lang.management.ManagementFactory;
import com.ixnodor.transform.runtime.external.Agent;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;
import com.ixnodor.transform.runtime.external.handler.OutputHandler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class JMXAgent implements Agent {

    protected static Log log = LogFactory.getLog(JMXAgent.class);

    private List registeredMBeans = new ArrayList();

    public JMXAgent() {
    }

    public void init(Properties p, CommandProcessorContext im)
            throws InitializationException {
        // Registration failures are caught and printed inside the register methods, so only
        // exceptions that escape them, such as one from reading the handler lists, reach this
        // handler and become CLNT184.
        try {
            registerCommandProcessorService(im);
            registerHandler(im);// Registers input and output handlers.
        }

        catch (Exception e) {
            e.printStackTrace();
            InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT184");
            ie.setDetail(e);
            throw ie;
        }
    }

    public void start() {

    }

    public void stop() {

    }

    protected void registerCommandProcessorService(CommandProcessorContext cxt) {
        CommandProcessorService cps = new CommandProcessorService();
        cps.setCommandProcessor(cxt);
        Object objName = null;
        try {
            // A failed registration is printed and skipped, so init still goes on to the handlers.
            objName = ManagementFactory.getInstance().register(cps, getDomainName(), "commandprocessor",
                    "commandprocessor");
            registeredMBeans.add(objName);
        } catch (ManagementException me) {
            me.printStackTrace();
        }
    }

    /**
     * Input handlers are registered before output handlers, each list in its own order.
     */
    protected void registerHandler(CommandProcessorContext cp) {
        registerHandlers(cp.getInputHandlers());

        registerHandlers(cp.getOutputHandlers());
    }

    private void registerHandlers(List handlers) {
        for (int count = 0; count < handlers.size(); count++) {

            InputOutputHandler inputHandler = (InputOutputHandler) handlers.get(count);

            HandlerService ih = new HandlerService();
            ih.setHandler(inputHandler);
            Object objName = null;

            try {
                String type = "inputhandler";
                // The bean type is chosen per handler: anything implementing OutputHandler is
                // filed as an output handler and everything else as an input handler, whichever
                // list it came from.
                if (inputHandler instanceof OutputHandler) {
                    type = "outputhandler";
                }

                // The object name is recorded only if register returns normally; a failure for one
                // handler is printed and the loop moves on to the next.
                objName = ManagementFactory.getInstance().register(ih, getDomainName(), type,
                        inputHandler.getName());
                registeredMBeans.add(objName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixed domain under which every bean from this agent is registered.
     */
    private String getDomainName() {
        return "volante.commandprocessor";
    }
}
