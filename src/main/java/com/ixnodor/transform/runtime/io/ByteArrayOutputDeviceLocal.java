/*
 * Narrows the byte-array device contract for in-process use by redeclaring its methods without
 * RemoteException and the reads without TransformException.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformException;

import java.io.UnsupportedEncodingException;

public interface ByteArrayOutputDeviceLocal extends ByteArrayOutputDevice{
	void write(Object data) throws TransformException ;
	void close() throws TransformException ;
	byte[] getAsBytes();
	String getAsString();
	String getAsString(String encoding) throws UnsupportedEncodingException ;
	DeviceInfo getDeviceInfo();
}
