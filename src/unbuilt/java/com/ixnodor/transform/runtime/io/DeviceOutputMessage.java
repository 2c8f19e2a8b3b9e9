/*
 * Streams appended content straight to an OutputDevice instead of buffering it. The device is
 * created on the first append through the OutputProtocol, from the device name, an encoding and
 * the TransformContext. Each append then writes to the device and adds to a running length, and
 * dispose closes it. Content cannot be read back afterwards.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.AbstractMessageFlow;
import com.ixnodor.transform.runtime.AbstractRawMessage;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.rmi.RemoteException;

public class DeviceOutputMessage extends AbstractRawMessage implements OutputDevice {
	OutputDevice outputDevice;
	/**
	 * Byte arrays add their byte count, strings their char count and raw messages their reported
	 * length, so the units in this total can mix.
	 */
	int length;
	/**
	 * Set once creation has been tried, even if it produced null, so the protocol is asked for a
	 * device at most once.
	 */
	private boolean deviceInitialized;
	private OutputProtocol protocol;
	private TransformContext cxt;
	String deviceName;
	
	public DeviceOutputMessage(OutputProtocol protocol, String deviceName, TransformContext cxt){
		this.deviceName = deviceName;
		this.cxt = cxt;
		this.protocol = protocol;		
	}
	
	public Object getAsObject() throws TransformException {
		return streamContentError();
	}

	/**
	 * Returns Object so that getAsObject can return its call, but it always throws.
	 */
	private Object streamContentError() {
		throw new UnsupportedOperationException("Attempt to extract content from a streaming device. The content has been stream out and cannot be extracted");
	}

	public int getLength() throws TransformException {
		return length;
	}

	public void append(byte[] bytes) throws TransformException {
		try {
			checkDevice(null);
			outputDevice.write(bytes);
			// Added only after write returns, so a failed write leaves the length unchanged.
			length += bytes.length;
		} catch (RemoteException e) {
			// A RemoteException is rewrapped as a formatted TransformRuntimeException, with the
			// original kept as its detail.
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT217", e.getMessage());
			tre.setDetail(e);
			throw tre;
		}
	}

	private void checkDevice(String encoding) throws TransformException, RemoteException {
		if (!deviceInitialized){
			// Only the first append's encoding counts. A null encoding falls back to the context's
			// encoding property, and later encodings are ignored once the device exists.
			if (encoding==null){
				encoding = (String)cxt.getProperty("encoding");
			}
			DeviceInfo deviceInfo = AbstractMessageFlow.createDeviceInfo( deviceName, encoding, cxt);
			outputDevice = protocol.createDevice(deviceInfo, cxt);
			deviceInitialized = true;
		}
		// A null device from the protocol, or one already released by dispose, makes every later
		// append fail here.
		if (outputDevice == null) {
			throw TransformException.createFormatted("SRT428");
		}
	}	

	public void append(String bytes) throws TransformException {
		try {
			checkDevice(null);
			outputDevice.write(bytes);
			length += bytes.length();
		} catch (RemoteException e) {
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT217", e.getMessage());
			tre.setDetail(e);
			throw tre;
		}
	}

	public void append(RawMessage message) throws TransformException {
		try {
			checkDevice(message.getEncoding());
			outputDevice.write(message);
			length+= message.getLength();
		} catch (RemoteException e) {
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT217", e.getMessage());
			tre.setDetail(e);
			throw tre;
		}
	}

	public void dispose() throws TransformException {
		try {
			// Closes at most once, because outputDevice is nulled afterwards and a second dispose
			// then does nothing.
			if ( deviceInitialized && outputDevice!=null ) {
				outputDevice.close();
				outputDevice = null;
			}
		} catch (RemoteException e) {
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT217", e.getMessage());
			tre.setDetail(e);
			throw tre;
		}
		
	}
	
	
}
