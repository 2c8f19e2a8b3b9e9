/*
 * Makes an OutputDevice callable over RMI. The implicit UnicastRemoteObject constructor exports
 * the proxy when it is built. write, close and getDeviceInfo each forward unchanged to the wrapped
 * device, so its RemoteException or TransformException reaches the remote caller.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RMIOutputDeviceProxy extends UnicastRemoteObject implements
    RMIOutputDevice {
  private OutputDevice device;

  public RMIOutputDeviceProxy(OutputDevice device) throws RemoteException {
    this.device = device;
  }

  public void write(Object toSend) throws RemoteException, TransformException {
    device.write(toSend);
  }

  public void close() throws RemoteException, TransformException {
    device.close();
  }

  public DeviceInfo getDeviceInfo() throws RemoteException {
    return device.getDeviceInfo();
  }
}
