package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.RMIOutputDeviceFactory;
import com.ixnodor.transform.runtime.io.RMIOutputDeviceFactoryProxy;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

/**
 * Implementation of RMIOutputDeviceFactory. Returns objects of type RMIStreamOutputDeviceImpl.
 */
public class RMIStreamOutputDeviceFactoryImpl implements RMIOutputDeviceFactory {

    /**
     * Every device this factory creates writes into this one stream. A device's close only
     * flushes it, so the stream stays open for the next message; its owner closes it.
     */
    OutputStream os;
    
    /**
     * Private: instances are made only through createDeviceFactory, which wraps them in a proxy.
     */
    private RMIStreamOutputDeviceFactoryImpl(OutputStream os) throws RemoteException {
        this.os = new FilterOutputStream(os) {
            public void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); }
            public void close() throws IOException { flush(); }
        };
    }
    
    public OutputDevice createDevice(DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException{
        return createOutputDeviceInDir(info);
    }
    
    /**
     * The device's close flushes the shared stream and leaves it open for later messages.
     */
    public void send(Object message, DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException{
        OutputDevice device = createDevice(info, cxt);
        device.write(message);
        device.close();
    }

    /**
     * The device is named by the message identifier taken from the info.
     */
    public OutputDevice createOutputDeviceInDir(DeviceInfo info) throws RemoteException, TransformException {
        String messageIdentifier = info.getMessageIdentifier();
        OutputDevice device = new RMIStreamOutputDeviceImpl(info, messageIdentifier, os);
        return device;
    }
    
    public static final RMIOutputDeviceFactory createDeviceFactory(OutputStream os) throws RemoteException {
        return new RMIOutputDeviceFactoryProxy(new RMIStreamOutputDeviceFactoryImpl(os));
    }
	
}
