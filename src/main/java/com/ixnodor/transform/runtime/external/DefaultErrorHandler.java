/*
 * Logs errors reported by input and output handlers. A communication error raised during a retry,
 * meaning a non-zero retry count, is logged only at debug level. Every other error, including the
 * first communication failure, is logged at error level, with its stack trace at debug level.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.CommunicationErrorEvent;
import com.ixnodor.transform.runtime.external.handler.ErrorEvent;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class DefaultErrorHandler implements ErrorHandler {
    protected static Log log = LogFactory.getLog(DefaultErrorHandler.class);

    public DefaultErrorHandler() {
    }

    /**
     * @see com.ixnodor.transform.runtime.external.handler.ErrorHandler#onError(com.ixnodor.transform.runtime.external.handler.ErrorEvent)
     */
    public void onError(ErrorEvent e) {
        TransformException exception = e.getException();
        InputOutputHandler handler = e.getHandler();
        if (e instanceof CommunicationErrorEvent) {
            CommunicationErrorEvent ce = (CommunicationErrorEvent)e;
            int retryCount = ce.getRetryCount();
            // A retry count of 0 marks the original failure and falls through to error-level
            // logging. For example, a count of 2 logs "Retry attempt 2 failed" at debug level and
            // returns.
            if (retryCount != 0) {
                log.debug(handler.getDisplayString() + "Retry attempt " + retryCount + " failed : "
                          + exception.getFullMessage());
                log.debug(exception);
                log.debug("Stack trace:", exception);
                return;
            }
        }
        log.error(exception.getFullMessage());
        log.debug("Stack trace:", exception);
    }
}
