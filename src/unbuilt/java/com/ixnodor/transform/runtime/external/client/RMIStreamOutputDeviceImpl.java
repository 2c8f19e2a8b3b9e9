/*
 * Adapts StreamOutputWriter to the RMIOutputDevice interface. write and close pass straight
 * through to a writer wrapping the stream given to the constructor, while the device info and name
 * are only stored and returned.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.RMIOutputDevice;

import java.io.OutputStream;
import java.rmi.RemoteException;

/**
 * An RMI output device that saves data in an assigned Output Stream. 
 */
public class RMIStreamOutputDeviceImpl implements RMIOutputDevice {

    StreamOutputWriter batchWriter;
    String name;

    DeviceInfo info;

    public RMIStreamOutputDeviceImpl(DeviceInfo info, String name, OutputStream os) throws RemoteException {
        this.info = info;
        this.name = name;
        this.batchWriter = new StreamOutputWriter(os);
    }

    public DeviceInfo getDeviceInfo() {
        return info;
    }

    String getName() {
        return name;
    }

    /**
     * Accepts whatever StreamOutputWriter accepts. Any other type fails with its CLNT102 error.
     */
    public void write(Object toSend)
        throws RemoteException, TransformException {
        batchWriter.write(toSend);
    }

    public void close() throws RemoteException, TransformException {
        batchWriter.close();
    }

}
