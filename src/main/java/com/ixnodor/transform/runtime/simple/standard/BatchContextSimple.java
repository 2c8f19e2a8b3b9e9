/*
 * Keeps batch properties and named output devices in two in-memory maps for one batch. Properties
 * are set, read and removed by name. Devices are registered under a property name, written to and
 * closed through that name, and dropped from the map once closed. clear and endBatch close any
 * remaining devices and then empty both maps.
 */
package com.ixnodor.transform.runtime.simple.standard;

import com.ixnodor.transform.runtime.BatchContext;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.simple.SimpleResource;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used to simulate Volante runtime.
 */
public class BatchContextSimple implements BatchContext {

	/**
	 * getProperties returns this map itself, so callers see and can change the live entries.
	 */
	private Map<String, Object> context = new HashMap<String, Object>();

	private Map<String, OutputDevice> devices = new HashMap<String, OutputDevice>();

	public Map getProperties() throws RemoteException, TransformException {
		return context;
	}

	public Object getBatchProperty(String name) throws RemoteException {
		return context.get(name);
	}

	public boolean hasBatchProperty(String name) throws RemoteException {
		return context.containsKey(name);
	}

	/**
	 * Setting null removes the name, so hasBatchProperty then returns false rather than reporting
	 * a stored null.
	 */
	public void setBatchProperty(String name, Object property) throws RemoteException {
		if (property != null) {
			context.put(name, property);
		}
		else {
			context.remove(name);
		}
	}

	public void addOutputDevice(String devicePropertyName, OutputDevice device) throws RemoteException,
			TransformException {
		devices.put(devicePropertyName, device);
	}

	public void writeToDevice(String devicePropertyName, Object data) throws RemoteException, TransformException {
		OutputDevice device = devices.get(devicePropertyName);
		if (device == null) {
			// A name that was never registered, or was already closed, fails here as a
			// TransformException rather than a NullPointerException.
			throw SimpleResource.createFormatted(TransformException.class, "SIM100", devicePropertyName);
		}

		device.write(data);
	}

	public void closeDevice(String devicePropertyName) throws RemoteException, TransformException {
		OutputDevice device = devices.get(devicePropertyName);
		if (device == null) {
			throw SimpleResource.createFormatted(TransformException.class, "SIM100", devicePropertyName);
		}

		device.close();
		// Removal comes after close, so a close that throws leaves the device registered.
		devices.remove(devicePropertyName);
	}

	public void clear() throws RemoteException, TransformException {
		closeAllDevices();
		context.clear();
	}

	private void closeAllDevices() {
		Iterator it = devices.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			OutputDevice device = (OutputDevice) entry.getValue();
			try {
				// A failing close is ignored so the remaining devices are still closed and the map
				// is still cleared.
				device.close();
			}
			catch (Exception e) {
			}
		}
		devices.clear();
	}

	//Implementation of BatchContext method.
	public void endBatch() throws RemoteException, TransformException {
		clear();
	}

}
