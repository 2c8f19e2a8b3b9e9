/*
 * Handler contract for factories that produce an output writer per device, plus the property keys
 * that name the factory class and its name.
 */
package com.ixnodor.transform.runtime.external.output;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.Handler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Properties;

public interface OutputDeviceWriterFactory extends Handler {

    static final Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.output");

    /**
     * Configuration key holding the factory class name; QueueOutputHandler reads the same key.
     */
    String OUTPUT_DEVICE_WRITER_FACTORY = "output.writer";

    String OUTPUT_DEVICE_WRITER_NAME = "output.writer.name";

    void init(Properties props, CommandProcessorContext cxt) throws InitializationException;

    /**
     * Declares no checked exception, unlike the handler-package variant.
     */
    OutputDeviceWriter getOutputWriter(DeviceInfo info);

}
