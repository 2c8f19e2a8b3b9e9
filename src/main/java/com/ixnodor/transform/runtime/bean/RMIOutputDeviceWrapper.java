/*
 * Forwards writes and closes to an output device that is built lazily from its DeviceInfo through
 * a DeviceFactoryCache the first time either is called. The transform context is held only until
 * that build succeeds, then cleared.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.io.Serializable;
import java.rmi.RemoteException;

public class RMIOutputDeviceWrapper implements OutputDevice, Serializable {
    OutputDevice device;
    DeviceInfo deviceInfo;
    TransformContext cxt;

    DeviceFactoryCache deviceFactoryCache = new DeviceFactoryCache();

    public RMIOutputDeviceWrapper (DeviceInfo deviceInfo, TransformContext cxt) {
        this.deviceInfo = deviceInfo;
        this.cxt = cxt;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * If creation throws, device and cxt stay as they were, so the next call retries with the same
     * context.
     */
    private OutputDevice getDevice() throws TransformException {
        if (device == null) {
            device = deviceFactoryCache.createDeviceFromFactory(deviceInfo, cxt);
            cxt = null;
        }
        return device;
    }

    public void write(Object o) throws RemoteException,TransformException {
        try {
            getDevice().write(o);
        } catch (RemoteException rem) {
            throw rem;
        }
    }

    public void close() throws RemoteException, TransformException {
        // Closing before any write still builds the device.
        getDevice().close();
    }
}
