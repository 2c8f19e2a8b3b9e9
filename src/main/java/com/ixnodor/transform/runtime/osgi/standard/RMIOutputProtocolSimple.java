/*
 * Output protocol that resolves an OutputDeviceFactory by the device factory name in each
 * DeviceInfo: createDevice asks that factory for a device, and send forwards the object to the
 * factory's send. Factories are found through a LookupContext obtained for this class in the
 * constructor, or on first use if that attempt failed.
 */
package com.ixnodor.transform.runtime.osgi.standard;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputDeviceFactory;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * Output protocol that delegates to output device factories looked up by name.
 */

public class RMIOutputProtocolSimple implements
    OutputProtocol {
	private Hashtable factoryObjects;
	/**
	 * Not the TransformContext parameters also named cxt; in createDevice, send and getRMIDevice
	 * the parameter hides this field, while getDeviceFactory uses the field.
	 */
	private LookupContext cxt;

	public RMIOutputProtocolSimple() throws RemoteException {
		super();
		factoryObjects = new Hashtable();
		try {
			cxt = LookupContextFactory
			    .getLookupContext(RMIOutputProtocolSimple.class);
		}
		catch (NamingException e) {
			e.printStackTrace();
		}

	}

	public OutputDevice createDevice(DeviceInfo deviceInfo,
	    TransformContext cxt) throws RemoteException, TransformException {
		return (getRMIDevice(deviceInfo, cxt));
	}

	public void send(Object obj, DeviceInfo deviceInfo, TransformContext cxt)
	    throws RemoteException, TransformException {

		OutputDeviceFactory devFactory = getRMIDeviceFactory(deviceInfo, cxt);
		devFactory.send(obj, deviceInfo, cxt);
	}

	private OutputDevice getRMIDevice(DeviceInfo deviceInfo, TransformContext cxt)
	    throws RemoteException, TransformException {
		// lookup RMIDevice
		String devFactoryName = deviceInfo.getDeviceFactoryName();
		return (getDeviceFactory(devFactoryName).createDevice(deviceInfo, cxt));
	}

	private OutputDeviceFactory getRMIDeviceFactory(DeviceInfo deviceInfo,
	    TransformContext cxt) throws RemoteException, TransformException {
		String devFactoryName = deviceInfo.getDeviceFactoryName();
		return (getDeviceFactory(devFactoryName));
	}

	private OutputDeviceFactory getDeviceFactory(String devFactoryName)
	    throws TransformException {
		// With cacheFactoryObjects false every call does a fresh lookup and factoryObjects stays
		// empty; when true, a name found once is served from the table afterwards.
		OutputDeviceFactory devFactory = (cacheFactoryObjects) ? (OutputDeviceFactory) factoryObjects
				.get(devFactoryName) : null;
		if (devFactory == null) {
			try {
				// Retries getting the context, since the constructor only prints a NamingException
				// and leaves cxt null.
				if (cxt == null) {
					cxt = LookupContextFactory
					    .getLookupContext(RMIOutputProtocolSimple.class);
				}
				devFactory = (OutputDeviceFactory) cxt.lookup(devFactoryName);
				if (cacheFactoryObjects) {
					factoryObjects.put(devFactoryName, devFactory);
				}
			}
			catch (NamingException ne) {
				throw new TransformException(
				    "Unable to lookup RMI output device '" + devFactoryName + "'");
			}
			catch (ClassCastException cce) {
				throw new TransformException(
				    "Unexpected object in JNDI - expected RMI output device for "
				        + devFactoryName);
			}
		}
		return devFactory;
	}

	boolean cacheFactoryObjects = false;

}
