/*
 * Declares the life-cycle contract for an agent: init receives properties and a command processor
 * context, then start and stop drive it.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

public interface Agent extends LifeCycle, Initializable {
    void init(Properties props, CommandProcessorContext ctx) throws InitializationException;
    void start() throws TransformException;
    void stop() throws TransformException;
}
