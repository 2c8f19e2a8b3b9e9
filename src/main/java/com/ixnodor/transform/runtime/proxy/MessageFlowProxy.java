/*
 * Forwards nine MessageFlow operations to a MessageFlow instance borrowed from the pool inherited
 * from AbstractStaticProxy. A static table of reflected Methods, filled once at class
 * initialization, supplies each forwarding method's entry for both the borrow and the release. The
 * release sits in a finally block, so the instance goes back to the pool even when the delegate
 * throws.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.MessageFlow;

public class MessageFlowProxy extends com.ixnodor.transform.lang.AbstractStaticProxy implements MessageFlowRemote {

	/**
	 * Entries 0 to 8 must stay in the order that the forwarding methods index them. The three run
	 * overloads at 0, 1 and 2 differ only by their first parameter class: DataObject, InputSource
	 * and Object[].
	 */
	static java.lang.reflect.Method[] methods;

	static {
		try {
			MessageFlowProxy.methods = new java.lang.reflect.Method[] {
			MessageFlow.class.getMethod("run", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			MessageFlow.class.getMethod("run", new Class[] {
					com.ixnodor.transform.runtime.InputSource.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			MessageFlow.class.getMethod("run", new Class[] {
					java.lang.Object[].class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			MessageFlow.class.getMethod("createInputDataObject", new Class[] {
				}
			),
			MessageFlow.class.getMethod("createOutputDataObject", new Class[] {
				}
			),
			MessageFlow.class.getMethod("run2", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			MessageFlow.class.getMethod("run2", new Class[] {
					java.lang.Object[].class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			MessageFlow.class.getMethod("getOutputPorts", new Class[] {
				}
			),
			MessageFlow.class.getMethod("call", new Class[] {
					com.ixnodor.transform.runtime.Callable.class
				}
			)
		};
		} catch(Exception e) {
			// A failed lookup becomes an Error that stops class initialization, so no proxy of
			// this class can run with a partial table.
			throw new IncompatibleClassChangeError(e.getMessage());
		}
	}

	public MessageFlowProxy() throws java.rmi.RemoteException {
		super();
	}

	/**
	 * The cast throws ClassCastException if the pool supplies something other than a MessageFlow.
	 * Because this runs before the callers' try blocks, nothing is released in that case.
	 */
	private MessageFlow getPooledObject(java.lang.reflect.Method method)
	{
		return (MessageFlow) getObjectFromPool(method);
	}

	public com.ixnodor.transform.runtime.DataObject run(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		MessageFlow remoteObject = getPooledObject(MessageFlowProxy.methods[0]);
		try {
			return remoteObject.run(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, MessageFlowProxy.methods[0]);
		}
	}
	public java.lang.Object[] run(com.ixnodor.transform.runtime.InputSource a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// run with an InputSource returns Object[], while run with a DataObject returns a
		// DataObject; each borrows and releases with its own entry, 1 and 0 respectively.
		MessageFlow remoteObject = getPooledObject(MessageFlowProxy.methods[1]);
		try {
			return remoteObject.run(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, MessageFlowProxy.methods[1]);
		}
	}
	public java.lang.Object[] run(java.lang.Object[] a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		MessageFlow remoteObject = getPooledObject(MessageFlowProxy.methods[2]);
		try {
			return remoteObject.run(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, MessageFlowProxy.methods[2]);
		}
	}
	public com.ixnodor.transform.runtime.DataObject createInputDataObject() throws java.rmi.RemoteException {
		MessageFlow remoteObject = getPooledObject(MessageFlowProxy.methods[3]);
		try {
			return remoteObject.createInputDataObject();
		}
		finally {
			releaseObjectToPool(remoteObject, MessageFlowProxy.methods[3]);
		}
	}
	public com.ixnodor.transform.runtime.DataObject createOutputDataObject() throws java.rmi.RemoteException {
		MessageFlow remoteObject = getPooledObject(MessageFlowProxy.methods[4]);
		try {
			return remoteObject.createOutputDataObject();
		}
		finally {
			releaseObjectToPool(remoteObject, MessageFlowProxy.methods[4]);
		}
	}
	public com.ixnodor.transform.runtime.Result run2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException {
		MessageFlow remoteObject = getPooledObject(MessageFlowProxy.methods[5]);
		try {
			return remoteObject.run2(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, MessageFlowProxy.methods[5]);
		}
	}
	public com.ixnodor.transform.runtime.Result run2(java.lang.Object[] a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException {
		// run2 has no InputSource overload, so its two entries are the DataObject form at 5 and
		// the Object[] form here at 6.
		MessageFlow remoteObject = getPooledObject(MessageFlowProxy.methods[6]);
		try {
			return remoteObject.run2(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, MessageFlowProxy.methods[6]);
		}
	}
	public java.util.List getOutputPorts() throws java.rmi.RemoteException {
		MessageFlow remoteObject = getPooledObject(MessageFlowProxy.methods[7]);
		try {
			return remoteObject.getOutputPorts();
		}
		finally {
			releaseObjectToPool(remoteObject, MessageFlowProxy.methods[7]);
		}
	}
	public java.lang.Object call(com.ixnodor.transform.runtime.Callable a0) throws java.rmi.RemoteException, java.lang.Exception {
		// call declares Exception, so any exception thrown by the delegate's call passes straight
		// to the caller. The finally block still releases the instance with methods[8].
		MessageFlow remoteObject = getPooledObject(MessageFlowProxy.methods[8]);
		try {
			return remoteObject.call(a0);
		}
		finally {
			releaseObjectToPool(remoteObject, MessageFlowProxy.methods[8]);
		}
	}
}
