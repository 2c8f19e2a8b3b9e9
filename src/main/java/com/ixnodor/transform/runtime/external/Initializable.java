package com.ixnodor.transform.runtime.external;

import java.util.Properties;

/**
 * Implemented by objects built from configured properties. GenericErrorHandler, for instance,
 * reads its message.flow property in init.
 */
public interface Initializable {
    /**
     * Initialize the object from a set of properties. The properties may be empty but not null.
     * Initialization should include any connection/lookup which is required for further processing.
     * If there is an initialization error, exception must have the error message. It should also 
     * have a description if the stack trace is required for debugging. 
     */
    public void init(Properties props, CommandProcessorContext cxt) throws InitializationException;
}
