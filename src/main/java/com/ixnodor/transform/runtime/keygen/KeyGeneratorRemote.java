/*
 * Mirrors KeyGenerator method for method, adding RemoteException to each so it can be exported
 * over RMI. KeyGeneratorInfo arguments reach the server as serialized copies.
 */
package com.ixnodor.transform.runtime.keygen;

import com.ixnodor.transform.runtime.TransformException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The key generator as a remote object offers it.
 */
public interface KeyGeneratorRemote extends Remote {
	public String getNextString(KeyGeneratorInfo info) throws TransformException, RemoteException;

	public long getNextLong(KeyGeneratorInfo info) throws TransformException, RemoteException;

	public int getNextInt(KeyGeneratorInfo info) throws TransformException, RemoteException;

	public boolean hasFreeKeys(KeyGeneratorInfo info) throws RemoteException;
}
