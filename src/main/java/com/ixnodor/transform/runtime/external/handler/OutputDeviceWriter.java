package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;

/**
 *  <code>OutputDeviceWriter</code> interface represents an output device that data can be written to. 
 *
 *
 */
public interface OutputDeviceWriter extends OutputDevice{

    /**
     * Describes the device that write and close act on.
     */
    DeviceInfo getDeviceInfo() ;

    /**
     * writes the object to the Device.
     * @param data
     * 
     */
	void write(Object data) throws TransformException;
    
	/**
	 * closes the device
	 */
    void close() throws TransformException ;

}
