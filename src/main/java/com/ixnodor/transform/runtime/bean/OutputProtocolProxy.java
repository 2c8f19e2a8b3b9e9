/*
 * Adapter that presents an OutputProtocolLocal as an OutputProtocol, forwarding device creation
 * and sending to the wrapped object without adding behaviour.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

public class OutputProtocolProxy implements OutputProtocol {
    /**
     * Wrapped local object, stored unchecked by the constructor; every call dereferences it.
     */
    OutputProtocolLocal obj;

    public OutputProtocolProxy(OutputProtocolLocal obj) {
        this.obj = obj;
    }

    /**
     * @see OutputProtocolLocal#createDevice(DeviceInfo, TransformContext)
     */
    public OutputDevice createDevice(DeviceInfo deviceInf, TransformContext context)
            throws TransformException {
        return obj.createDevice(deviceInf, context);
    }

    /**
     * @see OutputProtocolLocal#send(Object, DeviceInfo, TransformContext)
     */
    public void send(Object output, DeviceInfo deviceInf, TransformContext context) 
        throws TransformException {
        // Any TransformException from the local send reaches the caller unchanged.
        obj.send(output, deviceInf, context);
    }

}
