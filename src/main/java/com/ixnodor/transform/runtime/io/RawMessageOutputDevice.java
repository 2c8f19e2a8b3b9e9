/*
 * Presents a RawMessage as an OutputDevice. write passes each data object to
 * AbstractOutputDevice.writeHelper with the message as target, close disposes the message, and
 * getRawMessage exposes the message being written to.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

public class RawMessageOutputDevice implements OutputDevice {
  RawMessage rawMessage;
  private DeviceInfo deviceInfo;

  /**
   * The DeviceInfo is only stored here and returned by getDeviceInfo; nothing in this class reads
   * it.
   */
  public RawMessageOutputDevice(RawMessage rawMessage, DeviceInfo deviceInfo) {
    this.rawMessage = rawMessage;
    this.deviceInfo = deviceInfo;
  }

  public DeviceInfo getDeviceInfo() throws RemoteException {
    return deviceInfo;
  }

  public RawMessage getRawMessage() {
    return rawMessage;
  }

  public void write(Object data) throws RemoteException, TransformException {
    AbstractOutputDevice.writeHelper(data, rawMessage);
  }

  public void close() throws TransformException {
    rawMessage.dispose();
  }
}
