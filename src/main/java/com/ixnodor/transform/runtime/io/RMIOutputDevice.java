/*
 * A remote form of OutputDevice whose write declares RemoteException, so it can be exported over
 * Java RMI.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIOutputDevice extends OutputDevice, Remote {
	public void write(Object toSend) throws RemoteException, TransformException;	
}
