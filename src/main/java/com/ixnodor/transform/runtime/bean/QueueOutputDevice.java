/*
 * Output device that collects written messages in an OutputMessageDevice and, when closed, hands
 * the collected output to an OutputProtocol's send together with its DeviceInfo.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.OutputMessageDevice;

import java.io.Serializable;
import java.rmi.RemoteException;

public class QueueOutputDevice implements OutputDevice, Serializable {
    OutputProtocol factoryBean;
    DeviceInfo deviceInfo;
    OutputMessageDevice outputMessageDevice;

    /**
     * Package-private constructor; the buffer and the later send use the same DeviceInfo.
     */
    QueueOutputDevice(DeviceInfo deviceInf, OutputProtocol factoryBean) {
        this.deviceInfo = deviceInf;
        this.factoryBean = factoryBean;
        this.outputMessageDevice = new OutputMessageDevice(deviceInf);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void write(Object message) throws RemoteException, TransformException {
        outputMessageDevice.write(message);
    }

    public void close() throws RemoteException, TransformException {
        // Passes a null TransformContext, so the protocol's send must tolerate a missing context.
        factoryBean.send(outputMessageDevice.getOutput(), deviceInfo, null);
    }

}
