/*
 * Exposes an output-device writer factory to remote callers over RMI. The static
 * createDeviceFactory wraps a new instance in an RMIOutputDeviceFactoryProxy, and that proxy is
 * what gets handed out. A remote call to createDevice builds an RMIOutputDeviceImpl around a
 * writer from the wrapped factory, while send forwards one message straight to that factory.
 */
package com.ixnodor.transform.runtime.external.output.rmi;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.OutputDeviceWriterFactory;
import com.ixnodor.transform.runtime.io.RMIOutputDeviceFactory;
import com.ixnodor.transform.runtime.io.RMIOutputDeviceFactoryProxy;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;

public class RMIOutputDeviceFactoryImpl implements RMIOutputDeviceFactory {
	
	static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.handler");
	OutputDeviceWriterFactory outputDeviceWriterFactory;

	/**
	 * Private, so instances are only obtained through createDeviceFactory and always sit behind a
	 * proxy.
	 */
	private RMIOutputDeviceFactoryImpl(OutputDeviceWriterFactory outputDeviceWriterFactory) throws RemoteException {
		 this.outputDeviceWriterFactory = outputDeviceWriterFactory;
	}

	public OutputDevice createDevice(DeviceInfo info, TransformContext cxt) throws  RemoteException,TransformException {
		OutputDevice device = new RMIOutputDeviceImpl(info, outputDeviceWriterFactory.getOutputWriter(info, cxt));
		return device;
		
	}

	@Override
	public void send(Object message,DeviceInfo info, TransformContext cxt) throws RemoteException,TransformException {
		// Sends without creating a device; the message, device info and context go to the writer
		// factory unchanged.
		outputDeviceWriterFactory.send(message, info, cxt); 
		}
		

	public static RMIOutputDeviceFactoryProxy createDeviceFactory(OutputDeviceWriterFactory outputDeviceWriterFactory) throws RemoteException {
		return new RMIOutputDeviceFactoryProxy(new RMIOutputDeviceFactoryImpl(outputDeviceWriterFactory));
	}
}
