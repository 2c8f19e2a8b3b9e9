/*
 * Forwards four NormalizedObjectMappingFormat operations to an instance borrowed from the pool
 * inherited from AbstractStaticProxy. It uses one reflected Method per operation from a table
 * built once at class initialization. Each call borrows, delegates with unchanged arguments, and
 * releases in a finally block, so the instance is returned even when the delegate throws.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.NormalizedObjectMappingFormat;

public class NormalizedObjectMappingFormatProxy extends com.ixnodor.transform.lang.AbstractStaticProxy implements NormalizedObjectMappingFormatRemote {

	/**
	 * map appears twice, at 0 for a single NormalizedObject and at 1 for an array, told apart only
	 * by the Class[] used in the lookup.
	 */
	static java.lang.reflect.Method[] methods;

	static {
		try {
			NormalizedObjectMappingFormatProxy.methods = new java.lang.reflect.Method[] {
			NormalizedObjectMappingFormat.class.getMethod("map", new Class[] {
					com.ixnodor.transform.runtime.NormalizedObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			NormalizedObjectMappingFormat.class.getMethod("map", new Class[] {
					com.ixnodor.transform.runtime.NormalizedObject[].class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			NormalizedObjectMappingFormat.class.getMethod("getSourceMessageName", new Class[] {
				}
			),
			NormalizedObjectMappingFormat.class.getMethod("getDestinationMessageName", new Class[] {
				}
			)
		};
		} catch(Exception e) {
			// Stops class initialization if a signature is missing, so a proxy never runs with a
			// partial table.
			throw new IncompatibleClassChangeError(e.getMessage());
		}
	}

	public NormalizedObjectMappingFormatProxy() throws java.rmi.RemoteException {
		super();
	}

	private NormalizedObjectMappingFormat getPooledObject(java.lang.reflect.Method method)
	{
		// A wrong type from the pool fails here with ClassCastException, before the caller's try
		// block, so no release follows.
		return (NormalizedObjectMappingFormat) getObjectFromPool(method);
	}

	public com.ixnodor.transform.runtime.NormalizedObject map(com.ixnodor.transform.runtime.NormalizedObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		NormalizedObjectMappingFormat remoteObject = getPooledObject(NormalizedObjectMappingFormatProxy.methods[0]);
		try {
			return remoteObject.map(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, NormalizedObjectMappingFormatProxy.methods[0]);
		}
	}
	public com.ixnodor.transform.runtime.NormalizedObject[] map(com.ixnodor.transform.runtime.NormalizedObject[] a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// The array form returns the array the delegate produces as it is; the proxy neither
		// checks its length nor copies it.
		NormalizedObjectMappingFormat remoteObject = getPooledObject(NormalizedObjectMappingFormatProxy.methods[1]);
		try {
			return remoteObject.map(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, NormalizedObjectMappingFormatProxy.methods[1]);
		}
	}
	public java.lang.String getSourceMessageName() throws java.rmi.RemoteException {
		NormalizedObjectMappingFormat remoteObject = getPooledObject(NormalizedObjectMappingFormatProxy.methods[2]);
		try {
			return remoteObject.getSourceMessageName();
		}
		finally {
			releaseObjectToPool(remoteObject, NormalizedObjectMappingFormatProxy.methods[2]);
		}
	}
	public java.lang.String getDestinationMessageName() throws java.rmi.RemoteException {
		// Index 3 is the last entry. Both name getters borrow and release exactly like the map
		// calls.
		NormalizedObjectMappingFormat remoteObject = getPooledObject(NormalizedObjectMappingFormatProxy.methods[3]);
		try {
			return remoteObject.getDestinationMessageName();
		}
		finally {
			releaseObjectToPool(remoteObject, NormalizedObjectMappingFormatProxy.methods[3]);
		}
	}
}
