package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.RMIOutputDevice;

import java.io.OutputStream;
import java.rmi.RemoteException;

/**
 * Implementation of RMIOutputDevice. Objects of this class are created from Factory.
 * Writes the messages into a stream.
 */
public class RMIStreamOutputDeviceImpl implements RMIOutputDevice {

    /**
     * Built over the stream passed in. Devices from the same factory all get the same stream.
     */
    StreamOutputWriter batchWriter;
    String name;
    DeviceInfo info;

    /**
     * 
     * Initializes the device with its info and name, writing to the given stream.
     *
     * @param name the name of the device
     */
    public RMIStreamOutputDeviceImpl (DeviceInfo info, String name, OutputStream os) throws RemoteException {
        this.info = info;
        this.name = name;
        batchWriter = new StreamOutputWriter(os);
    }

    public DeviceInfo getDeviceInfo() {
        return info;
    }

    String getName(){
        return name;
    };
    
    /**
     * 
     * This function writes the data into the output stream.
     * 
     * @param toSend the data to write
     */
    public void write(Object toSend) throws RemoteException, TransformException {
        batchWriter.write(toSend);
    }
    
    /**
     * Closes the underlying stream, which other devices built on the same stream also write to.
     */
    public void close() throws RemoteException, TransformException {
        batchWriter.close();
    }
    
}
