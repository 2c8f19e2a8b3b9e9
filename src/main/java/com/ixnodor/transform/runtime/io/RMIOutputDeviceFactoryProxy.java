/*
 * Forwards RMIOutputDeviceFactory calls to a wrapped factory, and is exported for RMI when
 * constructed because it extends UnicastRemoteObject. Each device the factory creates is returned
 * inside an RMIOutputDeviceProxy. A stopped flag makes createDevice and send fail with a
 * RemoteException.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RMIOutputDeviceFactoryProxy extends UnicastRemoteObject implements RMIOutputDeviceFactory  {
  RMIOutputDeviceFactory factory;
  /**
   * Set through setStopped. Only createDevice and send check it, so devices handed out earlier
   * keep working after a stop.
   */
  boolean stopped;
  public RMIOutputDeviceFactoryProxy(RMIOutputDeviceFactory factory) throws RemoteException {
    super();
    this.factory = factory;
  }
  public void setStopped(boolean stopped) {
    this.stopped = stopped;
  }
  public OutputDevice createDevice(DeviceInfo info, TransformContext cxt)
      throws RemoteException, TransformException {
    if (stopped) {
      throw new RemoteException("Device stopped");
    }
    OutputDevice outputdevice = factory.createDevice(info, cxt);
    return new RMIOutputDeviceProxy(outputdevice);
  }

  public void send(Object message, DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException {
    if (stopped) {
      throw new RemoteException("Device stopped");
    }
    factory.send(message, info, cxt);
  }
}
