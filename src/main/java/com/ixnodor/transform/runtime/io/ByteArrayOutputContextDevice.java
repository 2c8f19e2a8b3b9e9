/*
 * Client-side handle that forwards every device operation to a remote output context, naming its
 * device by the integer id given at construction. The handle holds no data itself, so content is
 * read back through getAsBytes and getAsString calls on the context.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

public final class ByteArrayOutputContextDevice implements ByteArrayOutputDevice, Serializable{
	/**
	 * Key the context uses to pick the device; it is meaningful only together with the context
	 * that issued it.
	 */
	int id;
	OutputContextRemote outputContext;
	public ByteArrayOutputContextDevice(int id, OutputContextRemote outputContext){
		this.id = id;
		this.outputContext = outputContext;
	}

    @Override
	public void write(Object toSend) throws RemoteException, TransformException {
		outputContext.writeTo(id, toSend);
	}

	public void close() throws RemoteException, TransformException {
		outputContext.close(id);
	}

	public DeviceInfo getDeviceInfo() throws RemoteException {
		return outputContext.getDeviceInfo(id);
	}

	public byte[] getAsBytes() throws RemoteException {
		return outputContext.getAsBytes(id);
	}

	public String getAsString() throws RemoteException {
		return outputContext.getAsString(id);
	}

	public String getAsString(String encoding) throws RemoteException, UnsupportedEncodingException {
		return outputContext.getAsString(id, encoding);
	}
}
