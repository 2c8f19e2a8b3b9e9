/*
 * An OutputDevice that accepts writes and closes without effect, for callers that need a device
 * but want no output kept; it is also Serializable.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;

import java.io.Serializable;
import java.rmi.RemoteException;

public class NullOutputDeviceImpl implements OutputDevice, Serializable {

	public void write(Object toSend) throws RemoteException, TransformException {
		// output is discarded
	}

	public void close() throws RemoteException, TransformException {
		
	}

	public DeviceInfo getDeviceInfo(){
		// A new instance is built on every call from blank strings and a null fourth argument.
		return new DeviceInfo("", "", "",null);
	}
}
