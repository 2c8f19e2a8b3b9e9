/*
 * Exposes BatchContext operations through the BatchContextRemote interface by forwarding each call
 * to a BatchContext taken from the pool managed by AbstractStaticProxy. Every wrapper borrows an
 * object with getPooledObject, passing the reflected Method for that operation, and invokes the
 * same operation on it. It then releases the object in a finally block, so the object goes back
 * even when the call throws. The Method objects are resolved once in a static block and shared by
 * all instances.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.lang.AbstractStaticProxy;
import com.ixnodor.transform.runtime.BatchContext;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformException;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Map;

public class BatchContextProxy extends AbstractStaticProxy implements BatchContextRemote {
	/**
	 * Index order is a contract: each wrapper below uses a fixed slot, for example writeToDevice
	 * uses methods[3]. Inserting or reordering entries here without updating those indices makes
	 * calls borrow and release under the wrong Method.
	 */
	static Method[] methods;
    static {
        try {
            methods = new Method[] {
            		BatchContext.class.getMethod("clear", new Class[] {  }),
            		BatchContext.class.getMethod("getProperties", new Class[] {  }),
            		BatchContext.class.getMethod("addOutputDevice", new Class[] { String.class, OutputDevice.class}),
            		BatchContext.class.getMethod("writeToDevice", new Class[] { String.class, Object.class}),
            		BatchContext.class.getMethod("getBatchProperty", new Class[] { String.class}),
            		BatchContext.class.getMethod("hasBatchProperty", new Class[] { String.class}),
            		BatchContext.class.getMethod("endBatch", new Class[] {  }),
            		BatchContext.class.getMethod("closeDevice", new Class[] { String.class}),
            		BatchContext.class.getMethod("setBatchProperty", new Class[] { String.class, Object.class})
            };
        } catch(Exception e) {
        	// If any of these signatures is missing from BatchContext, the class fails to
        	// initialise with this error rather than failing later on a call.
        	throw new IncompatibleClassChangeError(e.getMessage());
        }
    }
	public BatchContextProxy() throws RemoteException {
		super();
	}
	/**
	 * Casts whatever the pool returns for this Method to BatchContext. The same Method must then
	 * be passed to releaseObjectToPool.
	 */
	private BatchContext getPooledObject(Method method) {
		return (BatchContext) super.getObjectFromPool(method);
	}

	public void clear() throws RemoteException, TransformException {
		BatchContext actualObject = getPooledObject(methods[0]);
		try {
			actualObject.clear();
		} finally {
			// The release happens in finally so that an exception from clear does not leave the
			// object checked out.
			releaseObjectToPool(actualObject, methods[0]);
		}
	}

	public Map getProperties() throws RemoteException, TransformException {
		BatchContext actualObject = getPooledObject(methods[1]);
		try {
			// The return value is computed before the finally block releases the object.
			return actualObject.getProperties();
		} finally {
			releaseObjectToPool(actualObject, methods[1]);
		}
	}

	public void addOutputDevice(String name, OutputDevice device) throws RemoteException, TransformException {
		BatchContext actualObject = getPooledObject(methods[2]);
		try {
			actualObject.addOutputDevice(name, device);
		} finally {
			releaseObjectToPool(actualObject, methods[2]);
		}
	}

	public void writeToDevice(String name, Object value) throws RemoteException, TransformException {
		BatchContext actualObject = getPooledObject(methods[3]);
		try {
			actualObject.writeToDevice(name, value);
		} finally {
			releaseObjectToPool(actualObject, methods[3]);
		}
	}

	public Object getBatchProperty(String name) throws RemoteException {
		BatchContext actualObject = getPooledObject(methods[4]);
		try {
			return actualObject.getBatchProperty(name);
		} finally {
			releaseObjectToPool(actualObject, methods[4]);
		}
	}

	public boolean hasBatchProperty(String name) throws RemoteException {
		BatchContext actualObject = getPooledObject(methods[5]);
		try {
			return actualObject.hasBatchProperty(name);
		} finally {
			releaseObjectToPool(actualObject, methods[5]);
		}
	}

	public void endBatch() throws RemoteException, TransformException {
		BatchContext actualObject = getPooledObject(methods[6]);
		try {
			actualObject.endBatch();
		} finally {
			releaseObjectToPool(actualObject, methods[6]);
		}
	}

	public void closeDevice(String name) throws RemoteException, TransformException {
		BatchContext actualObject = getPooledObject(methods[7]);
		try {
			actualObject.closeDevice(name);
		} finally {
			releaseObjectToPool(actualObject, methods[7]);
		}
	}

	public void setBatchProperty(String name, Object value) throws RemoteException {
		BatchContext actualObject = getPooledObject(methods[8]);
		try {
			// Follows the same pattern as the other wrappers. setBatchProperty and
			// getBatchProperty declare only RemoteException, not TransformException.
			actualObject.setBatchProperty(name, value);
		} finally {
			releaseObjectToPool(actualObject, methods[8]);
		}
	}

}
