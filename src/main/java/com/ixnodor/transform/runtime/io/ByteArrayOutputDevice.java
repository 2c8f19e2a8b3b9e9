/*
 * Contract for an output device whose written content can be read back as bytes or as text, in a
 * default or a named encoding, with remote failures surfacing as RemoteException.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

public interface ByteArrayOutputDevice extends OutputDevice {
    void write(Object data) throws RemoteException, TransformException ;
	void close() throws RemoteException, TransformException ;
	byte[] getAsBytes() throws RemoteException, TransformException ;
	String getAsString() throws RemoteException ;
	String getAsString(String encoding) throws RemoteException, UnsupportedEncodingException, TransformException ;

}
