/*
 * Forwards each OutputContext operation to an OutputContext borrowed from the pool that
 * AbstractStaticProxy manages, and returns that object's result unchanged. Every public method
 * takes its reflective Method from the shared static table and passes it to the pool to obtain an
 * object. It then invokes the same operation on that object and releases the object with the same
 * Method in a finally block, so the object goes back to the pool even when the call throws.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.lang.AbstractStaticProxy;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputContext;
import com.ixnodor.transform.runtime.io.ByteArrayOutputDevice;

public class OutputContextProxy extends AbstractStaticProxy
    implements OutputContextRemote {
  /**
   * Reflective handles for the OutputContext operations, built once at class load. Each proxy
   * method uses a fixed index, from 0 for clear to 5 for getOutputNames, so reordering this array
   * means updating every index below.
   */
  static java.lang.reflect.Method [] methods;
static {
  try {
    methods = new java.lang.reflect.Method[] {
      OutputContext.class.getMethod("clear", new Class[] {}),
      OutputContext.class.getMethod("createOutputDevice", new Class[] { DeviceInfo.class }),
      OutputContext.class.getMethod("getOutputCount", new Class[] {}),
      OutputContext.class.getMethod("getOutputDevice", new Class[] { String.class }),
      OutputContext.class.getMethod("getOutputDevices", new Class[] {}),
      OutputContext.class.getMethod("getOutputNames", new Class[] {}),
    };
  }
  catch (Exception e) {
    // getMethod fails if OutputContext has no public method with exactly these parameter types.
    // Rethrowing as an Error makes class initialization fail, so no proxy can exist against an
    // OutputContext that does not match.
    throw new java.lang.IncompatibleClassChangeError(e.getMessage());
  }
}
  public OutputContextProxy() throws java.rmi.RemoteException {
    super();
  }

  private OutputContext getPooledObject(java.lang.reflect.Method method )  {
    return (OutputContext)super.getObjectFromPool(method);
  }

  public void clear()
   throws java.rmi.RemoteException
 {
    // The object is obtained before the try block, so if obtaining it fails, the release in
    // finally is skipped and nothing that was never taken is returned to the pool.
    OutputContext pooledObject = getPooledObject(methods[0]);

    try {
      pooledObject.clear();

    }
    finally {
       releaseObjectToPool(pooledObject, methods[0]);
    }

  }

  public ByteArrayOutputDevice createOutputDevice(DeviceInfo deviceInfo)
   throws java.rmi.RemoteException
 {
    OutputContext pooledObject = getPooledObject(methods[1]);

    try {
      return pooledObject.createOutputDevice(deviceInfo);

    }
    finally {
       releaseObjectToPool(pooledObject, methods[1]);
    }

  }

  public int getOutputCount()
   throws java.rmi.RemoteException
 {
    OutputContext pooledObject = getPooledObject(methods[2]);

    try {
      return pooledObject.getOutputCount();

    }
    finally {
       releaseObjectToPool(pooledObject, methods[2]);
    }

  }

  public ByteArrayOutputDevice getOutputDevice(String name)
   throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException
 {
    // A TransformException from the pooled object, such as for an unknown name, reaches the caller
    // unchanged once finally has released the object.
    OutputContext pooledObject = getPooledObject(methods[3]);

    try {
      return pooledObject.getOutputDevice(name);

    }
    finally {
       releaseObjectToPool(pooledObject, methods[3]);
    }

  }

  public java.util.List getOutputDevices()
   throws java.rmi.RemoteException
 {
    OutputContext pooledObject = getPooledObject(methods[4]);

    try {
      return pooledObject.getOutputDevices();

    }
    finally {
       releaseObjectToPool(pooledObject, methods[4]);
    }

  }

  public java.util.List getOutputNames()
   throws java.rmi.RemoteException
 {
    OutputContext pooledObject = getPooledObject(methods[5]);

    try {
      return pooledObject.getOutputNames();

    }
    finally {
       releaseObjectToPool(pooledObject, methods[5]);
    }

  }

}
