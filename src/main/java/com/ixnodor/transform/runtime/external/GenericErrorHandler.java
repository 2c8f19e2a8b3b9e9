/*
 * Error handler that forwards each error to a named message flow. init reads the flow name from
 * the "message.flow" property. onError tags the event's exception with context properties: the
 * error kind, the source handler name, the raw message for processing errors and the retry count
 * for communication errors. It then looks up the flow and runs it with the exception as its only
 * argument. Failures in the lookup or while running the flow are logged and not rethrown.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.CommunicationErrorEvent;
import com.ixnodor.transform.runtime.external.handler.ErrorEvent;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;
import com.ixnodor.transform.runtime.external.handler.ProcessingErrorEvent;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

public class GenericErrorHandler implements ErrorHandler, Initializable {

    Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external");
    String messageFlowName;
    MessageFlow messageFlow;

    /**
     * Eg of a properties passed will be like, message.flow=Import Patient Data Flow
     */
    public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
        // A missing property leaves messageFlowName null; the name is not checked until onError
        // uses it for the lookup.
        messageFlowName = props.getProperty("message.flow");
        log.info("Error handler " + props);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.external.handler.ErrorHandler#onError(com.ixnodor.transform.runtime.external.handler.ErrorEvent)
     */
    public void onError(ErrorEvent e) {
        // Any event that is not a ProcessingErrorEvent is labelled "Communication" in
        // cp.error-type.
        boolean processingError = e instanceof ProcessingErrorEvent;
        // The event source must be an InputOutputHandler, otherwise a ClassCastException is
        // thrown.
        InputOutputHandler source = (InputOutputHandler)e.getSource();
        TransformException exception = e.getException();
        exception.setContextProperty("cp.error-type", processingError ? "Processing" : "Communication");
        exception.setContextProperty("cp.handler", source.getName());
        if (processingError) {
            RawMessage rawMessage = ((ProcessingErrorEvent)e).getRawMessage();
            exception.setContextProperty("cp.rawMessage", rawMessage);
        }
        if (e instanceof CommunicationErrorEvent) {
            CommunicationErrorEvent communicationErrorEvent = (CommunicationErrorEvent)e;
            int retryCount = communicationErrorEvent.getRetryCount();
            // The retry count is stored as a string, converted via Wrapper.toString.
            exception.setContextProperty("cp.retryCount", Wrapper.toString(retryCount));
        }
        try {
            // The flow is looked up again on every error and the result is stored in messageFlow.
            // Each run gets a fresh TransformContextImpl.
            messageFlow = LookupContextFactory.getLookupContext().lookupMessageFlow(messageFlowName);
            messageFlow.run(new Object[] { exception }, new TransformContextImpl());
        }
        catch (RemoteException e1) {
            log.error("unexpected error in Error Handler ", e1);
        }
        catch (TransformException e1) {
            log.error("unexpected error in Error Handler ", e1);
        }
        catch (NamingException e1) {
            log.error("unexpected error in Error Handler ", e1);
        }
    }
}
