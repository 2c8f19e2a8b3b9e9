/*
 * Carries the named properties of one transformation together with an output context and a batch
 * context. Each of those contexts has a create and a get method. A copy takes the properties but
 * not the open contexts, and clear or destroy end the context's use.
 */
package com.ixnodor.transform.runtime;

/**
 * The settings and state one transformation runs with: named properties (encoding, options,
 * handlers...), the output context that holds open output devices, and the batch context of a
 * batch run.
 */
public interface TransformContext {

    Object getProperty(String name);

    /** The property, or defaultValue when it is not set. */
    Object getProperty(String name, Object defaultValue);

    void setProperty(String name, Object value);

    /** A new context holding the same properties. */
    TransformContext createCopy();

    OutputContext createOutputContext() throws TransformException;

    OutputContext getOutputContext() throws TransformException;

    BatchContext createBatchContext() throws TransformException;

    BatchContext getBatchContext() throws TransformException;

    /** Forgets the properties and closes the output and batch contexts. */
    void clear() throws TransformException;

    void destroy() throws TransformException;
}
