/*
 * Declares the operations of OutputProtocol as an RMI remote interface, with RemoteException on
 * every method as RMI requires. It creates an OutputDevice from a DeviceInfo, or sends an object
 * directly under a context.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;

/**
 * The remote view of OutputProtocol that OutputProtocolProxy serves:
 * each method runs on a pooled OutputProtocol.
 */
public interface OutputProtocolRemote extends java.rmi.Remote, OutputProtocol {
    public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext context)
        throws java.rmi.RemoteException,com.ixnodor.transform.runtime.TransformException;

    /**
     * The outgoing Object must be something RMI can pass.
     */
    public void send(Object outgoingObject, DeviceInfo deviceInfo, TransformContext context)
        throws java.rmi.RemoteException,com.ixnodor.transform.runtime.TransformException;
}
