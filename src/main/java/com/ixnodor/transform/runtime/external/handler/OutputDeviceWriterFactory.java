package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Properties;

/**
 * An interface which creates the OutputWriter which can write to the Output Device.
 * The factory is given the data and the device info; the writer for the device
 * described by the device info writes the data to the output device.
 *
 */
public interface OutputDeviceWriterFactory extends Handler, InputOutputHandler{
    /**
     * Shared log for output-side components.
     */
    public final static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.output");
	/**
	 * Property keys that name the writer factory and the writer.
	 */
	public final static String OUTPUT_DEVICE_WRITER_FACTORY = "output.writer";
    public final static String OUTPUT_DEVICE_WRITER_NAME = "output.writer.name";

    void init(Properties props, CommandProcessorContext cxt) throws InitializationException;
    void setErrorHandler(ErrorHandler errorHandler);
	/**
	 * Redeclared without throws, so implementations cannot throw TransformException from start or
	 * stop.
	 */
	void start();
	void stop();
	HandlerStatus getStatus();
	String getHandlerType();
	int getMessagesProcessed();

	
    /**
     * Get the writer of the Output Device specified in the deviceInfo.
     * @param cxt 
	 * @param deviceInfo 
     * @return Returns the writer for the device specified in the Deviceinfo
     */
    OutputDeviceWriter getOutputWriter(DeviceInfo deviceInfo, TransformContext cxt) throws TransformException;

    
    /**
     * Write the data to the Output Device specified in the deviceInfo.
     * 
     * @param data
     * @param deviceInfo
     * @throws TransformException 
     */
    void send (Object data, DeviceInfo deviceInfo, TransformContext cxt) throws TransformException;
}
