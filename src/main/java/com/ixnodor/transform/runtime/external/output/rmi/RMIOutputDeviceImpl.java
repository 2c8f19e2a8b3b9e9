/*
 * Remote-facing output device that keeps the DeviceInfo it was created for and passes each write
 * and close call to the one OutputDeviceWriter its creator supplied.
 */
package com.ixnodor.transform.runtime.external.output.rmi;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.OutputDeviceWriter;
import com.ixnodor.transform.runtime.io.RMIOutputDevice;

import java.rmi.RemoteException;

public class RMIOutputDeviceImpl
    implements RMIOutputDevice {
  OutputDeviceWriter writer;
  RMIOutputDeviceFactoryImpl factory;
  DeviceInfo info;

  public RMIOutputDeviceImpl(DeviceInfo info, OutputDeviceWriter writer) throws RemoteException {
	this.info = info;
    this.writer = writer;
  }

  public DeviceInfo getDeviceInfo() {
    return info;
  }

  public void write(Object toSend) throws RemoteException,TransformException {
    writer.write(toSend);
  }

  /**
   * Closing is delegated to the writer; this object keeps no open or closed state of its own, so
   * later calls still reach the writer.
   */
  public void close() throws RemoteException,TransformException {
    writer.close();
  }

}
