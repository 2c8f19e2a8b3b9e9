/*
 * Output device factory that keeps every device it creates in a list. The caller can read each
 * device's captured output after a run and then reset the list with clear or clearOutput.
 */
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

public class StaticContextOutputDeviceFactory implements OutputDeviceFactory, Serializable {

    List devices = new ArrayList();

    public OutputDevice createDevice(DeviceInfo info, TransformContext cxt)
            throws RemoteException, TransformException {
        OutputMessageDevice device = new OutputMessageDevice(info);
        devices.add(device);
        return device;
    }

    /**
     * Each send creates and registers a new device, writes the message and closes it. As a result,
     * every message ends up as its own entry in devices.
     */
    public void send(Object message, DeviceInfo info, TransformContext cxt)
            throws RemoteException, TransformException {
        OutputDevice device = createDevice(info, cxt);
        // The message should be written
        device.write(message);
        // The device should be closed
        device.close();
    }

    public void clear() {
        devices.clear();
    }

    /**
     * Unlike clear, keeps the devices in the list and empties only the content each one holds.
     */
    public void clearOutput() {
        for (int i = 0; i < devices.size(); i++) {
            OutputMessageDevice byteArrayOutputStringDevice = (OutputMessageDevice) devices.get(i);
            byteArrayOutputStringDevice.clear();
        }

    }

    public List getDevices() {
        return devices;
    }
}
