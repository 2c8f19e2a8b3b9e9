/*
 * Forwards seven MessageMapping operations to a MessageMapping instance borrowed from the pool
 * inherited from AbstractStaticProxy. Each forwarding method uses one entry of a static Method
 * table, built once at class initialization, for both the borrow and the release. It releases in a
 * finally block, so a failure in the delegate does not skip returning the instance.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.MessageMapping;

public class MessageMappingProxy extends com.ixnodor.transform.lang.AbstractStaticProxy implements MessageMappingRemote {

	/**
	 * map at 0 and map2 at 5 share the parameter list DataObject, DataObject, TransformContext, so
	 * only the name separates those two entries. The index literals in the forwarding methods
	 * depend on this exact order.
	 */
	static java.lang.reflect.Method[] methods;

	static {
		try {
			MessageMappingProxy.methods = new java.lang.reflect.Method[] {
			MessageMapping.class.getMethod("map", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			MessageMapping.class.getMethod("getDestinationMessageName", new Class[] {
				}
			),
			MessageMapping.class.getMethod("createOutputDataObject", new Class[] {
				}
			),
			MessageMapping.class.getMethod("createInputDataObject", new Class[] {
				}
			),
			MessageMapping.class.getMethod("getSourceMessageName", new Class[] {
				}
			),
			MessageMapping.class.getMethod("map2", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			MessageMapping.class.getMethod("getMappingInfo", new Class[] {
				}
			)
		};
		} catch(Exception e) {
			// A missing signature turns into an Error that aborts class initialization instead of
			// leaving a partial table.
			throw new IncompatibleClassChangeError(e.getMessage());
		}
	}

	public MessageMappingProxy() throws java.rmi.RemoteException {
		super();
	}

	private MessageMapping getPooledObject(java.lang.reflect.Method method)
	{
		return (MessageMapping) getObjectFromPool(method);
	}

	public com.ixnodor.transform.runtime.DataObject map(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// Both DataObjects and the context go to the delegate in the order received, and the
		// delegate's returned DataObject is handed back unchanged after the release.
		MessageMapping remoteObject = getPooledObject(MessageMappingProxy.methods[0]);
		try {
			return remoteObject.map(a0, a1, a2);
		}
		finally {
			releaseObjectToPool(remoteObject, MessageMappingProxy.methods[0]);
		}
	}
	public java.lang.String getDestinationMessageName() throws java.rmi.RemoteException {
		MessageMapping remoteObject = getPooledObject(MessageMappingProxy.methods[1]);
		try {
			return remoteObject.getDestinationMessageName();
		}
		finally {
			releaseObjectToPool(remoteObject, MessageMappingProxy.methods[1]);
		}
	}
	public com.ixnodor.transform.runtime.DataObject createOutputDataObject() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException {
		// Both create methods here also declare TransformException, so a checked failure while
		// building the object reaches the caller, and the instance is released first.
		MessageMapping remoteObject = getPooledObject(MessageMappingProxy.methods[2]);
		try {
			return remoteObject.createOutputDataObject();
		}
		finally {
			releaseObjectToPool(remoteObject, MessageMappingProxy.methods[2]);
		}
	}
	public com.ixnodor.transform.runtime.DataObject createInputDataObject() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException {
		MessageMapping remoteObject = getPooledObject(MessageMappingProxy.methods[3]);
		try {
			return remoteObject.createInputDataObject();
		}
		finally {
			releaseObjectToPool(remoteObject, MessageMappingProxy.methods[3]);
		}
	}
	public java.lang.String getSourceMessageName() throws java.rmi.RemoteException {
		MessageMapping remoteObject = getPooledObject(MessageMappingProxy.methods[4]);
		try {
			return remoteObject.getSourceMessageName();
		}
		finally {
			releaseObjectToPool(remoteObject, MessageMappingProxy.methods[4]);
		}
	}
	public com.ixnodor.transform.runtime.Result map2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		MessageMapping remoteObject = getPooledObject(MessageMappingProxy.methods[5]);
		try {
			return remoteObject.map2(a0, a1, a2);
		}
		finally {
			releaseObjectToPool(remoteObject, MessageMappingProxy.methods[5]);
		}
	}
	public com.ixnodor.transform.runtime.MappingInfo getMappingInfo() throws java.rmi.RemoteException {
		// This is the final entry, index 6; a new operation needs its Method appended as entry 7
		// before a forwarding method may refer to it.
		MessageMapping remoteObject = getPooledObject(MessageMappingProxy.methods[6]);
		try {
			return remoteObject.getMappingInfo();
		}
		finally {
			releaseObjectToPool(remoteObject, MessageMappingProxy.methods[6]);
		}
	}
}
