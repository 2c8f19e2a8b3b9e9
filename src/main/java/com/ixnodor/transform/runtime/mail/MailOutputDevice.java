/*
 * Collects data written to it in an OutputMessageDevice and, on close, hands the collected output
 * to the protocol's send along with this device's DeviceInfo, so nothing is sent until close.
 */
package com.ixnodor.transform.runtime.mail;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.OutputMessageDevice;

import java.rmi.RemoteException;

public class MailOutputDevice implements OutputDevice {
	OutputProtocol factoryBean;
	DeviceInfo deviceInfo;
	OutputMessageDevice outputMessageDevice;
	
	MailOutputDevice(DeviceInfo deviceInfo, OutputProtocol factoryBean) {
		this.deviceInfo = deviceInfo;
		this.factoryBean = factoryBean;
		outputMessageDevice = new OutputMessageDevice(deviceInfo); 
	}
	
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void write(Object data) throws RemoteException, TransformException {
		outputMessageDevice.write(data);
	}
	
	public void close() throws RemoteException, TransformException {
		// Passes no TransformContext to the protocol.
		factoryBean.send(outputMessageDevice.getOutput(), deviceInfo, null);
	}
}
