/*
 * Remote interface that adds two calls to the transform client operations: quitClient, which
 * TransformRMIClientCoverageImpl implements by ending its JVM, and addResourceMappings, which
 * applies resource references.
 */
package com.ixnodor.transform.runtime.external.client.coverage;

import com.ixnodor.transform.runtime.external.client.TransformRMIClient;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import javax.naming.NamingException;

/**
 * @exclude
 */
public interface TransformRMIRemoteClient extends TransformRMIClient, Remote {
	/**
	 * Quits the client.

	 * @throws RemoteException
	 */
	public void quitClient() throws RemoteException;
	public void addResourceMappings(Map resourcemappings) throws RemoteException, NamingException;
	
}
