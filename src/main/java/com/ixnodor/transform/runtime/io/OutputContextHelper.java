/*
 * Keeps a list of in-memory OutputMessageDevice buffers and hands out ByteArrayOutputContextDevice
 * handles that refer to them by list position. A handle carries its id and its owner. Writes,
 * closes and reads come back here with that id and are applied to the buffer at that position.
 * Device names are taken from each device's factory name.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OutputContextHelper implements Serializable {
	List outputDevices = new ArrayList();
	int currentID = 1;
	
	ByteArrayOutputDeviceLocal locateDeviceById(int id) {
		// List.get throws IndexOutOfBoundsException for an id outside 0 to size minus 1 instead of
		// returning null.
		return (ByteArrayOutputDeviceLocal) this.outputDevices.get(id);
	}

	ByteArrayOutputDeviceLocal locateDeviceByName(String name) {

		// Linear search that returns the first device whose factory name equals the argument, or
		// null when none does.
		for (Iterator it = outputDevices.iterator(); it.hasNext();) {
			ByteArrayOutputDeviceLocal outputDevice = (ByteArrayOutputDeviceLocal) it.next();
			DeviceInfo info = outputDevice.getDeviceInfo();
			if (info.getDeviceFactoryName().equals(name)) {
				return outputDevice;
			}
		}
		return null;
	}

	public ByteArrayOutputDevice createOutputDevice(DeviceInfo deviceInfo, OutputContextRemote owner) {
		// The id is the size before adding, so the first device gets 0 and the second gets 1. It
		// stays equal to the list position only while the list is just appended to.
		int id = this.outputDevices.size();
		final ByteArrayOutputDevice localOutputDevice = new OutputMessageDevice(deviceInfo);
		outputDevices.add(localOutputDevice);
		return new ByteArrayOutputContextDevice(id, owner);
	}

	public void writeTo(int id, Object data) throws TransformException {
		locateDeviceById(id).write(data);
	}

	public void close(int id) throws TransformException {
		locateDeviceById(id).close();
	}

	public DeviceInfo getDeviceInfo(int id) {
		return locateDeviceById(id).getDeviceInfo();
	}

	public byte[] getAsBytes(int id) {
		ByteArrayOutputDeviceLocal outputDevice = locateDeviceById(id);
		if (outputDevice != null) {
			return outputDevice.getAsBytes();
		} else {
			return new byte[0];
		}
	}

	public String getAsString(int id) {
		ByteArrayOutputDeviceLocal outputDevice = locateDeviceById(id);
		if (outputDevice != null) {
			return outputDevice.getAsString();
		} else {
			return "";
		}
	}

	public String getAsString(int id, String encoding) throws UnsupportedEncodingException {
		ByteArrayOutputDeviceLocal outputDevice = locateDeviceById(id);
		if (outputDevice != null) {
			return outputDevice.getAsString(encoding);
		} else {
			return "";
		}
	}

	public ByteArrayOutputDevice getOutputDevice(String name) {
		return locateDeviceByName(name);
	}

	public List getOutputDevices() {
		// The live list is returned, so changes made through it shift the positions that existing
		// handles' ids refer to.
		return outputDevices;
	}

	public int getOutputCount() {
		return outputDevices.size();
	}

	public List getOutputNames() {

		List names = new ArrayList();
		for (Iterator it = outputDevices.iterator(); it.hasNext();) {
			ByteArrayOutputDeviceLocal outputDevice = (ByteArrayOutputDeviceLocal) it.next();
			DeviceInfo info = outputDevice.getDeviceInfo();
			names.add(info.getDeviceFactoryName());
		}
		return names;
	}

	public void clear() {
		// Ids handed out earlier then point at whatever devices are created next.
		outputDevices.clear();
	}
}
