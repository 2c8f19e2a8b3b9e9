/*
 * Creates output devices by delegating to the output context held by the transform context.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputContext;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputDeviceFactory;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.io.Serializable;
import java.rmi.RemoteException;

public class ContextOutputDeviceFactory implements OutputDeviceFactory, Serializable {
	public OutputDevice createDevice(DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException {
		OutputContext outputContext = cxt.getOutputContext();
		return outputContext.createOutputDevice(info);
	}

    @Override
	public void send(Object message, DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException {
		// Each send makes a fresh device, writes the whole message in one call and closes it; if
		// write throws, close is not reached.
		OutputDevice device = createDevice(info, cxt);
		device.write(message);
		device.close();
	}
}
