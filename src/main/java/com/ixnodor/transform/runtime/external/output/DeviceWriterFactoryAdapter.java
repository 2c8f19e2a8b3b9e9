/*
 * Adapts a factory from this package's writer-factory interface to the handler-package interface.
 * Lifecycle calls are forwarded to the wrapped factory, and its writers are either wrapped or used
 * once per message. Start and stop failures are reported through the inherited communication-error
 * path instead of being thrown. Init and writer creation pass their exceptions on to the caller.
 */
package com.ixnodor.transform.runtime.external.output;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.BasicOutputDeviceWriterFactory;

import java.util.Properties;

public class DeviceWriterFactoryAdapter extends BasicOutputDeviceWriterFactory
        implements com.ixnodor.transform.runtime.external.handler.OutputDeviceWriterFactory {

    /**
     * The wrapped factory; every lifecycle call and writer request is delegated to it.
     */
    private OutputDeviceWriterFactory oldFactory;

    /**
     * Constructor taking another OutputDeviceWriterFactory as argument.
     * @param oldFactory the factory to adapt
     */
    public DeviceWriterFactoryAdapter(OutputDeviceWriterFactory oldFactory) {
        this.oldFactory = oldFactory;
    }

    /**
     * Initialize the adapted deviceWriter factory.
     */
    public void init(final Properties props, final CommandProcessorContext cxt)
            throws InitializationException {
        // Base init runs first, then the wrapped factory sees the same properties and context.
        super.init(props, cxt);
        oldFactory.init(props, cxt);
    }

    /**
     * Start the adapted deviceWriter factory.
     *
     */
    public void start() {
        try {
            oldFactory.start();
        } catch (TransformException e) {
            // A failed start is not thrown to the caller; onCommunicationError handles it.
            onCommunicationError(e);
        }
    }

    /**
     * Stop the adapted deviceWriter factory.
     *
     */
    public void stop() {
        try {
            oldFactory.stop();
        } catch (TransformException e) {
            onCommunicationError(e);
        }
    }

    /**
     * Create and return a handler OutputDeviceWriter wrapping the writer obtained from the underlying
     * {@link OutputDeviceWriterFactory}.
     * @param info DeviceInfo of the device.
     * @param cxt Transform Context
     * @return Instance of {@link com.ixnodor.transform.runtime.external.handler.OutputDeviceWriter}.
     * @throws TransformException If the adapted {@link OutputDeviceWriterFactory} throws an exception.
     */
    public com.ixnodor.transform.runtime.external.handler.OutputDeviceWriter getOutputWriter(final DeviceInfo info,
            TransformContext cxt) throws TransformException {
        // One writer is obtained up front and shared by all calls on the returned wrapper.
        final OutputDeviceWriter writer = oldFactory.getOutputWriter(info);
        return new com.ixnodor.transform.runtime.external.handler.OutputDeviceWriter() {
            // The wrapped writer has no device accessor, so the DeviceInfo passed in is captured
            // and returned here.
            public DeviceInfo getDeviceInfo() {
                return info;
            }

            public void write(final Object data) throws TransformException {
                writer.write(data);
            }

            public void close() throws TransformException {
                writer.close();
            }
        };
    }

    /**
     * Writes the message to a new device each time, using a writer obtained from the adapted
     * {@link OutputDeviceWriterFactory}.
     * @param message Message to be written
     * @param info Device Information.
     * @param cxt Transform Context.
     * @throws TransformException If an error occurs.
     */
    public void send(final Object message, final DeviceInfo info, TransformContext cxt) throws TransformException {
        // Each call gets its own writer and closes it after the single write, so no writer
        // outlives a message.
        OutputDeviceWriter writer = oldFactory.getOutputWriter(info);
        writer.write(message);
        writer.close();
    }
}
