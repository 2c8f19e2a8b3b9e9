/*
 * An OutputProtocol that forwards device creation and sending to a replaceable
 * OutputDeviceFactory. Calling the setter swaps the factory in place, so an instance already bound
 * for lookup routes its next call to the new factory without being rebound.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputDeviceFactory;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

public class RMIOutputProtocolDynamic implements OutputProtocol {
    // this variable may be replaced when the protocol is rebound
    private OutputDeviceFactory outputDeviceFactory;

    /**
     * The factory is stored as given, with no null check.
     */
    public RMIOutputProtocolDynamic(OutputDeviceFactory outputDeviceFactory) throws RemoteException {
        this.outputDeviceFactory = outputDeviceFactory;
    }
    
    /**
     * @return the outputDeviceFactory
     */
    public OutputDeviceFactory getOutputDeviceFactory() {
        return outputDeviceFactory;
    }
    
    /**
     * @param outputDeviceFactory the outputDeviceFactory to set
     */
    public void setOutputDeviceFactory(OutputDeviceFactory outputDeviceFactory) {
        this.outputDeviceFactory = outputDeviceFactory;
    }

    /**
     * 
     * Creates the output device through the current factory.
     * 
     */  
    public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext cxt) throws RemoteException, TransformException {
        // The field is read at call time, so the device comes from whichever factory was set last;
        // a null factory gives a NullPointerException here.
        OutputDevice device = outputDeviceFactory.createDevice(deviceInfo, cxt);
        return device;
    }
    
    public void send(Object toSend, DeviceInfo deviceInfo, TransformContext cxt) throws RemoteException, TransformException   {
        // Uses the same forwarding as createDevice and returns nothing.
        outputDeviceFactory.send(toSend, deviceInfo, cxt);
    }
}
