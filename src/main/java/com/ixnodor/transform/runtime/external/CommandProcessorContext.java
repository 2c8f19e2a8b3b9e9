/*
 * Declares what runtime components need from their environment: class loading, lookup of input,
 * output, message and error handlers and message identifiers by implementation class name, the
 * default error handler, a home string and a keyed store for shared objects.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.MessageIdentifier;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;

import java.util.List;

public interface CommandProcessorContext {

    public Class loadClass(String className) throws ClassNotFoundException;

    public com.ixnodor.transform.runtime.external.handler.Handler getInputOutputHandler(String outputClassName) throws InitializationException;

    public List getInputHandlers();

    public List getOutputHandlers();

    public MessageIdentifier getMessageIdentifier(String messageIdentifierClassName) throws InitializationException;

    public ErrorHandler getDefaultErrorHandler();

    public void putObject(String key, Object object);

    public Object getObject(String key);

    public String getHome();

    public RawMessageHandler getMessageHandler(String messageHandlerClassName) throws InitializationException;

    public ErrorHandler getErrorHandler(String implClassName) throws InitializationException;
}
