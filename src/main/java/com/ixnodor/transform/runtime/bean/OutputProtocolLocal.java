/*
 * Callers get this object from OutputProtocolLocalHome.create. Both methods take a DeviceInfo and
 * a TransformContext, and both report failure as TransformException. createDevice returns an
 * OutputDevice, whereas send returns nothing.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of an output protocol session bean: creates the output device for a device
 * description, or sends one output through it, in the caller's JVM.
 */
public interface OutputProtocolLocal extends EJBLocalObject
{
    public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext context) throws TransformException;

    public void send(Object output, DeviceInfo deviceInfo, TransformContext context) throws TransformException;
}
