/*
 * Minimal writer contract: write data to a device, then close it; the adapter wraps it to add
 * device information.
 */
package com.ixnodor.transform.runtime.external.output;

import com.ixnodor.transform.runtime.TransformException;

public interface OutputDeviceWriter {


    /**
     * Write the data.
     * @param data the data to write
     */
    void write(Object data) throws TransformException;

    /**
     * Close the device.
     * @throws TransformException If an error occurs.
     */
    void close() throws TransformException;
}
