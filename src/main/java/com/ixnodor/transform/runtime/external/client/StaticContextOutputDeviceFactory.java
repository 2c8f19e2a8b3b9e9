package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputDeviceFactory;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.OutputMessageDevice;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * An OutputDeviceFactory for client side use. There can be multiple devices with the same name
 * This implementation keeps all the devices in memory, so they can be used at will by the client
 * for processing.
 * This implementation always returns a new OutputMessageDevice for each createDevice
 * call. It is up to the client side code to determine what is to be done with the output device.
 */
public class StaticContextOutputDeviceFactory implements OutputDeviceFactory, Serializable {
    /**
     * Holds every device created until clear is called; it grows with each createDevice or send.
     */
    List devices = new ArrayList();
    
    public StaticContextOutputDeviceFactory() {
    }
    
    public OutputDevice createDevice(DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException {
        OutputMessageDevice device = new OutputMessageDevice(info);
        devices.add(device);
        return device;
    }
    
    /**
     * send also records its device, so the message shows up in getDevices.
     */
    public void send(Object message, DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException {
        OutputDevice device = createDevice(info, cxt);
        device.write(message);
        device.close();
    }
    
    /**
     * Drops the devices themselves; clearOutput keeps them and only empties their contents.
     */
    public void clear() {
        devices.clear();
    }
    
    public void clearOutput() {
        for(int i = 0; i < devices.size(); i++) {
            OutputMessageDevice outputDevice = (OutputMessageDevice)devices.get(i);
            outputDevice.clear();
        }
    }
    
    /**
     * Returns the live list, not a copy, so callers see later additions and clears.
     */
    public List getDevices() {
        return devices;
    }
    
}
